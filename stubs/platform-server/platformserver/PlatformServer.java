/*
 * Stand-in for the game platform's HTTP server, which this project talks to and cannot reach.
 * A small com.sun.net.httpserver server on 127.0.0.1 that checks each request's signature the
 * way the SDK makes it (XinydNetwork, XinydFileUtils.uploadFile) and answers every route the SDK
 * calls from what it keeps in memory: devices, users, e-mail bindings, orders, experiments,
 * tracking data, customer-service messages and notices. The console host starts it on a free
 * port; `main` runs it alone (java platformserver.PlatformServer [port]).
 * Routes: <base>home_api/<mid> (platform mids), <base>apis/sdk/<mid> and <base>apis/<mid> (api mids).
 * Each area of the SDK has its own class of mids, registered in the constructor.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PlatformServer {
    /** One route's answer, computed from the request and the server's state. */
    public interface Mid {
        JSONObject answer(Request request) throws Exception;
    }

    /** A file under a path prefix (an image, say), computed from the route. */
    public interface Content {
        byte[] answer(String route) throws Exception;
    }

    /** A request as the SDK sent it: the route, its form fields and any uploaded files. */
    public static class Request {
        public final String route;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final String remoteAddress;

        Request(String route, Map<String, String> params, Map<String, byte[]> files, String remoteAddress) {
            this.route = route;
            this.params = params;
            this.files = files;
            this.remoteAddress = remoteAddress;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String deviceId() {
            return param("device_id");
        }
    }

    /** The game this server serves, and the origin key the init reply hands over. */
    public static final int GAME_ID = 133;
    public static final String PACKAGE_NAME = "com.eldero.everlegion";
    public final String originKey = Long.toHexString(Double.doubleToLongBits(Math.random()));

    private final HttpServer http;
    private final Map<String, Mid> routes = new HashMap<>();
    private final Map<String, Content> contents = new HashMap<>();
    /** Every request that reached the server, answered or not, in order (the tests and the log read it). */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Shared state: device id -> device record (JSON), sub device id -> device id. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final Map<String, String> subDevices = new ConcurrentHashMap<>();
    /** Files served as they are at their path, e.g. uploaded pictures (path -> bytes). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each area's mids and what they keep. */
    public final StartMids start;
    public final LoginMids login;
    public final PayMids pay;
    public final PrivacyMids privacy;
    public final DeviceMids device;
    public final AgeMids age;
    public final ApmMids apm;
    public final GmChatMids gmChat;
    public final ChatMids chat;
    /** Set to false to have the server refuse every request as a wrong game (init's error path). */
    public volatile boolean servesGame = true;
    /** Set to false to have file downloads ignore Range headers and send the whole file (HTTP 200). */
    public volatile boolean servesRanges = true;

    public PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        start = StartMids.register(this);
        login = LoginMids.register(this);
        pay = PayMids.register(this);
        privacy = PrivacyMids.register(this);
        device = DeviceMids.register(this);
        age = AgeMids.register(this);
        apm = ApmMids.register(this);
        gmChat = GmChatMids.register(this);
        chat = ChatMids.register(this);
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the SDK is pointed at, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers a platform mid (home_api/<mid>). */
    public void mid(String mid, Mid answer) {
        routes.put("home_api/" + mid, answer);
    }

    /** Registers an api mid (apis/sdk/<mid> and apis/<mid>). */
    public void api(String mid, Mid answer) {
        routes.put("apis/sdk/" + mid, answer);
        routes.put("apis/" + mid, answer);
    }

    /** Registers any other path, e.g. a page the browser opens. */
    public void path(String path, Mid answer) {
        routes.put(path, answer);
    }

    /** Serves a file at a path (kept in files). */
    public void file(String path, byte[] content) {
        files.put(path, content);
    }

    /** Registers the files under a path prefix, e.g. "chat_res/"; they are answered as PNG images. */
    public void content(String prefix, Content answer) {
        contents.put(prefix, answer);
    }

    /** The requests that reached a route, e.g. requestsTo("home_api/init"). */
    public List<Request> requestsTo(String route) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.route.equals(route)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    public static JSONObject ok(Object data) throws Exception {
        return ok().put("data", data);
    }

    public static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            Map<String, String> params = new TreeMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, params);
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (type != null && type.startsWith("application/json")) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Mid mid = routes.get(route);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                params.put("Range", range);
            }
            Request request = new Request(route, params, files, exchange.getRemoteAddress().getAddress().getHostAddress());
            requests.add(request);
            byte[] file = this.files.get(route);
            Content content = null;
            for (Map.Entry<String, Content> entry : contents.entrySet()) {
                content = route.startsWith(entry.getKey()) ? entry.getValue() : content;
            }
            if (mid == null && file != null) {
                sendFile(exchange, file, servesRanges ? range : null);
                return;
            } else if (content != null) {
                reply = content.answer(route);
                contentType = "image/png";
            } else if (mid == null) {
                status = 404;
                reply = ("no route " + route).getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject answer = checkSignature(params);
                if (answer == null) {
                    answer = mid.answer(request);
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? contentType : "text/plain");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** A stored file, whole or from the byte a Range header asks for (HTTP 206). */
    private static void sendFile(HttpExchange exchange, byte[] content, String range) throws IOException {
        int from = range == null ? 0 : Math.min(content.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(content, from, content.length - from);
        out.close();
    }

    /**
     * Signed requests carry sign = md5 of the key-sorted k=v pairs without sign, and
     * rkey = md5(origin key + rtime), the origin key being empty until init handed it over.
     * Answers an error, or null when the request is good.
     */
    private JSONObject checkSignature(Map<String, String> params) throws Exception {
        if (!params.containsKey("sign")) {
            return null; // a page the browser opens
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        if (!md5(signed.toString()).equals(params.get("sign"))) {
            return error(1002, "bad sign");
        }
        String rkey = params.get("rkey");
        String rtime = params.get("rtime");
        if (rkey == null || !(rkey.equals(md5(originKey + rtime)) || rkey.equals(md5(rtime)))) {
            return error(1003, "bad rkey");
        }
        if (!servesGame || !String.valueOf(GAME_ID).equals(params.get("game_id"))) {
            return error(1001, "unknown game " + params.get("game_id"));
        }
        return null;
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The fields of a form or URL query (a=1&b=2), decoded, into params. */
    static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    /** Form fields go to params; a file part goes to files under its field name, and its file name
     * to params under that field name, as the SDK signs it. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // past the boundary line's CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next boundary
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(name, content);
                params.put(name, fileName);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("platform server at " + server.url());
    }
}
