/*
 * Part of the platform-server stand-in (see PlatformServer): age verification and the anti-spam report.
 * account/adult_verification keeps, for each user (uid, else device), the birthday and the
 * guardian's e-mail that the age windows send, and answers the window that follows from them:
 * birthday (delay_birthday once the time to give it has run out) -> birthday_double_check ->
 * is_adult for an adult, else email -> email_double_check -> third_review, the guardian's check
 * on the page of jump_link (third_review_failed once its time has run out); a user with nothing
 * left to do gets no window (windows_type ""). A request for third_review (a deep link that reopens
 * the check) gets the same window as one without a windows_type. The page age/verify plays the outside checking
 * service: opening it passes the check.
 * anticheat/data_push keeps each report and recommends an alert when one of its checks found something.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AgeMids {
    public static final int ADULT_AGE = 18;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final String[] CHECKS = {"is_vap", "is_find_root_file", "is_execute_root_su", "is_write_system",
            "is_exist_magisk", "is_exist_zygisk", "is_linux_context_abnormal", "is_exist_debug_thread"};
    private static final String COUNTDOWN = "Time left: {X1} d {X2}:{X3}:{X4}";

    /** Seconds a user has to give the birthday, and a minor's guardian to pass the check. */
    public volatile long birthdaySeconds = 3 * 86400;
    public volatile long reviewSeconds = 7 * 86400;
    /** Each user's record: asked, birthday, adult, email, review_start (epoch seconds), verified, told. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** The "android" part of each anti-spam report, in order. */
    public final List<JSONObject> antiSpamReports = Collections.synchronizedList(new ArrayList<JSONObject>());

    static AgeMids register(final PlatformServer server) {
        final AgeMids mids = new AgeMids();
        server.api("account/adult_verification", request -> mids.verification(server, request));
        server.path("age/verify", request -> {
            JSONObject user = mids.users.get(request.param("uid"));
            if (user == null || !user.has("review_start")) {
                return PlatformServer.error(5004, "no check waits for this user");
            }
            user.put("verified", true);
            return PlatformServer.ok();
        });
        server.api("anticheat/data_push", mids::antiSpam);
        return mids;
    }

    private JSONObject verification(PlatformServer server, PlatformServer.Request request) throws Exception {
        String key = request.param("uid").isEmpty() ? request.deviceId() : request.param("uid");
        JSONObject user = users.computeIfAbsent(key, k -> new JSONObject());
        JSONObject input = new JSONObject(request.param("input_data").isEmpty() ? "{}" : request.param("input_data"));
        long now = System.currentTimeMillis() / 1000;
        switch (request.param("windows_type")) {
            case "":
            case "third_review":
                return next(server, key, user, now);
            case "birthday":
            case "delay_birthday":
                long birthday = input.optLong("age");
                if (birthday == 0 || birthday > now) {
                    return PlatformServer.error(5001, "invalid birthday");
                }
                JSONObject check = window("birthday_double_check", "Check your birthday",
                        "You were born on " + date(birthday) + ". The birthday cannot be changed later.", "Back", "Confirm");
                check.getJSONObject("data").put("age", birthday);
                return check;
            case "birthday_double_check":
                birthday = input.optLong("age");
                if (birthday == 0 || birthday > now) {
                    return PlatformServer.error(5001, "invalid birthday");
                }
                user.put("birthday", birthday);
                if (years(birthday, now) < ADULT_AGE) {
                    return next(server, key, user, now);
                }
                user.put("adult", true).put("told", true);
                return window("is_adult", "Thank you", "Your age is confirmed. Enjoy the game!", "OK");
            case "email":
            case "email_double_check":
                String email = input.optString("email").trim();
                if (!EMAIL.matcher(email).matches() || !user.has("birthday")) {
                    return PlatformServer.error(5002, "invalid e-mail");
                }
                if (request.param("windows_type").equals("email")) {
                    JSONObject mailCheck = window("email_double_check", "Check the e-mail", "We will write to " + email + ".", "Back", "Confirm");
                    mailCheck.getJSONObject("data").put("email", email);
                    windows(mailCheck).put("red_body", email);
                    return mailCheck;
                }
                // No e-mail is sent to the guardian here, though the third_review window says "We
                // wrote to" that address; only review_start is stored, and the check passes only
                // when the age/verify page is opened with this user's uid.
                user.put("email", email).put("review_start", now);
                return next(server, key, user, now);
            default:
                return PlatformServer.error(5003, "unknown windows_type " + request.param("windows_type"));
        }
    }

    /** The window the user's record calls for when no window sent anything. */
    private JSONObject next(PlatformServer server, String key, JSONObject user, long now) throws Exception {
        if (!user.has("birthday")) {
            if (!user.has("asked")) {
                user.put("asked", now);
            }
            long left = user.getLong("asked") + birthdaySeconds - now;
            if (left <= 0) {
                JSONObject answer = window("delay_birthday", "Birthday needed", "Enter your birthday to keep playing.", "Confirm");
                windows(answer).put("red_body", "to keep playing");
                return answer;
            }
            return countdown(window("birthday", "Your birthday", "Please enter your date of birth.", "Confirm"),
                    left, "Your account is limited when the time runs out.");
        }
        if (user.optBoolean("adult") || user.optBoolean("told")) {
            return PlatformServer.ok(new JSONObject().put("windows_type", ""));
        }
        if (user.optBoolean("verified")) {
            user.put("told", true);
            return window("is_adult", "Thank you", "Your guardian has agreed. Enjoy the game!", "OK");
        }
        if (!user.has("email")) {
            JSONObject answer = window("email", "Guardian's e-mail",
                    "Players under " + ADULT_AGE + " need a guardian's agreement.", "Confirm");
            windows(answer).put("tip_text", "We only write about this agreement.")
                    .put("input_button", new JSONObject().put("input", "E-mail").put("placeholder", "name@example.com"));
            return answer;
        }
        String link = server.url() + "age/verify?uid=" + URLEncoder.encode(key, "UTF-8");
        long left = user.getLong("review_start") + reviewSeconds - now;
        JSONObject answer = left > 0
                ? countdown(window("third_review", "Guardian's agreement", "We wrote to " + user.getString("email")
                + ". Your guardian agrees on the verification page.", "Contact us", "Verify"), left, "")
                : window("third_review_failed", "Account limited", "Your guardian did not agree in time.", "Contact us", "Retry");
        windows(answer).getJSONArray("button").getJSONObject(1).put("jump_link", link);
        if (left <= 0) {
            windows(answer).put("red_body", "did not agree in time");
        }
        return answer;
    }

    private static JSONObject window(String type, String title, String body, String... buttons) throws Exception {
        JSONArray button = new JSONArray();
        for (String text : buttons) {
            button.put(new JSONObject().put("text", text));
        }
        return PlatformServer.ok(new JSONObject().put("windows_type", type)
                .put("windows", new JSONObject().put("title", title).put("body", body).put("button", button)));
    }

    private static JSONObject windows(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getJSONObject("windows");
    }

    private static JSONObject countdown(JSONObject answer, long seconds, String text) throws Exception {
        answer.getJSONObject("data").put("ban_time", seconds).put("ban_text", text.isEmpty() ? COUNTDOWN : text + " " + COUNTDOWN);
        return answer;
    }

    private static String date(long seconds) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(seconds * 1000);
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    /** Whole years from the birthday to now. */
    static int years(long birthday, long now) {
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        born.setTimeInMillis(birthday * 1000);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.setTimeInMillis(now * 1000);
        int years = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        return month < 0 || month == 0 && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH) ? years - 1 : years;
    }

    private JSONObject antiSpam(PlatformServer.Request request) throws Exception {
        if (request.param("ts").isEmpty() || request.param("android").isEmpty()) {
            return PlatformServer.error(6001, "incomplete report");
        }
        JSONObject report = new JSONObject(request.param("android"));
        antiSpamReports.add(report);
        List<String> found = new ArrayList<>();
        for (String check : CHECKS) {
            if ("true".equals(report.optString(check))) {
                found.add(check);
            }
        }
        JSONObject data = new JSONObject();
        if (!found.isEmpty()) {
            data.put("recommend_operation", new JSONObject().put("operation_type", "alert").put("alert", new JSONObject()
                    .put("title", "Unsafe device").put("content", "This device failed: " + String.join(", ", found))
                    .put("btn_text", "Exit")));
        }
        return PlatformServer.ok(data);
    }
}
