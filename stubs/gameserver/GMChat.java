package gameserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service (GM) chat of the server stand-in: one conversation per game and player,
 * kept in memory. A new conversation starts with a greeting and a storyline of FAQ choices; each
 * message the player sends gets an answer (the FAQ's answer for a chosen question).
 */
public class GMChat {
    /** The FAQ table (apis/sdk/gm/get_qa, version 2) and its answers. */
    static final String[][] QA = {
            {"1", "How do I recover my account?", "Open Settings, then Account, and tap Recover."},
            {"2", "My purchase did not arrive", "Purchases arrive within five minutes; restart the game to see them."},
            {"3", "How do I change my name?", "Tap your avatar, then the pen beside your name."},
            {"4", "How do I report a player?", "Tap the player's name in chat and choose Report."},
    };
    static final int QA_VERSION = 2;

    private final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();
    private final Set<Long> read = java.util.Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    /** Ids the GM withdrew; recv_msg tells the app to drop them. */
    public final Set<Long> recalled = java.util.Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    /** Feedback results by message id (1 solved, 2 unsolved; a star score for a judgement). */
    public final Map<Long, Integer> feedback = new ConcurrentHashMap<>();
    /** The notices of apis/sdk/gm/get_notice. */
    public final List<String> notices = new ArrayList<>(java.util.Arrays.asList(
            "Server maintenance on Friday at 02:00 (UTC)", "New event: the summer festival starts today"));
    private long nextId = 1000;
    private int uploads;
    private volatile String baseUrl = "";

    /** The answer of a GM path, or null when the path is not one of them. */
    JSONObject answer(String path, Map<String, String> f, GameServer server) throws Exception {
        baseUrl = server.baseUrl();
        switch (path) {
            case "apis/sdk/gm/recv_msg": {
                List<JSONObject> conversation = conversation(f);
                synchronized (conversation) {
                    if ("1".equals(f.get("is_start_chat")) && conversation.isEmpty()) {
                        greet(conversation);
                    }
                    long from = parseLong(f.get("msg_id"));
                    JSONArray list = new JSONArray();
                    if ("prev".equals(f.get("direct"))) {
                        List<JSONObject> older = new ArrayList<>();
                        for (JSONObject m : conversation) {
                            if (m.getLong("msg_id") < from) {
                                older.add(m);
                            }
                        }
                        for (JSONObject m : older.subList(Math.max(0, older.size() - 10), older.size())) {
                            list.put(withRead(m));
                        }
                    } else {
                        int start = from == 0 ? Math.max(0, conversation.size() - 20) : 0;
                        for (JSONObject m : conversation.subList(start, conversation.size())) {
                            if (m.getLong("msg_id") > from) {
                                list.put(withRead(m));
                            }
                        }
                    }
                    return data(new JSONObject().put("msg_list", list).put("recall_msg_ids", new JSONArray(recalled)));
                }
            }
            case "apis/sdk/gm/send_msg": {
                List<JSONObject> conversation = conversation(f);
                JSONArray sent = new JSONArray(f.get("msg_data_list"));
                JSONArray ids = new JSONArray();
                JSONArray replies = new JSONArray();
                synchronized (conversation) {
                    for (int i = 0; i < sent.length(); i++) {
                        JSONObject in = sent.getJSONObject(i);
                        String format = in.optString("msg_format");
                        if (format.equals("text") && in.optString("message").trim().isEmpty()) {
                            return GameServer.result(2001, "empty message");
                        }
                        JSONObject mine = message(format, in.optString("message"), true);
                        for (String key : new String[]{"ref_message", "img_message"}) {
                            if (in.has(key)) {
                                mine.put(key, in.get(key));
                            }
                        }
                        conversation.add(mine);
                        ids.put(new JSONObject().put("sdk_msg_id", in.optLong("sdk_msg_id")).put("msg_id", mine.getLong("msg_id"))
                                .put("send_time", mine.getLong("send_time")));
                        JSONObject reply = reply(in);
                        conversation.add(reply);
                        replies.put(reply);
                    }
                }
                return data(new JSONObject().put("msg_list", replies).put("msg_id_map", ids));
            }
            case "apis/sdk/gm/recv_mock_msg": {
                // The web form was sent: its confirmation, after what the app already has.
                List<JSONObject> conversation = conversation(f);
                synchronized (conversation) {
                    conversation.add(message("text", "We have received your form and will reply within 24 hours.", false));
                    long from = parseLong(f.get("msg_id"));
                    JSONArray list = new JSONArray();
                    for (JSONObject m : conversation) {
                        if (m.getLong("msg_id") > from) {
                            list.put(m);
                        }
                    }
                    return data(new JSONObject().put("msg_list", list));
                }
            }
            case "apis/sdk/gm/get_notice": {
                JSONArray list = new JSONArray();
                for (String notice : notices) {
                    list.put(new JSONObject().put("content", notice));
                }
                return data(new JSONObject().put("notice_list", list));
            }
            case "apis/sdk/gm/get_qa": {
                JSONArray add = new JSONArray();
                if (parseLong(f.get("version")) < QA_VERSION) {
                    for (String[] qa : QA) {
                        add.put(new JSONObject().put("qa_id", Integer.parseInt(qa[0])).put("question", qa[1]));
                    }
                }
                return data(new JSONObject().put("version", QA_VERSION).put("add_qa_list", add).put("delete_qa_list", new JSONArray()));
            }
            case "apis/sdk/gm/send_feedback":
                feedback.put(parseLong(f.get("msg_id")), Integer.parseInt(f.get("feedback_result")));
                return GameServer.result(0, "");
            case "apis/sdk/gm/mark_msg": {
                JSONArray ids = new JSONArray(f.get("msg_id_list"));
                for (int i = 0; i < ids.length(); i++) {
                    read.add(ids.getLong(i));
                }
                return GameServer.result(0, "");
            }
            case "apis/sdk/translate_chat_msg":
                // The translation is at the top level of the answer.
                return GameServer.result(0, "").put("message_trans", "[" + f.get("target_lang") + "] " + f.get("message"));
            case "apis/sdk/upload_chat_img":
                if (isEmpty(f.get("img_file")) || "0".equals(f.get("image_size"))) {
                    return GameServer.result(2001, "no picture");
                }
                synchronized (this) {
                    uploads++;
                    return data(new JSONObject().put("visit_url", server.baseUrl() + "res/chat_upload_" + uploads + ".png"));
                }
            default:
                return null;
        }
    }

    /** The messages of one game's player, oldest first. */
    public List<JSONObject> conversation(Map<String, String> f) {
        String key = f.get("game_id") + "/" + f.get("player_id");
        List<JSONObject> conversation = conversations.get(key);
        if (conversation == null) {
            conversations.putIfAbsent(key, new ArrayList<JSONObject>());
            conversation = conversations.get(key);
        }
        return conversation;
    }

    /** A message of the GM's, as the player's next pull will bring it. */
    public void addGMMessage(String gameId, String playerId, JSONObject message) throws Exception {
        Map<String, String> f = new java.util.HashMap<>();
        f.put("game_id", gameId);
        f.put("player_id", playerId);
        List<JSONObject> conversation = conversation(f);
        synchronized (conversation) {
            JSONObject m = message(message.optString("msg_format", "text"), message.optString("message"), false);
            for (java.util.Iterator<String> keys = message.keys(); keys.hasNext(); ) {
                String k = keys.next();
                m.put(k, message.get(k));
            }
            conversation.add(m);
        }
    }

    private void greet(List<JSONObject> conversation) throws Exception {
        conversation.add(message("text", "Hello, this is customer service. How can we help you?", false));
        JSONArray options = new JSONArray();
        for (String[] qa : QA) {
            options.put(new JSONObject().put("qa_id", Integer.parseInt(qa[0])).put("question", qa[1]));
        }
        conversation.add(message("storyline_new", "Choose a topic:", false).put("qa_list", options));
    }

    /** The answer to a message of the player's. */
    private JSONObject reply(JSONObject in) throws Exception {
        String format = in.optString("msg_format");
        JSONObject choice = in.optJSONObject(format.equals("storyline_new_reply") ? "storyline_reply_message" : "question_answer_ask_message");
        if (choice != null) {
            for (String[] qa : QA) {
                if (qa[0].equals(String.valueOf(choice.optInt("qa_id")))) {
                    return message("question_answer", qa[2], false).put("show_solved", 0);
                }
            }
            return message("text", "We could not find that question.", false);
        }
        if (format.equals("img")) {
            return message("text", "We received your picture.", false);
        }
        if (format.equals("form_answer")) {
            return message("text", "Please fill in #url[form:" + baseUrl + "forum?uid={uid}&server={server_id}]{this form}.", false);
        }
        return message("text", "Thank you, we received: " + in.optString("message"), false).put("show_solved", 0);
    }

    private synchronized JSONObject message(String format, String text, boolean fromUser) throws Exception {
        return new JSONObject().put("msg_id", ++nextId).put("msg_format", format).put("message", text)
                .put("send_time", System.currentTimeMillis() / 1000).put("from_user", fromUser ? 1 : 0)
                .put("status", "pre-process").put("show_solved", -1).put("is_translate_on", fromUser ? 0 : 1);
    }

    private JSONObject withRead(JSONObject m) throws Exception {
        JSONObject copy = new JSONObject(m.toString());
        copy.put("is_unread", m.optInt("from_user") == 0 && !read.contains(m.getLong("msg_id")) ? 1 : 0);
        Integer result = feedback.get(m.getLong("msg_id"));
        if (result != null) {
            copy.put(m.optString("msg_format").equals("judgement") ? "star_score" : "show_solved", result);
        }
        return copy;
    }

    private static JSONObject data(JSONObject data) throws Exception {
        return GameServer.result(0, "").put("data", data);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
