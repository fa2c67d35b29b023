package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's platform server: a plain HTTP server on 127.0.0.1 (a free port)
 * answering the paths the SDK calls, from the request and a little state held in memory. Every
 * signed request is checked the way the SDK signs it: md5 of "k=v&..." over the sorted fields.
 * It also serves the chat's resource pictures under res/.
 */
public class GameServer {

    /** One request as the server read it: its path and its fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;
        public final String file;

        Request(String path, Map<String, String> fields, String file) {
            this.path = path;
            this.fields = fields;
            this.file = file;
        }
    }

    private final HttpServer server;
    /** Every request answered, oldest first. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** The accounts, sessions, mailed codes, bindings and privacy state. */
    public final Accounts accounts = new Accounts();
    /** The customer-service chat's conversations, notices and FAQ. */
    public final GMChat gmChat = new GMChat();
    /** Whether the SDK log of this device is asked for (apis/sdk/get_sdk_log_config). */
    public volatile boolean whiteDevice = false;
    /** The game's latest app version (apis/sdk/get_game_app_version). */
    public volatile String latestAppVersion = "1.0.0";
    /** The experiment groups of each scene (apis/sdk/experimental/get_groups). */
    public final Map<String, JSONArray> experimentGroups = new ConcurrentHashMap<>();
    /** Social accounts bound, per user and channel. */
    private final Set<String> socialBindings = Collections.newSetFromMap(
            new ConcurrentHashMap<String, Boolean>());
    /** The game's giftbags and their Google Play products ("vip_" ones are subscriptions). */
    private static final Map<String, String> GIFTBAGS = new TreeMap<>();
    private static final Map<String, String> PRICES = new TreeMap<>();
    static {
        GIFTBAGS.put("101", "gem_pack_1");
        GIFTBAGS.put("102", "gem_pack_2");
        GIFTBAGS.put("201", "vip_month");
        PRICES.put("gem_pack_1", "1.99");
        PRICES.put("gem_pack_2", "4.99");
        PRICES.put("vip_month", "9.99");
    }
    /** The orders created, by order sn; a paid one holds "paid". */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Special orders waiting for a giftbag: giftbag id to order sn. */
    public final Map<String, String> specialOrders = new ConcurrentHashMap<>();
    /** The Play licence key purchases are signed with; none set, no purchase is verified. */
    public volatile PublicKey playKey;
    private final Set<String> paidTrades = new HashSet<>();

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    /** The base URL, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests made to one path. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        if (path.startsWith("res/")) {
            requests.add(new Request(path, new TreeMap<String, String>(), null));
            sendPicture(exchange, path);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("cdn/")) {
            serveFile(exchange, path);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            requests.add(new Request(path, new TreeMap<String, String>(), null));
            sendPage(exchange, page(path, exchange.getRequestURI().getQuery()));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject answer;
        try {
            Map<String, String> fields = new TreeMap<>();
            String file = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                file = readMultipart(new String(body, StandardCharsets.UTF_8),
                        contentType.substring(contentType.indexOf("boundary=") + 9), fields);
            } else {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, json.optString(key));
                }
            }
            requests.add(new Request(path, fields, file));
            answer = fields.containsKey("sign") && !signed(fields)
                    ? result(1001, "sign error") : answer(path, new TreeMap<>(fields));
        } catch (Exception e) {
            answer = result(1000, "bad request: " + e.getMessage());
        }
        if (answer == null) {
            send(exchange, 404, "{}");
            return;
        }
        String cookies = (String) answer.remove("_set_cookie");
        if (cookies != null) {
            for (String cookie : cookies.split("\\|")) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
            }
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject answer(String path, Map<String, String> fields) throws Exception {
        JSONObject account = accounts.answer(path, fields, this);
        if (account != null) {
            if (fields.containsKey("_set_cookie")) {
                account.put("_set_cookie", fields.get("_set_cookie"));
            }
            return account;
        }
        JSONObject gm = gmChat.answer(path, fields, this);
        if (gm != null) {
            return gm;
        }
        switch (path) {
            case "apis/sdk/init": {
                JSONObject pubSubInfo = new JSONObject()
                        .put("topic", "game-events-" + fields.get("game_id"))
                        .put("error_topic", "game-errors-" + fields.get("game_id"))
                        .put("batch_time_interval", 10)
                        .put("batch_event_num", 20)
                        .put("server_time", System.currentTimeMillis());
                JSONObject data = new JSONObject()
                        .put("mode", accounts.loginMode)
                        .put("use_fb_web", 0)
                        .put("use_gg_web", 0)
                        .put("open_facebook_install_measurement", 0)
                        .put("fb_app_id", "1000" + fields.get("game_id"))
                        .put("google_client_id", "client-" + fields.get("package_name"))
                        .put("google_payment_id", "payment-" + fields.get("game_id"))
                        .put("google_payment_currency", "USD")
                        .put("channel", "google")
                        .put("is_do_not_sell", false)
                        .put("marketing", true)
                        .put("device_create_time", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("device_create_country_code", "US")
                        .put("is_new_install", !seenDevice(fields.get("device_id")))
                        .put("is_return_install", false)
                        .put("is_first_install", !seenDevice(fields.get("device_id")))
                        .put("ip", "127.0.0.1")
                        .put("attribute_lang", fields.get("system_lang"))
                        .put("pub_sub_info", pubSubInfo)
                        .put("network_check", new JSONObject()
                                .put("http", new JSONArray().put(baseUrl() + "cdn/ping.txt"))
                                .put("ping", new JSONArray().put("127.0.0.1"))
                                .put("tcp", new JSONArray().put("127.0.0.1:" + server.getAddress().getPort()))
                                .put("cdn", new JSONArray().put(baseUrl() + "cdn/speed.bin")));
                accounts.putPrivacy(data);
                return result(0, "").put("data", data);
            }
            case "apis/sdk/need_timeout_retry":
                return result(0, "").put("data", new JSONObject().put("need_time_out_retry", true));
            case "apis/sdk/get_sdk_log_config":
                return result(0, "").put("data", new JSONObject().put("is_white_device", whiteDevice));
            case "apis/sdk/send_pub_msg":
                if (isEmpty(fields.get("topic")) || isEmpty(fields.get("msg"))) {
                    return result(2001, "topic and msg are required");
                }
                return result(0, "");
            case "apis/sdk/get_ip":
                return result(0, "").put("data", new JSONObject().put("ip", "127.0.0.1"));
            case "apis/sdk/get_game_app_version":
                return result(0, "").put("data", new JSONObject().put("app_version", latestAppVersion));
            case "apis/sdk_new/account/get_recommended_routine":
                return result(0, "").put("data", new JSONObject().put("cdn", baseUrl() + "cdn/")
                        .put("http", baseUrl()).put("tcp", "127.0.0.1:" + server.getAddress().getPort()));
            case "apis/sdk/account/get_recommended_cdn":
                return result(0, "").put("data", new JSONObject().put("cdn", baseUrl() + "cdn/"));
            case "apis/sdk/experimental/get_groups": {
                JSONArray groups = experimentGroups.get(fields.get("scene"));
                if (groups == null) {
                    return result(3001, "no experiment in scene " + fields.get("scene"));
                }
                return result(0, "").put("data", groups);
            }
            case "apis/sdk_new/account/get_add_friend_link":
                return result(0, "").put("data", new JSONObject().put("add_friend_link",
                        baseUrl() + "friend/" + fields.get("channel") + "?uid=" + fields.get("uid")));
            case "apis/sdk_new/account/bind_social_account": {
                boolean added = socialBindings.add(fields.get("user_id") + ":" + fields.get("channel"));
                return result(0, "").put("data", new JSONObject().put("status", added ? "1" : "2"));
            }
            case "apis/sdk/recaptcha": {
                // a token made by the reCAPTCHA stand-in names the action it was made for
                String token = new String(android.util.Base64.decode(fields.get("token"), android.util.Base64.DEFAULT));
                boolean matches = token.split("\\|").length == 4
                        && token.split("\\|")[2].equals(fields.get("expected_action"));
                return result(0, "").put("data", new JSONObject().put("score", matches ? 0.9 : 0.1)
                        .put("reasons", new JSONArray().put(matches ? "" : "UNEXPECTED_ACTION")));
            }
            case "apis/sdk/get_fb_fanpage_like_status":
                return result(0, "").put("error", 0).put("error_description", "").put("result", "0");
            case "apis/sdk/translate_frontend":
            case "home_api/translate_frontend":
                // no translation engine here: the text comes back as it was sent
                return result(0, "").put("error", 0).put("error_description", "")
                        .put("data", new JSONObject().put("msgID", fields.get("msgID"))
                                .put("target", fields.get("target")).put("text", fields.get("text")));
            case "apis/sdk/experimental/upload_target_log":
            case "apis/sdk/record_sdk_event":
            case "apis/sdk/record_front_log":
            case "apis/sdk/update_device_info":
            case "apis/sdk/record_reg_id":
            case "apis/sdk_new/account/record_device_link":
            case "home_api/push_log_tracking":
            case "apis/sdk/get_help_system_dir":
            case "apis/sdk/get_list_of_help_system":
                // the directory is a JSON object sent as a string
                return result(0, "").put("help_system_list", HELP.toString());
            case "apis/sdk/search_content_by_keyword": {
                String keyword = fields.get("keyword");
                if (isEmpty(keyword)) {
                    return result(2001, "keyword is required");
                }
                JSONArray ids = new JSONArray();
                searchArticles(HELP, keyword.toLowerCase(), ids);
                return result(0, "").put("keyword", keyword).put("article_ids", ids);
            }
            case "apis/sdk/report_help_action":
                if (isEmpty(fields.get("action")) || isEmpty(fields.get("article_id"))) {
                    return result(2001, "action and article_id are required");
                }
                return result(0, "");
            case "apis/sdk_new/pay/get_direct_pay_url":
                if (isEmpty(fields.get("giftbag_id"))) {
                    return result(2001, "giftbag_id is required");
                }
                return result(0, "").put("data", new JSONObject().put("url", baseUrl() + "pay/direct?giftbag_id="
                        + fields.get("giftbag_id") + "&player_id=" + fields.get("player_id")));
            case "apis/sdk/upload_gm_video":
                // the URL the uploaded video is kept at, named after the uploaded file
                if (isEmpty(fields.get("video_file")) || isEmpty(fields.get("game_id"))) {
                    return result(2001, "video_file and game_id are required");
                }
                return result(0, "").put("data", baseUrl() + "video/" + fields.get("video_file"));
            case "apis/sdk/upload_sdk_logs_new":
            case "apis/sdk/del_sdk_log_config_device_id":
            case "apis/sdk/report_sdk_error":
                return result(0, "");
            case "apis/sdk/check_special_order": {
                String orderSn = specialOrders.get(fields.get("giftbag_id"));
                return result(0, "").put("order_sn", orderSn == null ? "" : orderSn).put("order_nums", orderSn == null ? 0 : 1);
            }
            case "apis/sdk/offer_special_order":
                return specialOrders.remove(fields.get("giftbag_id"), fields.get("order_sn"))
                        ? result(0, "") : result(4005, "no such special order");
            case "apis/sdk/initial_platform_unique_order":
            case "apis/sdk/create_refill_order":
            case "apis/sdk/create_subscription": {
                String product = GIFTBAGS.get(fields.get("giftbag_id"));
                boolean subscription = path.endsWith("create_subscription");
                if (product == null || subscription != product.startsWith("vip_")) {
                    return result(3001, "unknown giftbag");
                }
                String orderSn = "GO" + System.currentTimeMillis() + "_" + orders.size();
                Map<String, String> order = new TreeMap<>(fields);
                order.put("product", product);
                order.put("created_by", path);
                orders.put(orderSn, order);
                return result(0, "").put("data", new JSONObject().put("third_product_id", product).put("order_sn", orderSn));
            }
            case "apis/sdk/complete_google_order_new":
            case "apis/sdk/complete_google_subscription":
                return completeOrder(fields);
            case "apis/sdk/get_package_google_product": {
                JSONArray products = new JSONArray();
                boolean subscription = "subscription".equals(fields.get("product_type"));
                int level = 0;
                for (String product : new TreeMap<>(GIFTBAGS).values()) {
                    if (subscription == product.startsWith("vip_")) {
                        products.put(new JSONObject().put("third_product_id", product).put("price_level", String.valueOf(++level)));
                    }
                }
                return result(0, "").put("data", products);
            }
            case "apis/sdk/query_refill_giftbags": {
                JSONArray giftbags = new JSONArray();
                for (Map<String, String> order : orders.values()) {
                    if (order.containsKey("paid") && order.get("created_by").endsWith("create_refill_order")
                            && String.valueOf(order.get("player_id")).equals(fields.get("player_id"))) {
                        giftbags.put(order.get("giftbag_id"));
                    }
                }
                return result(0, "").put("data", new JSONObject().put("giftbags", giftbags));
            }
            case "apis/sdk_new/pay/get_external_pay_url":
                if (isEmpty(fields.get("giftbag_id"))) {
                    return result(2001, "giftbag_id is required");
                }
                return result(0, "").put("data", new JSONObject().put("url", baseUrl() + "pay/external?giftbag_id="
                        + fields.get("giftbag_id") + "&token=" + fields.get("external_transaction_token")));
            case "apis/sdk_new/pay/get_website_pay_url":
                return result(0, "").put("data", new JSONObject().put("url", baseUrl() + "shop?uid=" + fields.get("uid")
                        + "&token=" + fields.get("google_token")));
            case "apis/sdk/get_apm_config": {
                JSONArray monitors = new JSONArray();
                for (String type : new String[]{"fps", "cpu", "mem", "ping"}) {
                    monitors.put(new JSONObject().put("type", type).put("gather", 1).put("upload", 1).put("interval", 1000));
                }
                return result(0, "").put("data", new JSONObject().put("period_timer_second", 60).put("monitors", monitors));
            }
            default:
                return null;
        }
    }

    /** Files under cdn/: a small text, or 256 KiB to time a download. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        requests.add(new Request(path, new TreeMap<String, String>(), null));
        if (path.equals("cdn/speed.bin")) {
            byte[] bytes = new byte[256 * 1024];
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } else if (path.startsWith("cdn/")) {
            send(exchange, 200, "ok");
        } else {
            send(exchange, 404, "{}");
        }
    }

    /** The help directory: menus hold a "list", articles an "article_id". */
    private static final JSONObject HELP = helpDirectory();

