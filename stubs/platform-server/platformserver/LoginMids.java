/*
 * Part of the platform-server stand-in (see PlatformServer): login, e-mail binding, links and Discord (UnityInterface's account jobs).
 * Users are made on their first third-party login; a third party's identity is proven by a token
 * this server issued (the Play Games code exchange, the browser login pages) or by the device
 * having finished the browser login for that account.
 */
package platformserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Registers the login, binding, e-mail, played-server, Discord and feedback routes on the given
 * PlatformServer and keeps their state in concurrent in-memory maps. Tokens come from issue() (the
 * auth-code exchange and webLogin) or are recorded by get_tp_user_id_by_token, and tp_login only
 * accepts a token that maps to the requested tp_code:tp_user_id. On the first such login, login()
 * creates a user with uid 100000 + users.size() + 1 and links the account to it. A websocket
 * server on a free loopback port keeps each verified socket under "device_id/tp_code" until
 * webLogin sends the login over it. wsUrl() blocks until that socket server has started.
 */
public class LoginMids {
    /** E-mail binds a player may make in an hour before the binding is locked until the hour ends. */
    public static final int BINDS_PER_HOUR = 3;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Users by uid: {uid, create_time, country, session_id, login_token, device_id, accounts: {tp_code: tp_user_id}}. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** "tp_code:tp_user_id" -> uid. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Tokens this server issued -> the "tp_code:tp_user_id" they prove. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Play Games auth codes already exchanged (a code is good once). */
    public final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** Last user logged in on each device. */
    public final Map<String, String> lastUserByDevice = new ConcurrentHashMap<>();
    /** E-mail bindings by player id: {email, is_check}; bind times by player id (seconds). */
    public final Map<String, JSONObject> emails = new ConcurrentHashMap<>();
    public final Map<String, List<Long>> bindTimes = new ConcurrentHashMap<>();
    /** Played server by uid: {server_internal_id, player_id}. */
    public final Map<String, JSONObject> playedServers = new ConcurrentHashMap<>();
    /** Player ids that joined the game's Discord server. */
    public final Set<String> discordMembers = ConcurrentHashMap.newKeySet();
    /** Notification feedback batches received. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Websockets waiting for a browser login, by "device_id/tp_code" (Play Games on PC). */
    public final Map<String, WebSocket> waiting = new ConcurrentHashMap<>();
    private WebSocketServer sockets;
    private final CountDownLatch started = new CountDownLatch(1);

