/*
 * Times HTTP requests to a list of URLs in the background and sends the samples as tracking
 * events. testHttpTTFB lets one run proceed at a time through the shared testing flag and hands
 * the work to a single background thread. measureTTFB probes each non-blank URL five times, and
 * buildResult turns each round into a JSON entry. The entries for one URL go out together as one
 * event.
 */
package com.bravalio.platform.android.config;

import com.bravalio.platform.android.track.BigDataTrack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpTTFBTester {
    private static final int TTFB_TEST_TIMEOUT_MS = 5000;
    private static final int TTFB_TEST_ROUNDS = 5;
    /**
     * True while a run is queued or in progress; it is reset only at the end of that run's task.
     */
    private static final AtomicBoolean testing = new AtomicBoolean(false);
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Random random = new Random();

    public static void testHttpTTFB(final JSONArray urls) {
        // A call made while a run is active is dropped, not queued, so its URLs are never tested.
        if (!testing.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One start time is shared by every URL and round of this run, so all their
                // results carry the same start_time.
                long startTime = System.currentTimeMillis();
                for (int i = 0; i < urls.length(); i++) {
                    try {
                        // A fresh array per URL, so each target's rounds are sent as a separate
                        // event.
                        JSONArray results = new JSONArray();
                        String u = urls.getString(i);
                        if (u == null || u.trim().isEmpty()) {
                            continue;
                        }else{
                            measureTTFB(u, startTime, results);
                        }
                    } catch (Exception e) {

                    }
                }
                testing.set(false);
            }
        });
    }

    private static void measureTTFB(String target, long startTime, JSONArray results) {
        // Read once per target and repeated in every round's result.
        final String dnsFromIp = XinydNetwork.getDnsFromIp();
        for (int round = 0; round < TTFB_TEST_ROUNDS; round++) {
            boolean success = false;
            double ttfb = -1;
            double dnsTime = -1;
            double connectTime = -1;
            double totalTime = -1;
            int responseCode = -1;
            String targetIp = "";
            String errorMsg = "";
            HttpURLConnection connection = null;
            try {
                // A random wl_probe parameter makes each request URL differ. A target that already
                // contains ? gets &wl_probe=N appended, and any other gets ?wl_probe=N.
                String requestUrl = target + (target.contains("?") ? "&" : "?")
                        + "wl_probe=" + random.nextInt(Integer.MAX_VALUE);
                URL url = new URL(requestUrl);
                long dnsStartNanos = System.nanoTime();
                // Resolution is timed on its own. If it fails, the round still goes on with
                // dnsTime -1 and an empty target_ip, and the connection resolves the host itself.
                try {
                    targetIp = InetAddress.getByName(url.getHost()).getHostAddress();
                    dnsTime = elapsedMs(dnsStartNanos, System.nanoTime());
                } catch (Exception ignored) {
                    dnsTime = -1;
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TTFB_TEST_TIMEOUT_MS);
                connection.setReadTimeout(TTFB_TEST_TIMEOUT_MS);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Connection", "close");

                // connectTime covers only connect(). ttfb starts where that ends and stops when
                // getResponseCode returns, which waits for the response status.
                long connectStart = System.nanoTime();
                connection.connect();
                long connectEnd = System.nanoTime();
                connectTime = elapsedMs(connectStart, connectEnd);

                responseCode = connection.getResponseCode();
                long firstByteTime = System.nanoTime();
                ttfb = elapsedMs(connectEnd, firstByteTime);

                // For codes of 400 and up the body is in the error stream, since getInputStream
                // throws for them. The body is read fully and discarded, so totalTime spans from
                // the DNS start to the last byte.
                InputStream is = responseCode >= 400
                        ? connection.getErrorStream()
                        : connection.getInputStream();
                if (is != null) {
                    byte[] buffer = new byte[4096];
                    while (is.read(buffer) != -1) {
                    }
                    is.close();
                }
                long totalEnd = System.nanoTime();
                totalTime = elapsedMs(dnsStartNanos, totalEnd);
                // getResponseCode gives -1 when the reply is not valid HTTP, which counts as
                // failure here even though timings were taken.
                success = ttfb >= 0 && responseCode > 0;
            } catch (Exception e) {
                success = false;
                // All timings go back to -1, but responseCode and targetIp keep any values set
                // before the exception.
                ttfb = -1;
                dnsTime = -1;
                connectTime = -1;
                totalTime = -1;
                errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Every round adds one entry, failed or not, so each target's array ends with five
            // results.
            results.put(buildResult(target, targetIp, dnsFromIp, responseCode, round, success, ttfb, dnsTime, connectTime, totalTime, errorMsg, startTime));
        }
        BigDataTrack.logGameLoginEvent(results.toString(), 993, "");
    }

    /**
     * round becomes 1-based, timings become one-decimal strings, and null strings become empty, so
     * every field is present. A JSON error leaves the object partly filled rather than failing the
     * round.
     */
    private static JSONObject buildResult(String target, String targetIp, String dnsIp, int responseCode, int round,
                                              boolean success, double ttfb, double dnsTime,
                                              double connectTime, double totalTime, String errorMsg, long startTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("target_domain", target);
            object.put("target_ip", targetIp == null ? "" : targetIp);
            object.put("dns_ip", dnsIp == null ? "" : dnsIp);
            object.put("response_code", responseCode);
            object.put("round", round + 1);
            object.put("rounds", TTFB_TEST_ROUNDS);
            object.put("success", success ? 1 : 0);
            object.put("ttfb", fmt(ttfb));
            object.put("dns_time", fmt(dnsTime));
            object.put("connect_time", fmt(connectTime));
            object.put("total_time", fmt(totalTime));
            object.put("error_msg", errorMsg != null ? errorMsg : "");
            object.put("start_time", startTime);
        } catch (Exception ignored) {
        }
        return object;
    }

    private static String fmt(double value) {
        // Locale.US keeps a dot as the decimal mark on any device. For example, -1 becomes "-1.0"
        // and 2.46 becomes "2.5".
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Converts a nanosecond gap to milliseconds, so 2,500,000 ns gives 2.5. A non-positive stamp
     * or an end before the start gives the -1 used for unmeasured values.
     */
    private static double elapsedMs(long start, long end) {
        if (start <= 0 || end <= 0 || end < start) {
            return -1;
        }
        return (end - start) / 1000000.0;
    }
}
