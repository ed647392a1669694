/*
 * Part of the platform-server stand-in (see PlatformServer): performance monitoring.
 * get_apm_config answers the monitoring settings kept here; the SDK uploads each scene as a
 * tracking message (send_pub_msg, event type 9), which StartMids keeps and scenes() reads back.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ApmMids {
    private static final String[] MONITORS = {"fps", "cpu", "mem", "ping"};

    /** Whether devices gather and upload, how often each monitor samples (ms), the largest upload (MB). */
    public volatile boolean gather = true;
    public volatile boolean upload = true;
    public volatile int monitorInterval = 1000;
    public volatile int maxBodyMbyte = 2;
    private PlatformServer server;

    static ApmMids register(final PlatformServer server) {
        final ApmMids mids = new ApmMids();
        mids.server = server;
        server.mid("get_apm_config", request -> {
            JSONArray field = new JSONArray();
            for (String type : MONITORS) {
                field.put(new JSONObject().put("type", type).put("is_realtime", 0).put("is_upload_payload", 0)
                        .put("enable_gather", mids.gather ? 1 : 0).put("enable_upload", mids.upload ? 1 : 0)
                        .put("monitor_interval", mids.monitorInterval));
            }
            return PlatformServer.ok(new JSONObject().put("apm_config", new JSONObject()
                    .put("enable_gather", mids.gather ? 1 : 0).put("enable_upload", mids.upload ? 1 : 0)
                    .put("max_body_mbyte", mids.maxBodyMbyte).put("period_timer_second", 10)
                    .put("max_gather_duration", 60000).put("field", field)));
        });
        return mids;
    }

    /** The scenes uploaded so far, in order: the tracking messages whose event id has type 9. */
    public List<JSONObject> scenes() throws Exception {
        List<JSONObject> scenes = new ArrayList<>();
        List<String> messages = server.start.pubMessages.get(StartMids.TOPIC);
        if (messages == null) {
            return scenes;
        }
        synchronized (messages) {
            for (String packed : messages) {
                JSONArray list = new JSONObject(packed).getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject message = list.getJSONObject(i);
                    String[] eventId = message.getJSONObject("attributes").getString("eventid").split("-");
                    if (eventId.length == 6 && eventId[3].equals("9")) {
                        scenes.add(new JSONObject(new String(Base64.getDecoder().decode(message.getString("data")), StandardCharsets.UTF_8)));
                    }
                }
            }
        }
        return scenes;
    }
}
