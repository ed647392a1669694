/*
 * Part of the platform-server stand-in (see PlatformServer): the customer-service chat: messages, notices, FAQ, feedback, uploads.
 * Each player's conversation is kept in memory. The stand-in also plays the platform's automatic
 * helper (FAQ suggestions, storyline answers, the rating request after a solved question) and the
 * GM on duty, who answers a player's text a moment later quoting it.
 */
package platformserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GmChatMids {
    /** Messages one pull answers at most. */
    public static final int PAGE = 20;
    /** How long the GM on duty takes to answer, in ms. */
    public volatile long gmDelay = 2000;
    /** Set to true to have the message store refuse every send. */
    public volatile boolean refusing;

    /** Each player's conversation, oldest first, and its status (pre-process, process, closed). */
    public final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();
    public final Map<String, String> status = new ConcurrentHashMap<>();
    /** The game's notices, its FAQ ({qa_id, question, answer}) and the storyline topics (ids of FAQ entries). */
    public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> faq = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<Integer> storyline = Collections.synchronizedList(new ArrayList<Integer>());
    /** What the helper says above its suggestions and when it asks for a rating. */
    public String suggestText = "These answers may help:";
    public String welcomeText = "Hello! What can we help you with?";
    public String ratingText = "Please rate our service.";
    /** Words the translation knows, by language: the same index means the same word. */
    public final Map<String, String[]> words = new HashMap<>();

    private final PlatformServer server;
    private final ScheduledExecutorService gm = Executors.newSingleThreadScheduledExecutor();
    private long nextId = 1000;

    private GmChatMids(PlatformServer server) throws Exception {
        this.server = server;
        notices.add(new JSONObject().put("notice_id", 1).put("title", "Maintenance").put("message", "Servers restart at 02:00 UTC for one hour."));
        notices.add(new JSONObject().put("notice_id", 2).put("title", "New event").put("message", "The winter festival starts this Friday."));
        faq.add(new JSONObject().put("qa_id", 11).put("question", "How do I recover my account?").put("answer", "Bind an e-mail in Settings, then sign in with it on the new device."));
        faq.add(new JSONObject().put("qa_id", 12).put("question", "My purchase did not arrive").put("answer", "Restart the game; purchases are delivered again on the next start."));
        faq.add(new JSONObject().put("qa_id", 13).put("question", "How do I change my name?").put("answer", "Tap your avatar, then the pencil beside your name; see #url[https://help.example.com/name]{the guide} or go to #goto[profile]{your profile}."));
        storyline.add(11);
        storyline.add(12);
        words.put("en", new String[]{"hello", "thanks", "account", "purchase", "game", "please", "help", "the", "your", "is"});
        words.put("fr", new String[]{"bonjour", "merci", "compte", "achat", "jeu", "s'il vous plaît", "aide", "le", "votre", "est"});
        words.put("de", new String[]{"hallo", "danke", "konto", "kauf", "spiel", "bitte", "hilfe", "das", "ihr", "ist"});
    }

    static GmChatMids register(final PlatformServer server) {
        final GmChatMids mids;
        try {
            mids = new GmChatMids(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.api("gm_chat/get_notice", request -> PlatformServer.ok(new JSONObject().put("notices", new JSONArray(mids.notices))));
        server.api("gm_chat/get_qa_list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject qa : mids.faq) {
                list.put(new JSONObject().put("qa_id", qa.getInt("qa_id")).put("question", qa.getString("question")));
            }
            return PlatformServer.ok(new JSONObject().put("qa_list", list));
        });
        server.api("gm_chat/pull_message", mids::pull);
        server.api("gm_chat/send_message", mids::send);
        server.api("gm_chat/feedback", mids::feedback);
        server.api("gm_chat/judgement", mids::judgement);
        server.api("gm_chat/upload_image", request -> {
            byte[] image = request.files.get("img_file");
            if (image == null || image.length == 0) {
                return PlatformServer.error(5001, "no img_file");
            }
            String path = "gm_chat/images/" + mids.newId() + ".jpg";
            server.files.put(path, image);
            return PlatformServer.ok(new JSONObject().put("img_url", server.url() + path));
        });
        server.api("translate_frontend", request -> new JSONObject().put("error", 0).put("error_description", "")
                .put("data", new JSONObject().put("translation", mids.translate(request.param("text"), request.param("source"), request.param("target")))));
        return mids;
    }

    private synchronized long newId() {
        return ++nextId;
    }

    public List<JSONObject> conversation(String player) {
        return conversations.computeIfAbsent(player, p -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    public String status(String player) {
        return status.getOrDefault(player, "pre-process");
    }

    /** Adds a GM's message to a player's conversation (the GM's own console). */
    public JSONObject gmSays(String player, String format, String text) throws Exception {
        JSONObject message = new JSONObject().put("msg_id", newId()).put("sender", "gm").put("gm_user_id", 7)
                .put("gm_nickname", "GM").put("player_id", player).put("message", text).put("lang", "en_EN")
                .put("send_time", System.currentTimeMillis() / 1000).put("msg_format", format).put("show_solved", -1);
        conversation(player).add(message);
        return message;
    }

    public JSONObject find(String player, long msgId) {
        synchronized (conversation(player)) {
            for (JSONObject message : conversation(player)) {
                if (message.optLong("msg_id") == msgId) {
                    return message;
                }
            }
        }
        return null;
    }

    /** next: the messages after msg_id (the last page from the start when msg_id is 0); prev: the page before msg_id. */
    private JSONObject pull(PlatformServer.Request request) throws Exception {
        String player = request.param("player_id");
        List<JSONObject> all = conversation(player);
        if (request.param("is_init").equals("1") && all.isEmpty()) {
            JSONObject welcome = gmSays(player, "storyline_new", welcomeText);
            welcome.put("storyline_message", new JSONObject().put("qa_list", qaList(storyline)));
        }
        long msgId = Long.parseLong(request.param("msg_id"));
        boolean prev = request.param("direction").equals("prev");
        List<JSONObject> found = new ArrayList<>();
        synchronized (all) {
            for (JSONObject message : all) {
                long id = message.getLong("msg_id");
                if (prev ? id < msgId : id > msgId) {
                    found.add(message);
                }
            }
        }
        if (prev || msgId == 0) {
            found = found.subList(Math.max(0, found.size() - PAGE), found.size());
        }
        return PlatformServer.ok(new JSONObject().put("messages", answer(player, found)));
    }

    /** The messages as the platform answers them: a player's message is read once a GM answered after it. */
    private JSONArray answer(String player, List<JSONObject> messages) throws Exception {
        List<JSONObject> all = conversation(player);
        long lastGm = 0;
        synchronized (all) {
            for (JSONObject message : all) {
                if (!message.getString("sender").equals("player")) {
                    lastGm = message.getLong("msg_id");
                }
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject message : messages) {
            boolean read = !message.getString("sender").equals("player") || message.getLong("msg_id") < lastGm;
            array.put(new JSONObject(message.toString()).put("is_read", read ? 1 : 0).put("status", status(player)));
        }
        return array;
    }

    private JSONObject send(PlatformServer.Request request) throws Exception {
        if (refusing) {
            return PlatformServer.error(5002, "message store unavailable");
        }
        String player = request.param("player_id");
        String key = request.param("key");
        List<JSONObject> all = conversation(player);
        synchronized (all) {
            for (JSONObject message : all) {
                if (key.equals(message.optString("key"))) {
                    return PlatformServer.ok(new JSONObject().put("message", message).put("messages", new JSONArray()));
                }
            }
        }
        String format = request.param("msg_format");
        JSONObject message = new JSONObject().put("msg_id", newId()).put("key", key).put("sender", "player")
                .put("player_id", player).put("message", request.param("message")).put("lang", request.param("lang"))
                .put("send_time", System.currentTimeMillis() / 1000).put("msg_format", format).put("show_solved", -1)
                .put("channel", request.param("channel"));
        for (String part : new String[]{"ref_message", "img_message", "form_answer_message"}) {
            if (!request.param(part).isEmpty()) {
                message.put(part, new JSONObject(request.param(part)));
            }
        }
        if (!request.param("login_failed_type").isEmpty()) {
            message.put("login_failed_type", request.param("login_failed_type"));
        }
        all.add(message);
        List<JSONObject> replies = new ArrayList<>();
        JSONObject picked = request.param("qa_id").isEmpty() ? null : faqEntry(Integer.parseInt(request.param("qa_id")));
        if (picked != null) {
            JSONObject reply = gmSays(player, "text", picked.getString("answer"));
            reply.put("show_solved", 0);
            replies.add(reply);
        } else if (format.equals("text") && status(player).equals("pre-process") && !matches(request.param("message")).isEmpty()) {
            JSONObject reply = gmSays(player, "question_answer", suggestText);
            reply.put("question_answer_message", new JSONObject().put("qa_list", qaList(matches(request.param("message")))));
            replies.add(reply);
        } else {
            status.put(player, "process");
            final String text = message.getString("message");
            final JSONObject quoted = new JSONObject().put("ref_chat_id", message.getLong("msg_id"))
                    .put("ref_msg_format", format).put("content", text).put("sender", "player");
            gm.schedule(() -> {
                try {
                    JSONObject entry = matches(text).isEmpty() ? null : faqEntry(matches(text).get(0));
                    gmSays(player, "text", entry != null ? entry.getString("answer") : "We got your message \"" + text + "\" and are looking into it.")
                            .put("ref_message", quoted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, gmDelay, TimeUnit.MILLISECONDS);
        }
        return PlatformServer.ok(new JSONObject().put("message", answer(player, Collections.singletonList(message)).get(0))
                .put("messages", answer(player, replies)));
    }

    /** solved 1 closes the question and asks for a rating, 2 hands it to a GM; feedback is taken once. */
    private JSONObject feedback(PlatformServer.Request request) throws Exception {
        String player = request.param("player_id");
        JSONObject message = find(player, Long.parseLong(request.param("msg_id")));
        int solved = Integer.parseInt(request.param("solved"));
        if (message == null || message.optInt("show_solved") != 0 || (solved != 1 && solved != 2)) {
            return PlatformServer.error(5003, "no feedback wanted");
        }
        message.put("show_solved", solved);
        if (solved == 1) {
            status.put(player, "closed");
            gmSays(player, "judgement", ratingText).put("judgement_message", new JSONObject().put("star", 0));
        } else {
            status.put(player, "process");
        }
        return PlatformServer.ok();
    }

    private JSONObject judgement(PlatformServer.Request request) throws Exception {
        JSONObject message = find(request.param("player_id"), Long.parseLong(request.param("msg_id")));
        int star = Integer.parseInt(request.param("star"));
        JSONObject judgement = message == null ? null : message.optJSONObject("judgement_message");
        if (judgement == null || judgement.optInt("star") != 0 || star < 1 || star > 5) {
            return PlatformServer.error(5004, "no rating wanted");
        }
        judgement.put("star", star);
        return PlatformServer.ok();
    }

    private JSONObject faqEntry(int qaId) {
        synchronized (faq) {
            for (JSONObject qa : faq) {
                if (qa.optInt("qa_id") == qaId) {
                    return qa;
                }
            }
        }
        return null;
    }

    private JSONArray qaList(List<Integer> ids) throws Exception {
        JSONArray list = new JSONArray();
        for (int id : ids) {
            list.put(new JSONObject().put("qa_id", id).put("question", faqEntry(id).getString("question")));
        }
        return list;
    }

    /** The FAQ entries sharing a word of four letters or more with the text. */
    private List<Integer> matches(String text) {
        List<Integer> found = new ArrayList<>();
        synchronized (faq) {
            for (JSONObject qa : faq) {
                for (String word : text.toLowerCase(Locale.ROOT).split("\\W+")) {
                    if (word.length() >= 4 && qa.optString("question").toLowerCase(Locale.ROOT).contains(word)) {
                        found.add(qa.optInt("qa_id"));
                        break;
                    }
                }
            }
        }
        return found;
    }

    /** Word by word between the languages it knows (source and target as "fr_FR"); unknown words stay. */
    String translate(String text, String source, String target) {
        String[] from = words.get(source.length() < 2 ? "en" : source.substring(0, 2));
        String[] to = words.get(target.length() < 2 ? "" : target.substring(0, 2));
        if (from == null || to == null) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (String token : text.split("(?<=\\W)|(?=\\W)")) {
            int at = -1;
            for (int i = 0; i < from.length; i++) {
                if (from[i].equalsIgnoreCase(token)) {
                    at = i;
                }
            }
            out.append(at < 0 ? token : to[at]);
        }
        return out.toString();
    }
}
