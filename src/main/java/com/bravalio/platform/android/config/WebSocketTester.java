/*
 * Measures how reachable and fast each WebSocket address in a list is, and reports the results. It
 * does this over a raw socket, using a hand-built RFC 6455 upgrade and frames. testWebSocketRTT
 * hands the whole list to one background thread. For each URL, measureWSForURL runs
 * K_WS_TEST_ROUNDS rounds of probeOnce. Each round opens a fresh connection (with TLS for wss),
 * sends the upgrade, sends a masked "test" frame and waits for the reply. Each round's Probe
 * becomes a JSON object through wsResult, and each URL's array is reported separately as event 992
 * once its rounds finish.
 */
package com.bravalio.platform.android.config;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bravalio.platform.android.track.BigDataTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebSocket 地址可用性测速工具。
 * <p>
 * 基于裸 Socket + 手写 RFC 6455 握手，对给出的 WebSocket 地址发起测速：
 * <ul>
 *     <li>每个目标 URL 测 {@link #K_WS_TEST_ROUNDS} 次，每次新建连接</li>
 *     <li>握手超时/读写超时均为 5 秒（{@link #K_WS_TEST_TIMEOUT_MS}）</li>
 *     <li>握手成功后发送探测包 "test"，期望服务器回包 "test-a" → RTT；非预期文本不算成功</li>
 *     <li>主动 close，不等待 close frame</li>
 *     <li>5 次采样全部完成后通过 {@link BigDataTrack} 上报 992，eventValue 为 JSON 数组</li>
 * </ul>
 */
public class WebSocketTester {
    private static final String TAG = "xydSDK_WS测速";
    /**
     * Drives the round loop and is also written as the "rounds" field of every result.
     */
    private static final int K_WS_TEST_ROUNDS = 5;
    /**
     * Serves as both the connect timeout and the socket read timeout, so each blocking read waits
     * at most 5000 ms before SocketTimeoutException.
     */
    private static final int K_WS_TEST_TIMEOUT_MS = 5000;

    private static final SecureRandom RNG = new SecureRandom();
    /**
     * Set while a batch runs; a call that arrives meanwhile is dropped rather than queued.
     */
    private static final AtomicBoolean sTesting = new AtomicBoolean(false);
    /**
     * One worker thread, so rounds and URLs run strictly one after another.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void testWebSocketRTT(final JSONArray urls) {
        if (urls == null || urls.length() == 0) {
            return;
        }
        // Only the caller that flips false to true starts a batch; the flag is cleared after the
        // last URL.
        if (!sTesting.compareAndSet(false, true)) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Taken once per batch, so every URL's results share the same start_time.
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < urls.length(); i++) {
                    try {
                        // A fresh array per URL, so each 992 report holds only that URL's rounds.
                        JSONArray results = new JSONArray();
                        String url = urls.getString(i);
                        if (url == null || url.trim().isEmpty()) {
                            continue;
                        }
                        // Any exception here, for example from getString on a non-string entry,
                        // skips just this URL.
                        measureWSForURL(url, startTime, results);
                    } catch (Exception ignored) {
                    }
                }
                sTesting.set(false);
            }
        });
    }

    private static void measureWSForURL(String url, long startTime, JSONArray results) {
        Log.d(TAG, "开始测量目标: " + url);
        for (int round = 0; round < K_WS_TEST_ROUNDS; round++) {
            Log.d(TAG, url + " 第 " + (round + 1) + "/" + K_WS_TEST_ROUNDS + " 次采样开始");
            // 每轮附加随机查询参数
            String probeUrl = url + (url.contains("?") ? "&" : "?") + "wl_probe=" + (RNG.nextLong() & 0xFFFFFFFFL);
            Probe probe = probeOnce(probeUrl, url, round + 1);
            Log.d(TAG, url + " 第 " + (round + 1) + " 次 采样结束 success=" + probe.success
                    + " handshake_time=" + fmt(probe.handshakeTime) + "ms rtt=" + fmt(probe.rtt) + "ms");
            results.put(wsResult(url, round, startTime, probe.success, probe.remoteIP,
                    probe.handshakeTime, probe.rtt, probe.errorMsg));
        }
        Log.d(TAG, url + " 全部 " + K_WS_TEST_ROUNDS + " 次采样完成");
        // Runs only after all rounds for this URL, so a URL that throws mid-loop sends no report.
        reportWSResult(results);
    }

    /**
     * A value of -1 marks a time that was never measured and is reported as "-1.0"; an empty
     * errorMsg means no error has been recorded yet.
     */
    private static final class Probe {
        double handshakeTime = -1;
        double rtt = -1;
        boolean success = false;
        String errorMsg = "";
        String remoteIP = "";
    }

    /**
     * 单次连接测速，超时与异常记录到 errorMsg。
     */
    private static Probe probeOnce(String probeUrl, String originalUrl, int round) {
        Probe probe = new Probe();
        Socket socket = null;
        try {
            URI uri = new URI(probeUrl);
            String scheme = uri.getScheme();
            boolean isWss = "wss".equalsIgnoreCase(scheme);
            // Any scheme other than ws or wss ends the round before a socket is opened.
            if (!isWss && !"ws".equalsIgnoreCase(scheme)) {
                Log.d(TAG, "URL 非法, 跳过: " + originalUrl);
                probe.errorMsg = "invalid url";
                return probe;
            }

            String host = uri.getHost();
            int port = uri.getPort();
            // With no explicit port, wss uses 443 and ws uses 80.
            if (port == -1) {
                port = isWss ? 443 : 80;
            }
            String path = uri.getRawPath();
            if (path == null || uri.getRawPath().isEmpty()) {
                path = "/";
            }
            if (uri.getRawQuery() != null) {
                path = path + "?" + uri.getRawQuery();
            }

            Log.d(TAG, originalUrl + " 第 " + round + " 次 发起连接...");
            // Taken before connect, so handshakeTime covers TCP connect, TLS and the HTTP upgrade
            // together.
            long tStart = System.nanoTime();
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), K_WS_TEST_TIMEOUT_MS);
            socket.setSoTimeout(K_WS_TEST_TIMEOUT_MS);

            // wss:// 包裹 TLS，使用系统默认信任链
            if (isWss) {
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                // autoClose true makes closing the SSL socket in finally also close the plain
                // socket it wraps.
                SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
                socket = sslSocket;
                try {
                    // 手动设置 SNI（setServerNames 需 Android API 24+）
                    SSLParameters sp = sslSocket.getSSLParameters();
                    if (Build.VERSION.SDK_INT >= 24) {
                        sp.setServerNames(Collections.<javax.net.ssl.SNIServerName>singletonList(
                                new javax.net.ssl.SNIHostName(host)));
                    }
                    // If any of this throws, the catch lets the handshake go ahead with the
                    // default parameters.
                    sslSocket.setSSLParameters(sp);
                } catch (Throwable ignored) {
                }
                sslSocket.startHandshake();
                // Checked after the TLS handshake with the platform's default verifier; a mismatch
                // ends the round with its own message.
                if (!HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(host, sslSocket.getSession())) {
                    probe.errorMsg = "hostname verify failed";
                    sslSocket.close();
                    return probe;
                }
            }

            // 记录对端 IP（remoteIP）
            InetAddress remote = socket.getInetAddress();
            // Read after TLS setup; for wss this is the address of the wrapped connection.
            String remoteIP = (remote != null) ? socket.getInetAddress().getHostAddress() : "";
            probe.remoteIP = remoteIP;

            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();

            // 1) 发送 WebSocket Upgrade 请求
            byte[] keyRaw = randomBytes(16);
            // 16 random bytes encode to a 24-character Base64 key.
            String keyB64 = Base64.encodeToString(keyRaw, Base64.NO_WRAP);
            StringBuilder sb = new StringBuilder();
            sb.append("GET ").append(path).append(" HTTP/1.1\r\n");
            sb.append("Host: ").append(host);
            if (port != (isWss ? 443 : 80)) {
                sb.append(':').append(port);
            }
            sb.append("\r\n");
            sb.append("Upgrade: websocket\r\n");
            sb.append("Connection: Upgrade\r\n");
            sb.append("Sec-WebSocket-Key: ").append(keyB64).append("\r\n");
            sb.append("Sec-WebSocket-Version: 13\r\n");
            sb.append("\r\n");
            os.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
            os.flush();

            // 2) 读取响应状态行，期望 101
            String statusLine = readHttpStatusLine(is);
            // Only a status line that contains " 101 " counts, as in "HTTP/1.1 101 Switching
            // Protocols"; a null line means the stream ended before any newline.
            if (statusLine == null || !statusLine.contains(" 101 ")) {
                probe.errorMsg = statusLine == null ? "handshake no response"
                        : "handshake failed: " + statusLine.trim();
                Log.d(TAG, originalUrl + " 第 " + round + " 次 连接失败: " + probe.errorMsg);
                return probe;
            }
            long tHandshake = System.nanoTime();
            // Nanoseconds are converted to milliseconds, so 12,345,678 ns gives 12.345678 and is
            // reported as "12.3".
            probe.handshakeTime = (tHandshake - tStart) / 1_000_000.0;
            // From here success stays true; a later reply mismatch or timeout is recorded only in
            // errorMsg and rtt.
            probe.success = true;
            Log.d(TAG, originalUrl + " 第 " + round + " 次 握手成功 handshake_time="
                    + fmt(probe.handshakeTime) + "ms, 发送探测包 \"test\"");

            // 3) 发送探测包 "test" 并等待服务器回包 "test-a" 作为 RTT 表征
            long tSendProbe = System.nanoTime();
            // For "test" this is 10 bytes: 0x81, 0x84, four mask bytes, then four masked payload
            // bytes.
            byte[] probeFrame = buildMaskedTextFrame("test");
            os.write(probeFrame);
            os.flush();
            Log.d(TAG, originalUrl + " 第 " + round + " 次 探测包已发送, 等待回包");

            // Skips ping and pong frames. Returns null on a close frame or EOF, which falls into
            // the mismatch branch.
            String reply = readServerFrame(is);
            if ("test-a".equals(reply)) {
                long tAfter = System.nanoTime();
                probe.rtt = (tAfter - tSendProbe) / 1_000_000.0;
                Log.d(TAG, originalUrl + " 第 " + round + " 次 收到回包校验通过 reply=" + reply
                        + " rtt=" + fmt(probe.rtt) + "ms");
            } else {
                probe.errorMsg = "probe reply mismatch";
                Log.d(TAG, originalUrl + " 第 " + round + " 次 回包内容不符, 期望 test-a 实际="
                        + (reply == null ? "<关闭/非UTF8>" : reply));
            }
        } catch (SocketTimeoutException timeoutEx) {
            // Keeps a message already recorded in this round instead of overwriting it with
            // "timeout".
            if (probe.errorMsg.isEmpty()) {
                probe.errorMsg = "timeout";
            }
            Log.d(TAG, originalUrl + " 第 " + round + " 次 超时");
        } catch (Exception ioEx) {
            if (probe.errorMsg.isEmpty()) {
                probe.errorMsg = ioEx.getMessage() != null ? ioEx.getMessage() : "connection failed";
            }
            Log.d(TAG, originalUrl + " 第 " + round + " 次 连接失败: " + probe.errorMsg);
        } finally {
            if (socket != null) {
                try {
                    // Runs on every path, including early returns, so no round leaves a connection
                    // open.
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return probe;
    }

    // === 手写 RFC 6455 帧构造 ===

    private static byte[] buildMaskedTextFrame(String payloadStr) {
        // The payload must be under 126 bytes, because only the 7-bit length form is written.
        byte[] payload = payloadStr.getBytes(StandardCharsets.UTF_8);
        // FIN + text opcode (0x1)
        int b0 = 0x80 | 0x1;
        byte[] mask = randomBytes(4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b0);
        out.write(0x80 | payload.length); // mask bit + short length (< 126)
        out.write(mask, 0, 4);
        for (int i = 0; i < payload.length; i++) {
            // The 4-byte mask repeats, so i & 3 cycles 0,1,2,3,0…
            out.write(payload[i] ^ mask[i & 3]);
        }
        return out.toByteArray();
    }

    /**
     * 读取一帧服务端发来的 WebSocket 帧并以 UTF-8 文本返回。
     * 处理 7 位 / 16 位（126）/ 64 位（127）长度；ping / pong 帧跳过继续读取下一帧。
     * 返回 null 表示读到 EOF 或 close 帧。
     */
    private static String readServerFrame(InputStream is) throws IOException {
        // Byte 0 holds FIN and the opcode; byte 1 holds the mask bit and the 7-bit length.
        int b0 = is.read();
        int b1 = is.read();
        if (b0 < 0 || b1 < 0) {
            return null;
        }
        int opcode = b0 & 0x0F;
        boolean masked = (b1 & 0x80) != 0;
        long length = b1 & 0x7F;
        // Length 126 means the next two bytes are a big-endian length, so 0x01 0x00 gives 256.
        // Length 127 uses eight bytes.
        if (length == 126) {
            byte[] ext = readFully(is, 2);
            length = ((ext[0] & 0xffL) << 8) | (ext[1] & 0xffL);
        } else if (length == 127) {
            byte[] ext = readFully(is, 8);
            length = 0;
            for (byte b : ext) {
                length = (length << 8) | (b & 0xff);
            }
        }
        byte[] maskKey = null;
        if (masked) {
            maskKey = readFully(is, 4);
        }
        // The payload is read even for control frames, so the next frame starts at the right byte.
        byte[] payload = readFully(is, (int) length);
        if (masked) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (payload[i] ^ maskKey[i & 3]);
            }
        }
        if (opcode == 0x8) {
            // close frame
            return null;
        }
        if (opcode == 0x9 || opcode == 0xA) {
            // ping / pong 控制帧，忽略
            return readServerFrame(is);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    private static String readHttpStatusLine(InputStream is) throws IOException {
        // 读到空行（响应头结束）为止，只返回状态行
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        String statusLine = null;
        boolean firstLine = true;
        int c;
        // Reads one byte at a time, so nothing past the blank line is taken and the first frame
        // stays in the stream.
        while ((c = is.read()) != -1) {
            if (c == '\n') {
                String line = new String(buf.toByteArray(), StandardCharsets.US_ASCII);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                buf.reset();
                if (firstLine) {
                    statusLine = line;
                    firstLine = false;
                }
                // The blank line ends the headers. Every header line is read and dropped, and only
                // the first line is kept.
                if (line.isEmpty()) {
                    break;
                }
                continue;
            }
            buf.write(c);
        }
        // Returns null if EOF arrives before the first newline.
        return statusLine;
    }

    private static byte[] readFully(InputStream is, int n) throws IOException {
        byte[] out = new byte[n];
        int read = 0;
        while (read < n) {
            // read may return fewer bytes than asked, so the loop continues until n bytes arrive.
            // EOF before then throws.
            int r = is.read(out, read, n - read);
            if (r < 0) {
                throw new IOException("eof");
            }
            read += r;
        }
        return out;
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RNG.nextBytes(b);
        return b;
    }

    // === 结果 JSON / 上报 ===

    private static JSONObject wsResult(String url, int roundIdx, long startTimeMs, boolean success,
                                       String targetIP, double handshakeTime, double rtt, String errorMsg) {
        JSONObject j = new JSONObject();
        try {
            j.put("target_url", url == null ? "" : url);
            j.put("target_ip", targetIP == null ? "" : targetIP);
            // dns_ip and network_type are read from XinydNetwork each time a round is recorded.
            j.put("dns_ip", nz(XinydNetwork.getDnsFromIp()));
            // round is 1-based, so the third round gives round 3 of rounds 5.
            j.put("round", roundIdx + 1);
            j.put("rounds", K_WS_TEST_ROUNDS);
            j.put("success", success ? 1 : 0);
            j.put("handshake_time", fmt(handshakeTime));
            j.put("rtt", fmt(rtt));
            j.put("network_type", nz(XinydNetwork.getNetworkStatus()));
            j.put("error_msg", errorMsg == null ? "" : errorMsg);
            j.put("start_time", startTimeMs);
        } catch (Exception ignored) {
        }
        return j;
    }

    private static void reportWSResult(JSONArray results) {
        // Sends one URL's array as event 992.
        BigDataTrack.logGameLoginEvent(results.toString(), 992, "");
    }

    private static String fmt(double v) {
        // Locale.US keeps '.' as the decimal point, so -1 formats as "-1.0" and 3.25 as "3.2" or
        // "3.3" depending on binary rounding.
        return String.format(Locale.US, "%.1f", v);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