    static LoginMids register(final PlatformServer server) {
        final LoginMids mids = new LoginMids();
        server.mid("get_third_token_by_code", request -> {
            // Any non-empty code is accepted once and is not exchanged with Google, unlike a real
            // Play Games code exchange. The issued token proves whatever tp_code and tp_user_id
            // the request names.
            if (request.param("auth_code").isEmpty() || !mids.usedCodes.add(request.param("auth_code"))) {
                return PlatformServer.error(2101, "invalid auth code");
            }
            String token = mids.issue(request.param("tp_code"), request.param("tp_user_id"));
            return PlatformServer.ok(new JSONObject().put("access_token", token).put("token_for_business", ""));
        });
        server.api("get_tp_user_id_by_token", request -> {
            // a Google ID token is a JWT whose payload names the account in "sub"
            String[] parts = request.param("token").split("\\.");
            if (parts.length < 2) {
                return PlatformServer.error(2102, "invalid id token");
            }
            // The payload is decoded without checking the token's signature, audience or expiry,
            // all of which a Google ID token verification checks. Whatever "sub" it holds is
            // recorded as proven for the request's tp_code.
            String sub = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optString("sub");
            mids.tokens.put(request.param("token"), request.param("tp_code") + ":" + sub);
            return PlatformServer.ok(new JSONObject().put("tp_user_id", sub));
        });
        server.path("login/sdk_login", request -> mids.webLogin(request, request.param("tp_code"), request.param("package_name") + "://login"));
        server.path("login/goo", request -> mids.webLogin(request, "google", request.param("return_url")));
        server.mid("tp_login", request -> mids.login(server, request));
        server.mid("tp_login_new", request -> mids.login(server, request));
        server.api("check_gpg_popup", request -> {
            String uid = mids.accounts.get("gpg:" + request.param("pgs_id"));
            String last = mids.lastUserByDevice.get(request.deviceId());
            // a Play Games account new to the platform on a device that already played asks whether to bind it
            String popType = uid == null && last != null ? "bind_pop" : "no_pop";
            return PlatformServer.ok(new JSONObject().put("pop_type", popType)
                    .put("gpg_info", new JSONObject().put("is_bound", uid != null).put("uid", uid == null ? "" : uid))
                    .put("last_user_by_device", last == null ? JSONObject.NULL : new JSONObject().put("uid", last)));
        });
        server.mid("check_tp_user_bound", request -> {
            JSONObject user = mids.users.get(request.param("uid"));
            if (user == null) {
                return PlatformServer.error(2002, "unknown user");
            }
            JSONObject bound = user.getJSONObject("accounts");
            if (!request.param("tp_code").equals("all")) {
                return bound.has(request.param("tp_code")) ? PlatformServer.error(2201, "already bound") : PlatformServer.ok();
            }
            JSONArray data = new JSONArray();
            for (Iterator<String> codes = bound.keys(); codes.hasNext(); ) {
                String code = codes.next();
                data.put(new JSONObject().put("tp_code", code).put("tp_user_id", bound.getString(code)));
            }
            return PlatformServer.ok().put("bind_data", data);
        });
        server.mid("tp_user_bind", request -> {
            JSONObject user = mids.users.get(request.param("uid"));
            String account = request.param("tp_code") + ":" + request.param("tp_user_id");
            if (user == null) {
                return PlatformServer.error(2002, "unknown user");
            }
            String owner = mids.accounts.get(account);
            if (owner != null && !owner.equals(request.param("uid"))) {
                return PlatformServer.error(2202, "bound to another user").put("player_info", new JSONObject().put("uid", owner));
            }
            mids.accounts.put(account, request.param("uid"));
            user.getJSONObject("accounts").put(request.param("tp_code"), request.param("tp_user_id"));
            return PlatformServer.ok();
        });
        server.mid("bind_user_email", request -> {
            String player = request.param("player_id");
            if (player.isEmpty() || !EMAIL.matcher(request.param("email")).matches()) {
                return PlatformServer.error(1101, "invalid player or e-mail");
            }
            long now = System.currentTimeMillis() / 1000;
            List<Long> times = mids.bindTimes.computeIfAbsent(player, p -> Collections.synchronizedList(new ArrayList<Long>()));
            times.removeIf(t -> now - t >= 3600);
            if (times.size() >= BINDS_PER_HOUR) {
                return PlatformServer.error(801, "too many binds").put("data", new JSONObject().put("unban_timestamp", times.get(0) + 3600));
            }
            times.add(now);
            mids.emails.put(player, new JSONObject().put("email", request.param("email")).put("is_check", 0));
            return PlatformServer.ok();
        });
        server.mid("query_user_email", request -> {
            JSONObject bound = mids.emails.get(request.param("player_id"));
            List<Long> times = mids.bindTimes.get(request.param("player_id"));
            long unban = times != null && times.size() >= BINDS_PER_HOUR ? times.get(0) + 3600 : 0;
            return PlatformServer.ok(new JSONObject().put("email", bound == null ? "" : bound.getString("email"))
                    .put("is_check", bound == null ? 0 : bound.getInt("is_check")).put("unban_timestamp", unban));
        });
        server.mid("unbind_user_email", request -> mids.emails.remove(request.param("player_id")) == null
                ? PlatformServer.error(1102, "no e-mail bound") : PlatformServer.ok());
        server.mid("update_played_server", request -> {
            if (!mids.users.containsKey(request.param("uid"))) {
                return PlatformServer.error(2002, "unknown user");
            }
            mids.playedServers.put(request.param("uid"), new JSONObject()
                    .put("server_internal_id", request.param("server_internal_id")).put("player_id", request.param("player_id")));
            return PlatformServer.ok();
        });
        server.api("account/check_discord_user_in_server", request -> {
            if (request.param("player_id").isEmpty()) {
                return PlatformServer.error(1201, "no player");
            }
            return PlatformServer.ok(new JSONObject().put("player_id", request.param("player_id"))
                    .put("in_server", mids.discordMembers.contains(request.param("player_id"))));
        });
        server.mid("batch_request", request -> {
            JSONArray batch = new JSONArray(request.param("batch"));
            for (int i = 0; i < batch.length(); i++) {
                mids.feedback.add(batch.getJSONObject(i));
            }
            return PlatformServer.ok();
        });
        mids.sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                // the login result socket: signed like the SDK's requests, without the sign itself
                Map<String, String> query = new TreeMap<>();
                try {
                    PlatformServer.parseForm(URI.create(handshake.getResourceDescriptor()).getRawQuery(), query);
                    String signed = "device_id=" + query.get("device_id") + "&game_id=" + query.get("game_id") + "&rkey="
                            + query.get("rkey") + "&rtime=" + query.get("rtime") + "&tp_code=" + query.get("tp_code");
                    if (!PlatformServer.md5(signed).equals(query.get("sign"))) {
                        socket.close(1008, "bad sign");
                        return;
                    }
                } catch (Exception e) {
                    socket.close(1011, String.valueOf(e));
                    return;
                }
                mids.waiting.put(query.get("device_id") + "/" + query.get("tp_code"), socket);
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                mids.waiting.values().remove(socket);
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }

