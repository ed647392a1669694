/*
 * Part of the platform-server stand-in (see PlatformServer): sharing, push, notifications, app version, CDN and the other device jobs.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMids {
    /** The game's newest app version; its APK is served at apk/everlegion-<version>.apk. */
    public volatile String latestVersion = "1.0.1";
    /** CDN nodes (served at cdn/<node>/probe) and the time each takes to answer, in ms. */
    public final Map<String, Integer> cdnLatencies = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** Short links by code, the share and push events reported, Facebook tokens by platform uid. */
    public final Map<String, JSONObject> shortLinks = new ConcurrentHashMap<>();
    public final List<JSONObject> shareEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> pushEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, JSONObject> fbTokens = new ConcurrentHashMap<>();
    private final Set<String> servedApks = new HashSet<>();

    static DeviceMids register(final PlatformServer server) {
        final DeviceMids mids = new DeviceMids();
        mids.cdnLatencies.put("us", 400);
        mids.cdnLatencies.put("eu", 0);
        mids.cdnLatencies.put("asia", 200);
        // The probe's answer time comes only from the sleep set in cdnLatencies, not from where
        // the node is. With the values above, eu answers at once, asia after 200 ms and us after
        // 400 ms, until those values are changed.
        for (final String node : mids.cdnLatencies.keySet()) {
            server.path("cdn/" + node + "/probe", request -> {
                Thread.sleep(mids.cdnLatencies.get(node));
                return PlatformServer.ok().put("node", node);
            });
        }
        server.api("get_game_app_version", request -> PlatformServer.ok(new JSONObject().put("app_version", mids.latestVersion)));
        server.mid("get_apk_url", request -> {
            if (!PlatformServer.PACKAGE_NAME.equals(request.param("package_name"))) {
                return PlatformServer.error(1004, "unknown package " + request.param("package_name"));
            }
            String name = "everlegion-" + mids.latestVersion + ".apk";
            synchronized (mids.servedApks) {
                if (mids.servedApks.add(name)) {
                    server.file("apk/" + name, apk(mids.latestVersion));
                }
            }
            return PlatformServer.ok().put("apk_url", server.url() + "apk/" + name);
        });
        server.api("share/get_short_link", request -> {
            if (request.param("share_type").isEmpty()) {
                return PlatformServer.error(5101, "share_type is empty");
            }
            String code = Integer.toString(mids.shortLinks.size() + 1, 36);
            mids.shortLinks.put(code, new JSONObject(request.params));
            return PlatformServer.ok(new JSONObject().put("url", server.url() + "s/" + code));
        });
        server.mid("record_share_data", request -> {
            mids.shareEvents.add(new JSONObject(request.params));
            return PlatformServer.ok();
        });
        server.mid("push_log_tracking", request -> {
            if (!"4".equals(request.param("event_type"))) {
                return PlatformServer.error(5201, "unknown event_type " + request.param("event_type"));
            }
            mids.pushEvents.add(new JSONObject(request.params));
            return PlatformServer.ok();
        });
        server.mid("update_third_token", request -> {
            mids.fbTokens.put(request.param("uid"), new JSONObject()
                    .put("tp_user_id", request.param("tp_user_id")).put("access_token", request.param("access_token")));
            return PlatformServer.ok();
        });
        server.mid("get_third_token", request -> {
            JSONObject token = mids.fbTokens.get(request.param("uid"));
            if (!"fb".equals(request.param("tp_code")) || token == null) {
                return PlatformServer.error(5301, "no " + request.param("tp_code") + " binding");
            }
            return PlatformServer.ok().put("access_token", token.getString("access_token")).put("tp_user_id", token.getString("tp_user_id"));
        });
        server.api("get_uid_by_tp_user_id", request -> {
            JSONArray ids = new JSONArray(request.param("tp_user_id_array"));
            JSONObject uids = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : mids.fbTokens.entrySet()) {
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.getString(i).equals(entry.getValue().getString("tp_user_id"))) {
                        uids.put(ids.getString(i), entry.getKey());
                    }
                }
            }
            return PlatformServer.ok(uids);
        });
        return mids;
    }

    /** The CDN probe URLs, in the order the init reply lists them. */
    public JSONArray cdnUrls(PlatformServer server) {
        JSONArray urls = new JSONArray();
        synchronized (cdnLatencies) {
            for (String node : cdnLatencies.keySet()) {
                urls.put(server.url() + "cdn/" + node + "/probe");
            }
        }
        return urls;
    }

    /** The stand-in's APK for a version: a small file that names the package and version. */
    public static byte[] apk(String version) {
        // The bytes are plain text lines, repeated until there are at least 200000 characters. A
        // real APK is a ZIP archive, so Android's package installer cannot install this file.
        StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 200000; i++) {
            text.append(PlatformServer.PACKAGE_NAME).append(' ').append(version).append(' ').append(i).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
