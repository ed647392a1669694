/*
 * Part of the platform-server stand-in (see PlatformServer): privacy consent and experiments.
 * A device is in a strict privacy location when init last found it in an EEA country or the
 * US (StartMids); its consent (cookie states, accepted version, where it was given) is kept per device.
 * Experiments are kept per scene; a subject's group follows from the md5 of the subject and the
 * experiment id, so it never changes.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrivacyMids {
    /** Device id -> {performance_cookie_state, marketing_cookie_state, new_privacy_version, opt_channel}. */
    public final Map<String, JSONObject> consents = new ConcurrentHashMap<>();
    /** Device id -> the channels (eea_popup, single_popup) whose window was shown, in order. */
    public final Map<String, List<String>> shownEvents = new ConcurrentHashMap<>();
    /** Scene -> experiment id -> its groups, for the experiments running in that scene. */
    public final Map<String, Map<String, List<String>>> experiments = new ConcurrentHashMap<>();
    /** Every experiment event uploaded, as sent. */
    public final List<Map<String, String>> experimentLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String base;

    static PrivacyMids register(final PlatformServer server) {
        final PrivacyMids mids = new PrivacyMids();
        mids.base = server.url();
        server.path("terms_of_service", request -> PlatformServer.ok("The terms of playing Ever Legion."));
        server.path("privacy_policy", request -> PlatformServer.ok("What Ever Legion keeps about you, and why."));
        mids.experiments.put("login", new ConcurrentHashMap<>(Collections.singletonMap("3dkn2", Arrays.asList("A", "B"))));
        server.api("get_privacy_info", request -> {
            JSONObject device = server.devices.get(request.deviceId());
            String country = device == null ? "" : device.optString("location");
            boolean usa = country.equals("US");
            JSONObject data = new JSONObject()
                    .put("is_privacy_location", usa || StartMids.EEA.contains(country))
                    .put("is_usa_strict_location", usa);
            if (data.getBoolean("is_privacy_location")) {
                data.put("new_privacy_tips", mids.eeaTips(request.deviceId(), usa));
            }
            return PlatformServer.ok(data);
        });
        server.api("update_privacy_info", request -> {
            JSONObject consent = new JSONObject();
            for (String key : new String[]{"performance_cookie_state", "marketing_cookie_state"}) {
                String state = request.param(key);
                if (!state.equals("0") && !state.equals("1")) {
                    return PlatformServer.error(6001, key + " must be 0 or 1");
                }
                consent.put(key, Integer.parseInt(state));
            }
            consent.put("new_privacy_version", StartMids.parseInt(request.param("new_privacy_version")))
                    .put("opt_channel", request.param("opt_channel"));
            mids.consents.put(request.deviceId(), consent);
            return PlatformServer.ok();
        });
        server.api("record_strict_privacy_show_event", request -> {
            mids.shownEvents.computeIfAbsent(request.deviceId(), d -> Collections.synchronizedList(new ArrayList<String>()))
                    .add(request.param("opt_channel"));
            return PlatformServer.ok();
        });
        server.api("experimental/get_groups", request -> {
            String subject = request.param(subjectKey(request.param("type")));
            if (subject.isEmpty()) {
                return PlatformServer.error(7001, "no " + subjectKey(request.param("type")) + " for type " + request.param("type"));
            }
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, List<String>> experiment : mids.experiments.getOrDefault(request.param("scene"),
                    Collections.<String, List<String>>emptyMap()).entrySet()) {
                List<String> names = experiment.getValue();
                long hash = Long.parseLong(PlatformServer.md5(subject + experiment.getKey()).substring(0, 8), 16);
                groups.put(new JSONObject().put("exp_id", experiment.getKey()).put("group", names.get((int) (hash % names.size()))));
            }
            return PlatformServer.ok(groups);
        });
        server.api("experimental/upload_target_log", request -> {
            boolean known = false;
            for (Map<String, List<String>> scene : mids.experiments.values()) {
                known |= scene.containsKey(request.param("exp_id"));
            }
            if (!known || request.param("event_name").isEmpty()) {
                return PlatformServer.error(7002, "unknown experiment " + request.param("exp_id") + " or no event_name");
            }
            mids.experimentLogs.add(request.params);
            return PlatformServer.ok();
        });
        return mids;
    }

    /** The init reply's two-page EEA window, when the device is in the EEA, else null. */
    JSONObject initEeaTips(String deviceId, String country, int acceptedVersion) throws Exception {
        return StartMids.EEA.contains(country) ? eeaTips(deviceId, false).put("need_show", acceptedVersion < StartMids.PRIVACY_VERSION) : null;
    }

    /** The init reply's single-layer window, when the device is in the US, else null. */
    JSONObject initSingleLayerInfo(String country, int acceptedVersion) throws Exception {
        if (!country.equals("US")) {
            return null;
        }
        return new JSONObject()
                .put("need_show", acceptedVersion < StartMids.PRIVACY_VERSION)
                .put("new_privacy_version", StartMids.PRIVACY_VERSION)
                .put("title", "Privacy Update")
                .put("content", "We use cookies to run the game and to measure and improve it. By playing you accept our "
                        + "Terms of Service and Privacy Policy.")
                .put("match_replace", links())
                .put("accept_button_txt", "Accept");
    }

    /**
     * The texts of both EEA pages, with the switches as the device last set them; before any
     * choice they are off in the EEA and on in the US.
     */
    private JSONObject eeaTips(String deviceId, boolean usa) throws Exception {
        JSONObject consent = consents.get(deviceId);
        boolean performance = consent == null ? usa : consent.getInt("performance_cookie_state") == 1;
        boolean marketing = consent == null ? usa : consent.getInt("marketing_cookie_state") == 1;
        return new JSONObject()
                .put("new_privacy_version", StartMids.PRIVACY_VERSION)
                .put("title", "Your privacy")
                .put("content", "We and our partners use cookies to run the game, measure it and show relevant offers. "
                        + "Continue to accept all, or open Settings to choose. See our Privacy Policy.")
                .put("setting_mark", new JSONObject().put("match_txt", "Settings"))
                .put("match_replace", links())
                .put("continue_button_txt", "Continue")
                .put("setting_title", "Cookie settings")
                .put("setting_content", "Choose which cookies we may use. Details are in our Privacy Policy.")
                .put("necessary_cookie_button", button("Necessary cookies", "Needed to run the game.", "Always on", true))
                .put("performance_cookie_button", button("Performance cookies", "Measure how the game is played.", "", performance))
                .put("marketing_cookie_button", button("Marketing cookies", "Show offers that fit you.", "", marketing))
                .put("confirm_button_txt", "Confirm");
    }

    private static JSONObject button(String name, String value, String statusText, boolean status) throws Exception {
        return new JSONObject().put("button_name", name).put("button_value", value)
                .put("button_status_txt", statusText).put("button_status", status);
    }

    /** The two pages the texts link to, on this server. */
    private JSONArray links() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("match_txt", "Terms of Service")
                        .put("replace_value", base + "terms_of_service").put("underlined", true))
                .put(new JSONObject().put("match_txt", "Privacy Policy")
                        .put("replace_value", base + "privacy_policy").put("underlined", true));
    }

    /** user -> uid, device -> device_id, player -> player_id. */
    private static String subjectKey(String type) {
        return type.equals("user") ? "uid" : type.equals("player") ? "player_id" : "device_id";
    }

}