            @Override
            public void onStart() {
                mids.started.countDown();
            }
        };
        mids.sockets.setDaemon(true);
        mids.sockets.start();
        return mids;
    }

    /** The base URL of the websocket that hands a browser login to Play Games on PC, e.g. ws://127.0.0.1:41235/ */
    public String wsUrl() throws InterruptedException {
        started.await();
        return "ws://127.0.0.1:" + sockets.getPort() + "/";
    }

    private String issue(String tpCode, String tpUserId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, tpCode + ":" + tpUserId);
        return token;
    }

    /**
     * The third party's page the browser opens: this device's account at that third party (one
     * per device and code) signs in, and the page hands the account back to the app, on the
     * return URL the console's intent command opens, or on the device's waiting websocket.
     */
    private JSONObject webLogin(PlatformServer.Request request, String tpCode, String returnUrl) throws Exception {
        if (request.deviceId().isEmpty() || tpCode.isEmpty()) {
            return PlatformServer.error(2301, "no device or third party");
        }
        String id = tpCode + "_" + PlatformServer.md5(request.deviceId() + tpCode).substring(0, 12);
        String name = tpCode + " player " + id.substring(id.length() - 4);
        String token = issue(tpCode, id);
        JSONObject login = new JSONObject().put("tp_code", tpCode).put("id", id).put("name", name)
                .put("email", id + "@" + tpCode + ".example").put("access_token", token);
        WebSocket socket = waiting.remove(request.deviceId() + "/" + tpCode);
        if ("1".equals(request.param("need_ws")) && socket != null) {
            socket.send(URLEncoder.encode(login.toString(), "UTF-8"));
            return PlatformServer.ok().put("message", "signed in, back to the game");
        }
        StringBuilder url = new StringBuilder(returnUrl).append(returnUrl.contains("?") ? "&" : "?");
        for (Iterator<String> keys = login.keys(); keys.hasNext(); ) {
            String key = keys.next();
            url.append(key).append('=').append(URLEncoder.encode(login.getString(key), "UTF-8")).append('&');
        }
        return PlatformServer.ok().put("return_url", url.substring(0, url.length() - 1));
    }

    private JSONObject login(PlatformServer server, PlatformServer.Request request) throws Exception {
        String account = request.param("tp_code") + ":" + request.param("tp_user_id");
        if (request.param("tp_user_id").isEmpty() || !account.equals(tokens.get(request.param("access_token")))) {
            return PlatformServer.error(2001, "third-party account not verified");
        }
        String uid = accounts.get(account);
        boolean isNew = uid == null;
        if (isNew) {
            uid = String.valueOf(100000 + users.size() + 1);
            JSONObject device = server.devices.getOrDefault(request.deviceId(), new JSONObject());
            users.put(uid, new JSONObject().put("uid", uid).put("create_time", System.currentTimeMillis() / 1000)
                    .put("country", device.optString("country")).put("accounts", new JSONObject().put(request.param("tp_code"), request.param("tp_user_id"))));
            accounts.put(account, uid);
        }
        JSONObject user = users.get(uid);
        user.put("session_id", UUID.randomUUID().toString().replace("-", ""))
                .put("login_token", UUID.randomUUID().toString().replace("-", "")).put("device_id", request.deviceId());
        lastUserByDevice.put(request.deviceId(), uid);
        return PlatformServer.ok().put("uid", uid).put("user_create_time", user.getString("create_time"))
                .put("user_create_country_code", user.getString("country")).put("login_token", user.getString("login_token"))
                .put("session_id", user.getString("session_id")).put("is_reg", isNew ? 1 : 0);
    }
}
