/*
 * Connects to a WebSocket endpoint with OkHttp and relays text between it and ChatSystem.
 * Constructing an instance stores the URL, starts the connection asynchronously and makes the
 * instance the one getDefault returns, so getDefault yields null until the first construction and
 * the newest instance after that. Incoming text frames go to ChatSystem.callNative on the UI
 * thread of Constant.activity, and outgoing strings go through callServer.
 */
package com.bravalio.platform.android.chatsystemlite.MockEnv;

import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class MockEnv {
    private static MockEnv mMockEnv;
    private static String wsUrl;

    private OkHttpClient client;
    private WebSocket mWebSocket;
    public MockEnv(String url) {
        MockEnv.wsUrl = url;

        client = new OkHttpClient.Builder().build();
        initWebsocket();

        mMockEnv = this;
    }

    public static MockEnv getDefault() {
        return mMockEnv;
    }

    private void initWebsocket() {
        Request request = new Request.Builder().url(wsUrl).build();
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                // The socket is kept only once the handshake succeeds; until then callServer has
                // nothing to send through.
                mWebSocket = webSocket;
                Log.e("WS:::: ", "open");
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                messageHandler(text);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                Log.e("WS:::: ", "Failed "+response+t.toString());
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                Log.e("WS:::: ", "closed");
            }
        });
    }

    private void messageHandler(final String msg) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatSystem.callNative(msg);
            }
        });
    }
    public void callServer(String message){
        // Messages sent before onOpen are dropped without notice, not queued.
        if(mWebSocket == null) return;
        mWebSocket.send(message);
    }
}
