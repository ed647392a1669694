/*
 * Part of the platform-server stand-in (see PlatformServer): what the game's start calls, the SDK
 * log, tracking data and the device's reports.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StartMids {
    /** The privacy text's version; a device that accepted an older one is asked again. */
    public static final int PRIVACY_VERSION = 2;
    /** Countries where the consent window is shown before play (from the device's language tag). */
    static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
            "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK", "IS", "LI", "NO");
    public static final String TOPIC = "everlegion-events";
    public static final String ERROR_TOPIC = "everlegion-errors";

    /** Tracking messages by topic, the devices whose SDK log is wanted, uploaded logs, push tokens. */
    public final Map<String, List<String>> pubMessages = new ConcurrentHashMap<>();
    public final List<String> logWantedDevices = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, byte[]> uploadedLogs = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final Map<String, String> deviceLinks = new ConcurrentHashMap<>();
    public final List<JSONObject> sdkEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** SDK error reports (crashes among them): error_type, error_code, error_info. */
    public final List<JSONObject> sdkErrors = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Seconds between two tracking sends, as init hands it over. */
    public volatile int batchTimeInterval = 10;

    static StartMids register(final PlatformServer server) {
        final StartMids start = new StartMids();
        server.mid("init", request -> start.init(server, request));
        server.mid("update_device_info", request -> {
            JSONObject device = server.devices.get(request.deviceId());
            if (device == null) {
                return PlatformServer.error(2001, "unknown device");
            }
            for (String key : new String[]{"aj_data", "account_info"}) {
                if (!request.param(key).isEmpty()) {
                    device.put(key, new JSONObject(request.param(key)));
                }
            }
            return PlatformServer.ok();
        });
        server.mid("record_reg_id", request -> {
            start.pushTokens.put(request.deviceId(), request.param("reg_id"));
            return PlatformServer.ok();
        });
        server.mid("record_sdk_event", request -> {
            start.sdkEvents.add(new JSONObject(request.params));
            return PlatformServer.ok();
        });
        server.mid("get_ip", request -> PlatformServer.ok().put("ip", request.remoteAddress));
        server.api("get_sdk_log_config", request ->
                PlatformServer.ok(new JSONObject().put("is_white_device", start.logWantedDevices.contains(request.deviceId()))));
        server.api("del_sdk_log_config_device_id", request -> {
            start.logWantedDevices.remove(request.deviceId());
            return PlatformServer.ok();
        });
        server.api("upload_sdk_logs_new", request -> {
            byte[] log = request.files.get("log_file");
            if (log == null) {
                return PlatformServer.error(3001, "no log_file");
            }
            start.uploadedLogs.put(request.deviceId(), log);
            return PlatformServer.ok();
        });
        server.api("receive_sdk_error_info_new", request -> {
            if (request.param("error_info").isEmpty()) {
                return PlatformServer.error(3002, "no error_info");
            }
            start.sdkErrors.add(new JSONObject(request.params));
            return PlatformServer.ok();
        });
        server.api("send_pub_msg", request -> {
            String topic = request.param("topic");
            if (!topic.equals(TOPIC) && !topic.equals(ERROR_TOPIC)) {
                return PlatformServer.error(4001, "unknown topic " + topic);
            }
            start.pubMessages.computeIfAbsent(topic, t -> Collections.synchronizedList(new ArrayList<String>()))
                    .add(request.param("msg"));
            return PlatformServer.ok();
        });
        server.api("account/record_device_link", request -> {
            start.deviceLinks.put(request.deviceId(), request.param("device_link"));
            return PlatformServer.ok();
        });
        return start;
    }

    /**
     * A device is known by the id the server gave it; a request without one (or with one the
     * server never gave) is matched by its sub device id (ANDROID_ID), else a new device is made.
     */
    private JSONObject init(PlatformServer server, PlatformServer.Request request) throws Exception {
        if (!PlatformServer.PACKAGE_NAME.equals(request.param("package_name"))) {
            return PlatformServer.error(1004, "unknown package " + request.param("package_name"));
        }
        String deviceId = request.deviceId();
        if (!server.devices.containsKey(deviceId)) {
            deviceId = server.subDevices.get(request.param("sub_device_id"));
        }
        boolean isNew = deviceId == null;
        if (isNew) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            server.devices.put(deviceId, new JSONObject()
                    .put("create_time", System.currentTimeMillis() / 1000)
                    .put("country", country(request.param("system_lang"))));
            server.subDevices.put(request.param("sub_device_id"), deviceId);
        }
        JSONObject device = server.devices.get(deviceId);
        String country = device.getString("country");
        // where the device is now decides which privacy window it gets
        String location = country(request.param("system_lang"));
        device.put("location", location);
        boolean usa = location.equals("US");
        int acceptedVersion = parseInt(request.param("new_privacy_version"));

        JSONObject reply = PlatformServer.ok()
                .put("device_id", deviceId)
                .put("attribute_lang", request.param("system_lang"))
                .put("is_new_install", isNew)
                .put("is_return_install", !isNew && "IFTFT".equals(request.param("sdk_flag")))
                .put("ip", request.remoteAddress)
                .put("device_create_time", device.getString("create_time"))
                .put("device_create_country_code", country)
                .put("origkey", server.originKey)
                .put("is_usa_strict_location", usa)
                .put("events_not_track", new JSONObject()
                        .put("appsflyer", new JSONArray()).put("facebook", new JSONArray())
                        .put("firebase", new JSONArray()).put("adjust", new JSONArray()))
                .put("device_link_read", new JSONArray())
                .put("device_link_write", new JSONArray());
        reply.put("new_privacy_tips", server.privacy.initEeaTips(deviceId, location, acceptedVersion));
        reply.put("single_layer_privacy_info", server.privacy.initSingleLayerInfo(location, acceptedVersion));
        reply.put("package_info", new JSONObject()
                .put("fbAppId", "1000000000000133")
                .put("game_domain", "127.0.0.1")
                .put("base64EncodedPublicKey", "")
                .put("payment_id", "")
                .put("currency_name", "USD")
                .put("ggClientId", "133-everlegion.apps.googleusercontent.com")
                .put("third_product_id", "")
                .put("isNeedFbPurchaseAmountTracking", "0")
                .put("use_fb_web", 0)
                .put("use_gg_web", 0)
                .put("open_fb_install_measurement", 0)
                .put("use_epic_pay", false)
                .put("pubsub_info", new JSONObject()
                        .put("topic", TOPIC)
                        .put("error_topic", ERROR_TOPIC)
                        .put("batch_time_interval", batchTimeInterval)
                        .put("batch_event_num", 20)
                        .put("curr_time", System.currentTimeMillis()))
                .put("auto_check", new JSONObject().put("urls", server.device.cdnUrls(server)))
                .put("site_key", "")
                .put("enable_init_recaptcha", false)
                .put("expected_action", ""));
        return reply;
    }

    /** "de_DE" -> "DE"; a tag without a country gives "". */
    private static String country(String languageTag) {
        int at = Math.max(languageTag.lastIndexOf('_'), languageTag.lastIndexOf('-'));
        return at < 0 ? "" : languageTag.substring(at + 1).toUpperCase();
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
