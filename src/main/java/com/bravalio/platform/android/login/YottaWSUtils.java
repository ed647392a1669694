/*
 * Wraps a websocket client for one fixed URI and passes each incoming text message, URL-decoded,
 * to a callback. The constructor parses the URI once; open then creates and connects the client.
 */
package com.bravalio.platform.android.login;

import android.net.Uri;

import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class YottaWSUtils {
    WebSocketClient ws = null;
    URI uri = null;
    public YottaWSUtils(String url) {
        try {
            // A malformed URL is logged and uri stays null.
            uri = new URI(url);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Every call builds a new client and closes an earlier one first. The callback runs on
     * the websocket's own thread, not the UI thread.
     */
    public void open(final XinydThirdPartyUtils.Callback loginCallback) {
        if (ws != null) {
            ws.close();
        }
        ws = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                XinydUtils.logD("websocket onOpen");
            }

            @Override
            public void onMessage(String encodedMessage) {
                // Messages arrive percent-encoded; for example, a%20b reaches the callback as "a
                // b".
                String message = Uri.decode(encodedMessage);
                XinydUtils.logD("websocket onMessage: " + message);
                loginCallback.run(message);
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                XinydUtils.logD("websocket onClose");
            }

            @Override
            public void onError(Exception e) {
                XinydUtils.logD("websocket onError");
            }
        };
        // connect returns without waiting, and messages arrive later.
        ws.connect();
    }
}
