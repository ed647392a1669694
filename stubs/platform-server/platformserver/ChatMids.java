/*
 * Part of the platform-server stand-in (see PlatformServer): the files the in-game chat loads by URL
 * (avatars, emoji, stickers, bubbles, banners) under chat_res/. Each is a placeholder PNG, one solid
 * square whose colour is taken from the file's name, so different images look different.
 * Also the chat's dev mock server (MockEnv in a dev build): a websocket that gets each call the chat
 * makes to Unity and answers a sendMessage or resendMessage as Unity does, with the same key and the
 * message under a new chat id; its sender is the player the URL's query names (avatar_id,
 * avatar_name, avatar_img).
 */
package platformserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ChatMids {
    /** The side of every placeholder, in pixels. */
    static final int SIZE = 64;

    /** The dev mock's websocket server. */
    public WebSocketServer mock;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger nextChatId = new AtomicInteger(100000);

    static ChatMids register(final PlatformServer server) {
        final ChatMids mids = new ChatMids();
        server.content("chat_res/", route -> mids.placeholder(route.substring(route.lastIndexOf('/') + 1)));
        mids.mock = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                Map<String, String> player = new HashMap<>();
                String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
                try {
                    PlatformServer.parseForm(query == null ? "" : query, player);
                } catch (IOException e) {
                    socket.close(1008, String.valueOf(e));
                }
                socket.setAttachment(player);
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
                try {
                    JSONObject call = new JSONObject(message);
                    String method = call.getString("method");
                    if (method.equals("sendMessage") || method.equals("resendMessage")) {
                        // URI-encoded, as Unity hands its calls to the chat
                        socket.send(URLEncoder.encode(mids.answer(call.getJSONObject("params"), socket.<Map<String, String>>getAttachment())
                                .toString(), StandardCharsets.UTF_8.name()).replace("+", "%20"));
                    }
                } catch (Exception e) {
                    socket.close(1011, String.valueOf(e));
                }
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }

            @Override
            public void onStart() {
                mids.started.countDown();
            }
        };
        mids.mock.setDaemon(true);
        mids.mock.start();
        return mids;
    }

    /** The dev mock's websocket URL, e.g. ws://127.0.0.1:41236/ */
    public String mockUrl() throws InterruptedException {
        started.await();
        return "ws://127.0.0.1:" + mock.getPort() + "/";
    }

    /** Unity's sendMessage: the key of the sent text, and the text as a message of the player's. */
    JSONObject answer(JSONObject sent, Map<String, String> player) throws Exception {
        JSONObject msg = new JSONObject(player).put("chat_type", 0).put("chat_id", nextChatId.incrementAndGet())
                .put("channel_id", sent.getInt("channel_id")).put("chat_content", sent.getString("content"))
                .put("time_stamp", System.currentTimeMillis() / 1000);
        return new JSONObject().put("method", "sendMessage")
                .put("params", new JSONObject().put("key", sent.getString("key")).put("msg", msg));
    }

    byte[] placeholder(String name) throws Exception {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x404040;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
