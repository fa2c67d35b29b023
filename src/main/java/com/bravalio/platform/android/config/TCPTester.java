/*
 * Measures TCP reachability for a list of "host:port" strings on a background single-thread
 * executor. testTCPConnect claims the shared sTesting flag and queues one job, which passes each
 * non-blank entry to measureTCPForTarget. That method parses the entry, then resolves and connects
 * TCP_TEST_ROUNDS times, sending a probe after each connect and timing the expected reply. Each
 * sample becomes a JSON object from buildResult, and one target's samples are reported together as
 * one array with event code 994. The flag is cleared when the job ends, so calls made during a run
 * are dropped rather than queued.
 */
package com.bravalio.platform.android.config;

import android.util.Log;

import com.bravalio.platform.android.track.BigDataTrack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TCP Socket 连接测速：把 tcp_connect 数组每条 "host:port" 解析后对 DNS 解析出的 IP 发起 TCP connect，
 * 并以 event_code=994 上报。
 *
 * 测速在后台单线程中依次执行，同一时间只进行一轮。
 *
 * 一条 tcp_connect 地址会被探测 {@link #TCP_TEST_ROUNDS} 次，该目标的全部采样结果汇总为一个数组后上报一次。
 *
 * 建连成功后发送探测包 {@link #PROBE_REQUEST}("test")，
 * 期望对端回写 {@link #PROBE_EXPECTED_REPLY}("test-a")。
 * rtt 是从发探测包到读完 test-a 的毫秒数；回包接收失败或内容不符时 rtt 为 -1，error_msg 记录原因。
 *
 * 字段说明（每条采样）：
 *  - target_host    目标主机
 *  - target_port    目标端口
 *  - target_ip      DNS 解析出的目标 IP（失败为空串）
 *  - dns_ip         XinydNetwork.getDnsFromIp() 返回的 IP
 *  - round          第几次采样（1..rounds）
 *  - rounds         总采样次数（5）
 *  - success        connect 是否成功（1/0）
 *  - connect_time   从 DNS 解析开始到建连完成的耗时（毫秒，失败为 -1）
 *  - network_type   网络状态字符串
 *  - rtt            探测包往返时间（毫秒，探测未通过为 -1）
 *  - error_msg      失败时的描述
 *  - start_time     测速发起时间戳（毫秒）
 */
public class TCPTester {
    private static final String TAG = "xydSDK_TCP测速";
    /**
     * Used both as the connect timeout and as the socket read timeout for the probe reply, so each
     * of these waits can block for up to 5000 ms.
     */
    private static final int TCP_TEST_TIMEOUT_MS = 5000;
    /** 每个 tcp_connect 目标需要探测的总次数 */
    private static final int TCP_TEST_ROUNDS = 5;
    /** 建连成功后发送的探测包内容 */
    private static final byte[] PROBE_REQUEST = "test".getBytes();
    /** 服务器对探测包应回应的内容 */
    private static final String PROBE_EXPECTED_REPLY = "test-a";
    /** 探测回包期望长度 */
    private static final int PROBE_REPLY_LEN = PROBE_EXPECTED_REPLY.getBytes().length;
    /**
     * Set by compareAndSet in testTCPConnect and cleared only at the end of the queued job; while
     * it is true, further calls return without doing anything.
     */
    private static final AtomicBoolean sTesting = new AtomicBoolean(false);
    /**
     * A single worker thread means targets and rounds are measured one after another, never at the
     * same time.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void testTCPConnect(final JSONArray targets) {
        // Null or empty input returns before the flag is touched, so it cannot leave the flag set.
        if (targets == null || targets.length() == 0) {
            return;
        }
        // Only one caller can flip the flag from false to true; a concurrent or overlapping call
        // returns here.
        if (!sTesting.compareAndSet(false, true)) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception escaping the loop ends the run early and skips the remaining
                // targets; the flag is still cleared afterwards.
                try {
                    // Taken once per run, so every sample of every target in this call carries the
                    // same start_time.
                    long startTime = System.currentTimeMillis();
                    for (int i = 0; i < targets.length(); i++) {
                        String target = targets.getString(i);
                        // Blank entries are skipped without producing any report.
                        if (target == null || target.trim().isEmpty()) {
                            continue;
                        }
                        measureTCPForTarget(target, startTime);
                    }
                } catch (Exception e) {
                    // 忽略
                }
                // Clearing the flag here lets the next testTCPConnect call start a new run.
                sTesting.set(false);
            }
        });
    }

    /**
     * 对单个 "host:port" 目标做 N 次 TCP connect 采样，全部采样完成后汇总上报一次 994。
     */
    private static void measureTCPForTarget(String target, long startTime) {
        try {
            Log.d(TAG, "开始测量目标: " + target);

            int port = 0;
            String host = "";
            // Splitting at the last colon gives "example.com:443" host "example.com" and port 443,
            // and "a:b:8080" host "a:b" and port 8080; with no colon the host stays empty and the
            // target is rejected below.
            int colonIndex = target.lastIndexOf(':');
            if (colonIndex != -1) {
                host = target.substring(0, colonIndex);
                try {
                    port = Integer.parseInt(target.substring(colonIndex + 1));
                } catch (NumberFormatException e) {
                    // A non-numeric port becomes 0, which the range check then rejects.
                    port = 0;
                }
            }

            // Read once per target and shared by all of its rounds.
            String dnsIp = XinydNetwork.getDnsFromIp();
            String networkType = XinydNetwork.getNetworkStatus();
            JSONArray resultArray = new JSONArray();
            // An invalid target is reported at once as a single sample, with the raw string as
            // host, round 0 (written as 1), success false and -1 for both times.
            if (host.isEmpty() || port <= 0 || port > 65535) {
                Log.d(TAG, "目标格式非法, 跳过: " + target + " (host=" + host + ", port=" + port + ")");
                resultArray.put(buildResult(target, port, "", dnsIp, 0, false, -1, -1,
                        networkType, "invalid target", startTime));
                reportTCPResult(resultArray);
                return;
            }

            Log.d(TAG, "解析成功 host=" + host + " port=" + port + ", 共采样 " + TCP_TEST_ROUNDS + " 次");
            for (int round = 0; round < TCP_TEST_ROUNDS; round++) {
                int roundNum = round + 1;
                Log.d(TAG, host + ":" + port + " 第 " + roundNum + "/" + TCP_TEST_ROUNDS + " 次采样开始");
                Socket socket = null;
                String targetIp = null;
                boolean success = false;
                // These -1 defaults stay in the sample whenever a step is not reached.
                double connectTime = -1;
                double rtt = -1;
                String errorMsg = null;
                try {
                    // 连接耗时从 DNS 解析之前开始计时
                    long connectStart = System.nanoTime();
                    // DNS is resolved again in every round, so each connect_time includes that
                    // round's lookup.
                    InetAddress targetInetAddress = InetAddress.getByName(host);
                    targetIp = targetInetAddress.getHostAddress();

                    Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 发起连接...");
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(targetInetAddress, port), TCP_TEST_TIMEOUT_MS);
                    // A nanosecond difference divided by 1,000,000 gives fractional milliseconds,
                    // e.g. 12,345,678 ns becomes 12.345678 and is later formatted as "12.3".
                    connectTime = (System.nanoTime() - connectStart) / 1_000_000.0;
                    // 建连成功即记为 success，探测包结果只影响 rtt 与 error_msg
                    success = true;
                    Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 建连成功 ip=" + targetIp
                            + " connect_time=" + String.format(Locale.US, "%.1f", connectTime)
                            + "ms, 开始发送探测包 \"" + new String(PROBE_REQUEST) + "\"");

                    // 发送探测包 + 校验回包
                    errorMsg = "";
                    try {
                        socket.setSoTimeout(TCP_TEST_TIMEOUT_MS);
                        OutputStream out = socket.getOutputStream();
                        InputStream in = socket.getInputStream();
                        long probeSentAt = System.nanoTime();
                        out.write(PROBE_REQUEST);
                        out.flush();
                        Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 探测包已发送, 等待回包");
                        byte[] replyBuf = new byte[PROBE_REPLY_LEN];
                        int received = readFully(in, replyBuf);
                        // readFully returns a short count only when the stream ends early; for
                        // example, if the peer closes after 3 of 6 bytes, this branch records the
                        // failure and rtt stays -1.
                        if (received < PROBE_REPLY_LEN) {
                            errorMsg = "probe recv failed";
                            Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 回包接收失败(读到 " + received + " 字节)");
                        } else {
                            // Exactly PROBE_REPLY_LEN bytes are read and compared for equality, so
                            // any bytes after them are never read.
                            String reply = new String(replyBuf);
                            if (!PROBE_EXPECTED_REPLY.equals(reply)) {
                                errorMsg = "probe reply mismatch";
                                Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 回包内容不符, 期望 "
                                        + PROBE_EXPECTED_REPLY + " 实际=" + reply);
                            } else {
                                // 校验通过：rtt 为从发出探测包到读完 test-a 的耗时
                                rtt = (System.nanoTime() - probeSentAt) / 1_000_000.0;
                                Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 收到回包校验通过"
                                        + " reply=" + reply + " rtt="
                                        + String.format(Locale.US, "%.1f", rtt) + "ms");
                            }
                        }
                    } catch (Exception probeEx) {
                        // A probe failure such as a read timeout keeps success true and keeps
                        // connectTime; only errorMsg is set and rtt stays -1.
                        errorMsg = probeEx.getClass().getSimpleName()
                                + ": " + (probeEx.getMessage() != null ? probeEx.getMessage() : "");
                        Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 异常: " + errorMsg);
                    }
                } catch (Exception e) {
                    // This catch handles DNS and connect failures, and it resets all outcome
                    // fields so a partly filled sample is never reported.
                    success = false;
                    connectTime = -1;
                    rtt = -1;
                    errorMsg = e.getClass().getSimpleName() + ": " + (e.getMessage() != null ? e.getMessage() : "");
                    Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 异常: " + errorMsg);
                } finally {
                    // The socket is closed after every round whatever the outcome; it is null only
                    // when resolution failed before it was created.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                Log.d(TAG, host + ":" + port + " 第 " + roundNum + " 次 采样结束 success=" + success
                        + " connect_time=" + String.format(Locale.US, "%.1f", connectTime)
                        + "ms rtt=" + String.format(Locale.US, "%.1f", rtt) + "ms");
                // The round is passed 0-based; buildResult adds 1 when writing it.
                JSONObject result = buildResult(host, port, targetIp, dnsIp, round, success,
                        connectTime, rtt, networkType, errorMsg, startTime);
                resultArray.put(result);
            }

            Log.d(TAG, host + ":" + port + " 全部 " + TCP_TEST_ROUNDS + " 次采样完成");

            // Each valid target produces one report holding TCP_TEST_ROUNDS entries, sent after
            // all of its rounds.
            reportTCPResult(resultArray);
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * 构造单条采样 JSON：
     * target_host / target_port / target_ip / dns_ip / round / rounds / success / connect_time / rtt /
     * network_type / error_msg / start_time。
     * start_time 为本轮所有采样共用的测速发起时间戳（毫秒）。
     */
    private static JSONObject buildResult(String targetHost, int targetPort, String targetIp,
                                          String dnsIp, int round, boolean success,
                                          double connectTime, double rtt,
                                          String networkType, String errorMsg, long startTime) {
        JSONObject obj = new JSONObject();
        try {
            // Null strings are written as empty strings, so every key is always present.
            obj.put("target_host", targetHost != null ? targetHost : "");
            obj.put("target_port", targetPort);
            obj.put("target_ip", targetIp != null ? targetIp : "");
            obj.put("dns_ip", dnsIp != null ? dnsIp : "");
            // Converts the 0-based loop index to the 1-based value written to the JSON.
            obj.put("round", round + 1);
            obj.put("rounds", TCP_TEST_ROUNDS);
            obj.put("success", success ? 1 : 0);
            // connect_time and rtt are written as strings with one decimal place, e.g. -1 becomes
            // "-1.0".
            obj.put("connect_time", String.format(Locale.US, "%.1f", connectTime));
            obj.put("rtt", String.format(Locale.US, "%.1f", rtt));
            obj.put("network_type", networkType != null ? networkType : "");
            obj.put("error_msg", errorMsg != null ? errorMsg : "");
            obj.put("start_time", startTime);
        } catch (Exception ignored) {
        }
        return obj;
    }

    private static void reportTCPResult(JSONArray resultArray) {
        // The whole array is serialized to one JSON string and logged under event code 994.
        BigDataTrack.logGameLoginEvent(resultArray.toString(), 994, "");
    }

    private static int readFully(InputStream in, byte[] buf) throws Exception {
        int total = 0;
        while (total < buf.length) {
            // Each read blocks until data arrives, the stream ends, or the socket timeout throws;
            // the loop collects partial reads, e.g. "tes" followed by "t-a".
            int n = in.read(buf, total, buf.length - total);
            // End of stream stops the loop, and the caller compares the returned total against the
            // buffer length.
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