    private static JSONObject helpDirectory() {
        try {
            return menu("Help center",
                    menu("[?]Account",
                            article(101, "How do I bind my e-mail?", "<p>Open <b>Settings</b>, then <b>Account</b>, and tap <b>Bind e-mail</b>.</p>", true),
                            article(102, "I forgot my password", "<p>Tap <b>Forgot password</b> on the login screen; a reset link is mailed to you.</p>", false)),
                    menu("Payments",
                            article(201, "My purchase did not arrive", "<p>Purchases arrive within five minutes. Restart the game, then contact support with your order number.</p>", true),
                            menu("Refunds",
                                    article(202, "How do refunds work?", "<p>Refunds are handled by the store you paid through.</p>", false),
                                    article(203, "Refund of a gift", "<p>Gifts sent to other players can't be refunded.</p>", false))),
                    menu("[!]Game guide",
                            article(301, "Getting started", "<p>Finish the tutorial to unlock the city and your first hero.</p>", true),
                            article(302, "Joining an alliance", "<p>Open the alliance screen and tap <b>Join</b> on any open alliance.</p>", true)),
                    menu("Events",
                            article(401, "Weekend events", "<p>Events start every Saturday at noon, server time.</p>", true)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject menu(String title, JSONObject... entries) throws org.json.JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject entry : entries) {
            list.put(entry);
        }
        return new JSONObject().put("title", title).put("list", list);
    }

    private static JSONObject article(int id, String title, String content, boolean canShare) throws org.json.JSONException {
        return new JSONObject().put("title", title).put("article_id", id).put("type", "FAQ").put("content", content)
                .put("can_share", canShare).put("all_langs_title", new JSONObject().put("en_EN", title).put("fr_FR", "[fr] " + title));
    }

    /** Adds the ids of the articles whose title or content holds the keyword. */
    private static void searchArticles(JSONObject node, String keyword, JSONArray ids) {
        JSONArray list = node.optJSONArray("list");
        if (list == null) {
            if ((node.optString("title") + node.optString("content")).toLowerCase().contains(keyword)) {
                ids.put(node.optInt("article_id"));
            }
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            searchArticles(list.optJSONObject(i), keyword, ids);
        }
    }

    /** The web pages the SDK opens: the forum page, with its bridge to the app, and the pay page. */
    private static String page(String path, String query) {
        switch (path) {
            case "forum":
                return "<html><body><h1>Forum</h1><p>Latest posts</p>"
                        + "<button onclick=\"android.closeAndJumpTo('{&quot;type&quot;:&quot;guild&quot;}')\">Go to my guild</button>"
                        + "<script>function onAppCallback(s){}</script></body></html>";
            case "pay/direct":
                return "<html><body><h1>Pay</h1><p>Order: " + query + "</p></body></html>";
            default:
                return null;
        }
    }

    /**
     * Completes a Google Play order once the purchase is proven: signed with the Play licence key,
     * purchased, for the order's product, and not paid before. PLAY_POINTS and CONTINUE_BUY stand
     * for purchases made outside an order.
     */
    private JSONObject completeOrder(Map<String, String> fields) throws Exception {
        String purchaseData = fields.get("purchase");
        if (playKey == null || !verified(purchaseData, fields.get("signature"))) {
            return result(4001, "purchase not verified");
        }
        JSONObject purchase = new JSONObject(purchaseData);
        if (purchase.optInt("purchaseState", -1) != 0 || !purchase.optString("orderId").equals(fields.get("tradeseq"))) {
            return result(4002, "purchase not paid");
        }
        String orderSn = fields.get("order_sn");
        Map<String, String> order = orders.get(orderSn);
        boolean outsideOrder = "PLAY_POINTS".equals(orderSn) || "CONTINUE_BUY".equals(orderSn);
        if (!outsideOrder && (order == null || !order.get("product").equals(purchase.optString("productId")))) {
            return result(4003, "no order for this purchase");
        }
        synchronized (paidTrades) {
            if (!paidTrades.add(purchase.optString("orderId")) || (order != null && order.containsKey("paid"))) {
                return result(-100, "Trade order already paid!");
            }
        }
        if (order != null) {
            order.put("paid", fields.get("tradeseq"));
        }
        return result(0, "").put("pay_amount", PRICES.get(purchase.optString("productId")));
    }

    private boolean verified(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(playKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean seenDevice(String deviceId) {
        int count = 0;
        for (Request request : requestsTo("apis/sdk/init")) {
            if (deviceId != null && deviceId.equals(request.fields.get("device_id"))) {
                count++;
            }
        }
        return count > 1;
    }

    private static boolean signed(Map<String, String> fields) throws Exception {
        TreeMap<String, String> signedFields = new TreeMap<>(fields);
        String sign = signedFields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signedFields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text.toString()).equals(sign);
    }

    /**
     * Reads the form fields into {@code fields}, the file part as its name and file name (the
     * name it was signed under); returns the file name.
     */
    private static String readMultipart(String body, String boundary, Map<String, String> fields) {
        String file = null;
        for (String part : body.split("--" + boundary)) {
            int nameStart = part.indexOf("name=\"");
            int headerEnd = part.indexOf("\r\n\r\n");
            if (nameStart < 0 || headerEnd < 0) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            int fileStart = part.indexOf("filename=\"");
            if (fileStart >= 0 && fileStart < headerEnd) {
                file = part.substring(fileStart + 10, part.indexOf('"', fileStart + 10));
                fields.put(name, file);
                continue;
            }
            String value = part.substring(headerEnd + 4);
            fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return file;
    }

    static JSONObject result(int code, String msg) {
        try {
            return new JSONObject().put("error_code", code).put("error_msg", msg);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The chat's resource host (res/NAME): a square picture in a colour worked out from NAME,
     * with a dark frame; NAME ending in "missing.png" answers 404.
     */
    private static void sendPicture(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith("missing.png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.drawRect(0, 0, 95, 95);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        png.writeTo(out);
        out.close();
    }

    private static void sendPage(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = (html != null ? html : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(html != null ? 200 : 404, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
