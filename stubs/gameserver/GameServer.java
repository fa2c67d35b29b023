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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's platform server: a plain HTTP server on 127.0.0.1 (a free port)
 * answering the paths the SDK calls, from the request and a little state held in memory. Every
 * signed request is checked the way the SDK signs it: md5 of "k=v&..." over the sorted fields.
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
    /** Whether the SDK log of this device is asked for (apis/sdk/get_sdk_log_config). */
    public volatile boolean whiteDevice = false;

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
        String path = exchange.getRequestURI().getPath().substring(1);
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
                    ? result(1001, "sign error") : answer(path, fields);
        } catch (Exception e) {
            answer = result(1000, "bad request: " + e.getMessage());
        }
        if (answer == null) {
            send(exchange, 404, "{}");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject answer(String path, Map<String, String> fields) throws Exception {
        switch (path) {
            case "apis/sdk/init": {
                JSONObject pubSubInfo = new JSONObject()
                        .put("topic", "game-events-" + fields.get("game_id"))
                        .put("error_topic", "game-errors-" + fields.get("game_id"))
                        .put("batch_time_interval", 10)
                        .put("batch_event_num", 20)
                        .put("server_time", System.currentTimeMillis());
                JSONObject data = new JSONObject()
                        .put("mode", "abroad_always_show")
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
                        .put("pub_sub_info", pubSubInfo);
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
            case "apis/sdk/upload_sdk_logs_new":
            case "apis/sdk/del_sdk_log_config_device_id":
            case "apis/sdk/report_sdk_error":
                return result(0, "");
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

    private static JSONObject result(int code, String msg) {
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

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
