/*
 * Sends signed JSON POST requests to the platform server and, when a request fails without a
 * usable response, retries it on other platform domains or on an IP resolved over DNS-over-HTTPS.
 * The public makeRequest overloads feed a private chain: makeRequest records each URL it tries,
 * makeRequestWithException does one HTTP exchange, and checkAndRetry picks the next URL or ends
 * the chain with a negative error code. Failures on the init endpoint are gathered as diagnostics
 * in the shared errorLogs array, guarded by the class lock, and are sent in one report once
 * retrying gives up. The file also probes network type and DNS servers, and runs ping, CDN
 * download and speed checks on background threads.
 */
package com.bravalio.platform.android.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.log.SDKErrorData;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.log.SdkReport;
import com.bravalio.platform.android.login.model.XinydUserSession;
import com.bravalio.platform.android.ping.Ping;
import com.bravalio.platform.android.ping.PingResult;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares the error log buffer, the speed-test results and the
 * busy flag for speed tests.
 */
public class XinydNetwork {

    /**
     * Diagnostics for failed init requests; written by logNetworkErrorLog and the init ping
     * thread, and swapped for an empty array by reportNetworkErrorLog, always while holding the
     * XinydNetwork class lock.
     */
    private static JSONArray errorLogs = new JSONArray();
    /**
     * Filled by each DownloadFromCDNTask run in repeat mode and handed to the speed-test listener,
     * then reset to a new array when the batch finishes.
     */
    private static JSONArray testSpeedResult = new JSONArray();
    /**
     * Set while a testSpeedFromUrls batch is running, so a second call made before it ends returns
     * at once.
     */
    private static boolean isTesting = false;



    /**
     * Asks the server whether timed-out requests may be retried, on a new thread, and stores the
     * answer in Constant.networkRetry. If the response carries no "data" object the flag keeps its
     * current value, and if the field is missing it becomes true.
     */
    public static void phpServerCanRetry(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // This endpoint is one of the two that checkAndRetry never switches domains for,
                // so a failure here ends after the first URL.
                makeRequest(params, "apis/sdk/need_timeout_retry", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, JSONObject data) {
                        // An errorCode of 0 can only come from a parsed response that had an
                        // error_code field, so data is not null on this branch.
                        if (errorCode == 0){
                            try {
                                JSONObject result = data.optJSONObject("data");
                                if (result != null){
                                    Constant.networkRetry = result.optBoolean("need_time_out_retry", true);
                                }
                            }catch (Exception e){
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Entry point for callers: starts with no X-Sdk-Error header, so the first attempt goes to the
     * current global platform URL with an empty set of tried URLs.
     */
    public static void makeRequest(final Map<String, String> params, 
                                final String mid, 
                                final XinydInterface.onRequestListener listener) {
        
        makeRequest(params, mid, "", listener);
    }

    private static void makeRequest(final Map<String, String> params, 
                             final String mid, 
                             final String errorCode, 
                             final XinydInterface.onRequestListener listener) {

        makeRequest(params, mid, errorCode, Constant.platformURL, new HashSet<String>(), listener);
    }

    /**
     * One attempt in the retry chain. triedUrls is shared by every attempt of the same logical
     * request, so a URL is never tried twice. A response whose data is not null is passed straight
     * to the caller, even when its error_code is not 0. Only failures with null data lead to
     * retries.
     */
    private static void makeRequest(final Map<String, String> params,
                                    final String mid,
                                    final String errorCode,
                                    final String platformURL,
                                    final Set<String> triedUrls,
                                    final XinydInterface.onRequestListener listener) {
        
        // With no listener the request is not sent at all, because nobody could receive the
        // result.
        if (listener == null) {
            return;
        }

        // Fails fast with -10000 when either the base URL or the endpoint path is empty, since URL
        // + mid could not form a valid address.
        if (TextUtils.isEmpty(platformURL) || TextUtils.isEmpty(mid)) {
            SDKLog.writeTOFile("域名或接口路径为空, platformURL: " + platformURL + ", mid: " + mid, mid, SDKLog.Level.ERROR);
            logNetworkErrorLog(platformURL, -10000, "域名或接口路径为空", mid);
            listener.onResult(-10000, "-10000_Empty domain or API path", null);
            return;
        }

        // The URL is recorded before the request, so checkAndRetry sees it as tried even if the
        // request throws.
        triedUrls.add(platformURL);
        makeRequestWithException(params, mid, errorCode, platformURL, new XinydInterface.onRequestListener() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject data) {
                // Only the error_code branch of makeRequestWithException passes a JSON object, so
                // non-null data means the server answered in the expected format.
                if (data != null) {
                    listener.onResult(errorCode, errorMsg, data);
                } else {
                    SDKLog.writeTOFile("请求失败 errorCode: " + errorCode + ", url: " + platformURL + ", mid: " + mid, mid,
                            SDKLog.Level.ERROR);

                    // For init failures, diagnostics are gathered first: a 3-packet ping and the
                    // device DNS server are added to errorLogs. Then checkAndRetry runs with
                    // reportLog set, on this extra thread, because the ping blocks.
                    if (mid.contains("apis/sdk/init")) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Ping ping = new Ping();
                                    PingResult result = ping.ping(platformURL, 3);
                                    JSONObject object = new JSONObject();
                                    object.put("target_domain", platformURL);
                                    object.put("dns_ip", getDnsFromIp());
                                    if (result != null){
                                        object.put("target_ip", String.valueOf(result.getTargetIp()));
                                        object.put("loss_rate", String.valueOf(result.getLossRate()));
                                        object.put("delay", String.valueOf(result.getAverageDelay()));
                                    }
                                    // errorLogs is shared with logNetworkErrorLog and
                                    // reportNetworkErrorLog, so each put happens under the same
                                    // class lock that they use.
                                    synchronized (XinydNetwork.class) {
                                        errorLogs.put(object);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                                // Runs after the ping whether or not it succeeded, so a
                                // diagnostics failure never stops the retry.
                                checkAndRetry(errorCode, errorMsg, params, mid, platformURL, triedUrls, true
                                        , listener);
                            }
                        });
                        thread.start();
                    } else {
                        // Other endpoints retry at once on the calling thread and never send the
                        // collected error report.
                        checkAndRetry(errorCode, errorMsg, params, mid, platformURL, triedUrls, false
                                , listener);
                    }
                }
            }
        });
    }

    /**
     * Decides what follows a failed attempt. It ends the chain with the original error when there
     * is no network, when retry is off, when the server marked the request as processed, or for
     * the two endpoints that are never retried. Otherwise it tries index 1 of the platform's URL
     * list, then a one-time DNS-over-HTTPS IP fallback, then gives up with -9991.
     */
    private static void checkAndRetry(int errorCode, String errorMsg, Map<String, String> params, String mid, String platformURL, Set<String> triedUrls,
                               boolean reportLog,
                               XinydInterface.onRequestListener listener) {
        // Without a network every domain would fail, so the chain stops with -9992 instead of
        // walking the whole URL list.
        if (getNetworkStatus().equals("no_network")) {
            if (listener != null) {
                listener.onResult(-9992, "-9992_" + XinydUtils.getMessage("sdk_no_network_connection"), null);
            }
            return;
        }
        // When Constant.networkRetry is false, for example after phpServerCanRetry reads false,
        // the first failure is final and its code and message go to the caller unchanged.
        if (!Constant.networkRetry){
            if (reportLog){
                reportNetworkErrorLog();
            }
            if (listener != null){
                listener.onResult(errorCode, errorMsg, null);
            }
            return;
        }
        // Plain messages shaped "code_status" are split on "_". For example "409_Processed" gives
        // two parts with status "Processed", and the chain stops because the server already
        // handled the request. A message with any other number of underscores gives an empty
        // status and goes on to retry.
        if (!isJson(errorMsg)) {
            String[] parts = errorMsg != null ? errorMsg.split("_") : new String[0];
            String status = parts.length == 2 ? parts[1] : "";
            if ("Processed".equals(status)) {
                if (listener != null) {
                    listener.onResult(errorCode, errorMsg, null);
                }
                return;
            }
        }


        if ("apis/sdk/send_pub_msg".equals(mid) || "apis/sdk/need_timeout_retry".equals(mid)) {
            if (listener != null) {
                listener.onResult(errorCode, errorMsg, null);
            }
            return;
        }
        try {

            String nextUrl = null;
            // The domain list is chosen by Constant.platformName from XinydConfig.platformMap, and
            // a missing or empty list ends the chain with -9991.
            ArrayList<String> URLList = XinydConfig.platformMap.get(Constant.platformName);

            if (URLList == null || URLList.size() == 0) {
                SDKLog.writeTOFile("找不到域名列表, platformName: " + Constant.platformName + ", mid: " + mid, mid, SDKLog.Level.ERROR);
                if (reportLog) {
                    reportNetworkErrorLog();
                }
                if (listener != null) {
                    listener.onResult(-9991, "-9991_Domain list not found", null);
                }
                return;
            }

            // Only the second entry of the list is a retry candidate. Once it has been tried,
            // later failures skip to the DNS fallback checks below.
            if (URLList.size() > 1) {
                nextUrl = URLList.get(1);
            }

            // Moves the global URL toward the candidate when its rank allows, and retries with the
            // failed code as String, which makeRequestWithException sends as the X-Sdk-Error
            // header.
            if (!TextUtils.isEmpty(nextUrl) && !triedUrls.contains(nextUrl)) {
                advanceGlobalPlatformURL(nextUrl);
                makeRequest(params, mid, String.valueOf(errorCode), nextUrl, triedUrls, listener);
                return;
            }

            // Becomes true as soon as any tried URL lacks "mhome", such as the raw-IP URL built
            // below. The DNS fallback therefore runs only while every tried URL contains "mhome",
            // which limits it to one use per chain.
            boolean hasUntriedHttpDomain = false;
            for (String url : triedUrls) {
                if (url != null && !url.contains("mhome")) {
                    hasUntriedHttpDomain = true;
                    break;
                }
            }

            if (!hasUntriedHttpDomain) {
                String dns = getGoogleDNS();
                if (!TextUtils.isEmpty(dns)) {
                    String dnsUrl = "http://" + dns + "/";
                    advanceGlobalPlatformURL(dnsUrl);
                    makeRequest(params, mid, String.valueOf(errorCode), dnsUrl, triedUrls, listener);
                    return;
                }
                SDKLog.writeTOFile("Google DNS 获取失败, url: " + platformURL + ", mid: " + mid, mid, SDKLog.Level.ERROR);
                if (reportLog) {
                    reportNetworkErrorLog();
                }
                if (listener != null) {
                    listener.onResult(-9997, "-9997_Google DNS retrieval failed", null);
                }
                return;
            }

            // Reached after an IP-based URL has already been tried and failed, so no other
            // candidate is left.
            SDKLog.writeTOFile("已无域名可换 (IP直连失败), url: " + platformURL + ", mid: " + mid, mid, SDKLog.Level.ERROR);
            if (reportLog){
                reportNetworkErrorLog();
            }
            if (listener != null){
                listener.onResult(-9991, "-9991_" + XinydUtils.getMessage("sdk_network_connection_failed"), null);
            }
        } catch (Exception e) {
            SDKLog.writeTOFile("域名切换未知错误, mid: " + mid + ", " + e.getMessage(), mid, SDKLog.Level.ERROR);
            if (listener != null){
                listener.onResult(-9990, "-9990_" + XinydUtils.getMessage("sdk_unknown_error"), null);
            }
        }
    }

    /**
     * Ranks a URL for advanceGlobalPlatformURL: an empty URL gives -1, a URL without "mhome" gives
     * 2, one containing "mhomeorig" gives 1, and any other "mhome" URL gives 0.
     */
    private static int rungForURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (!url.contains("mhome")) {
            return 2;
        }
        if (url.contains("mhomeorig")) {
            return 1;
        }
        return 0;
    }

    /**
     * Replaces Constant.platformURL only with a URL of equal or higher rank, so a fallback never
     * moves later requests back to a lower-ranked domain. For example, a current "mhome" URL (rank
     * 0) is replaced by a "mhomeorig" URL (rank 1), but not the other way round. The class lock
     * keeps concurrent chains from interleaving the compare and the write.
     */
    private static void advanceGlobalPlatformURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        synchronized (XinydNetwork.class) {
            if (rungForURL(url) >= rungForURL(Constant.platformURL)) {
                Constant.platformURL = url;
            }
        }
    }

    /**
     * Does one POST of the signed payload to url + mid with 10-second connect and read timeouts.
     * It reports exactly one outcome to the listener: the parsed JSON when it has an error_code
     * field, or a negative SDK code or the HTTP status with null data. It also logs init failures
     * into errorLogs and stores session cookies sent back by the server.
     */
    private static void makeRequestWithException(Map<String, String> map, final String mid, final String errorCode, final String url, final XinydInterface.onRequestListener listener) {

        // Checked again here because retries can run after the network has dropped.
        if (getNetworkStatus().equals("no_network")) {
            SDKLog.writeTOFile("无网络连接, mid: " + mid, mid, SDKLog.Level.ERROR);
            logNetworkErrorLog(url, -9992, "无网络连接", mid);
            if (listener != null) {
                listener.onResult(-9992, "-9992_" + XinydUtils.getMessage("sdk_no_network_connection"), null);
            }
            return;
        }
        
        JSONObject payload;
        try {
            // Adds the default fields to the caller's map itself, so the caller's map holds them
            // after the call.
            payload = addParamToPayload(map);
        } catch (Exception e) {
            SDKLog.writeTOFile("请求参数序列化异常, mid: " + mid + ", " + e.getMessage(), mid, SDKLog.Level.ERROR);
            logNetworkErrorLog(url, -9993, "请求参数序列化异常: " + e.getMessage(), mid);
            if (listener != null) {
                listener.onResult(-9993, "-9993_Serialization failed for request parameters", null);
            }
            return;
        }

        // A fresh CookieManager is installed as the process-wide default on each request.
        CookieManager handler = new CookieManager();
        CookieHandler.setDefault(handler);

        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        InputStream in = null;

        try {
            URL newUrl = new URL(url + mid);
            urlConnection = (HttpURLConnection) newUrl.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The device ID travels both as this header and as the device_id payload field.
            urlConnection.setRequestProperty("xyd-device-id", Constant.deviceID);

            // Empty on the first attempt. On retries it carries the previous failure's code, for
            // example "-9995" after a timeout.
            if (!TextUtils.isEmpty(errorCode)) {
                urlConnection.setRequestProperty("X-Sdk-Error", errorCode);
            }

            String sid = "";
            String token = "";
            String uid = "";
            String uname = "";
            if (Constant.currentUser != null){
                XinydUserSession userSession = Constant.currentUser.getUserSession();
                // The session cookie is sent only when all four session values are set. If any is
                // empty, the Cookie header is set to an empty string.
                if (!TextUtils.isEmpty(userSession.getSID()) && !TextUtils.isEmpty(userSession.getToken()) &&
                        !TextUtils.isEmpty(userSession.getUID()) && !TextUtils.isEmpty(userSession.getUNAME())){
                    sid = userSession.getSID();
                    token = userSession.getToken();
                    uid = userSession.getUID();
                    uname = userSession.getUNAME();
                }
            }

            String finalStr = "";
            if (!TextUtils.isEmpty(sid)) {
                finalStr = "QQWSID=" + sid + ";QQWTOKEN=" + token + ";QQWUID=" + uid + ";QQWUNAME=" + uname;
            }

            urlConnection.setRequestProperty("Cookie", finalStr);

            urlConnection.connect();
            out = new BufferedOutputStream(urlConnection.getOutputStream());

            String str = String.valueOf(payload);
            XinydUtils.logD(newUrl.toString() + " : " + str);

            byte[] bytes = str.getBytes("UTF-8");
            out.write(bytes);
            out.flush();
            out.close();
            out = null;

            // Reading the header fields finishes the exchange, so the response status is known
            // before getResponseCode is called below.
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    try {
                        // Each Set-Cookie value may hold several cookies. Expired ones are
                        // skipped, and a header that cannot be parsed is ignored so it cannot fail
                        // the request.
                        for (HttpCookie cook : HttpCookie.parse(value)) {
                            if (!cook.hasExpired()) {
                                setCookie(cook.toString());
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            String result = "";
            int responseCode = urlConnection.getResponseCode();
            // Any status outside 200–299 is reported with the HTTP status itself as errorCode and
            // null data, which sends the request into checkAndRetry. The error body, when there is
            // one, is only logged.
            if (responseCode / 100 != 2) {
                InputStream errorStream = urlConnection.getErrorStream();
                if (errorStream != null) {
                    result = readInputStream(errorStream);
                }
                SDKLog.writeTOFile(url + mid + ": HTTP错误码 " + getHttpResponseCode(responseCode, urlConnection, "HTTP error") + ", body: "
                        + result, mid, SDKLog.Level.ERROR);
                logNetworkErrorLog(url, responseCode, "HTTP错误码: " + getHttpResponseCode(responseCode, urlConnection, "HTTP error") + ", body: " + result, mid);
                if (listener != null) {
                    listener.onResult(responseCode, getHttpResponseCode(responseCode, urlConnection, "HTTP error"), null);
                }
                return;
            }

            in = urlConnection.getInputStream();
            result = readInputStream(in);
            // A 2xx status with an empty body is treated like an unknown failure and uses the same
            // -9998 code.
            if (TextUtils.isEmpty(result)) {
                SDKLog.writeTOFile(url + mid + ": 响应体为空", mid, SDKLog.Level.ERROR);
                logNetworkErrorLog(url, -9998, "响应体为空", mid);
                if (listener != null) {
                    listener.onResult(-9998, getHttpResponseCode(-9998, urlConnection, "Empty response body"), null);
                }
                return;
            }

            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                SDKLog.writeTOFile(url + mid + ": 字符串转 JSON 失败, body: " + result, mid, SDKLog.Level.ERROR);
                logNetworkErrorLog(url, -9994, "字符串转 JSON 失败, body: " + result, mid);
                if (listener != null) {
                    listener.onResult(-9994, getHttpResponseCode(-9994, urlConnection, XinydUtils.getMessage("sdk_server_data_error")), null);
                }
                return;
            }

            // Only this branch passes a non-null JSON object, and it passes the server's
            // error_code and error_msg unchanged. An error_code that is not a number becomes -1.
            if (resultJson.has("error_code")) {
                int code = resultJson.optInt("error_code", -1);
                String msg = resultJson.optString("error_msg", "");

                if (listener != null) {
                    listener.onResult(code, msg, resultJson);
                }

                XinydUtils.logD("response result-> : " + url + mid + " : " + resultJson.toString());
            } else {
                SDKLog.writeTOFile(url + mid + ": 返回格式不标准，无 error_code, body: " + result, mid, SDKLog.Level.ERROR);
                logNetworkErrorLog(url, -9996, "返回格式不标准，无 error_code, body: " + result, mid);
                if (listener != null) {
                    listener.onResult(-9996, getHttpResponseCode(-9996, urlConnection, XinydUtils.getMessage("sdk_server_data_error")), null);
                }
            }

        } catch (SSLHandshakeException e) {
            SDKLog.writeTOFileLog(url + mid + ": SSL证书验证失败, " + getExceptionAllInfo(e), mid);
            logNetworkErrorLog(url, -9999, "SSL证书验证失败: " + e.getMessage(), mid);
            if (listener != null) {
                listener.onResult(-9999, getHttpResponseCode(-9999, urlConnection, XinydUtils.getMessage("sdk_network_security_verification_failed")), null);
            }
        } catch (SocketTimeoutException e) {
            SDKLog.writeTOFileLog(url + mid + ": 请求超时, " + getExceptionAllInfo(e), mid);
            logNetworkErrorLog(url, -9995, "请求超时: " + e.getMessage(), mid);
            if (listener != null) {
                listener.onResult(-9995, getHttpResponseCode(-9995, urlConnection, XinydUtils.getMessage("sdk_request_timeout")), null);
            }
        } catch (Exception e) {
            SDKLog.writeTOFileLog(url + mid + ": 其他异常, " + getExceptionAllInfo(e), mid);
            logNetworkErrorLog(url, -9998, "其他异常: " + e.getMessage(), mid);
            if (listener != null) {
                listener.onResult(-9998, getHttpResponseCode(-9998, urlConnection, "Unknown exception"), null);
            }
        } finally {
            // out is set to null after a successful write, so it is closed here only when an
            // exception interrupted the write.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fills in the common request fields the caller did not set, adds os_type, a microsecond
     * timestamp and a key derived from it, then signs. The signature is the MD5 of "k1=v1&k2=v2…"
     * over the keys in sorted order, URL-encoded and then decoded, with null or empty values as
     * "". For example {b:"2", a:"1"} signs "a=1&b=2". The returned JSON holds every field plus
     * "sign".
     */
    private static JSONObject addParamToPayload(Map<String, String> map) {

        if (!map.containsKey("device_id")) {
            map.put("device_id", Constant.deviceID);
        }

        if (!map.containsKey("game_id")) {
            map.put("game_id", String.valueOf(Constant.gameID));
        }

        if (!map.containsKey("lang")) {
            map.put("lang", Constant.language);
        }

        if (!map.containsKey("sdk_version")) {
            map.put("sdk_version", "2.261104.1");
        }

        // Optional fields are added only when their Constant value is not empty, so they are left
        // out of both the payload and the signature otherwise.
        if (!map.containsKey("app_version")) {
            if (!TextUtils.isEmpty(Constant.appVersion)) {
                map.put("app_version", Constant.appVersion);
            }
        }

        if (!map.containsKey("attribute_lang")) {
            if (!TextUtils.isEmpty(Constant.attributeLang)) {
                map.put("attribute_lang", Constant.attributeLang);
            }
        }

        if (!map.containsKey("package_name")) {
            if (!TextUtils.isEmpty(Constant.packageName)) {
                map.put("package_name", Constant.packageName);
            }
        }

        if (!map.containsKey("player_id")) {
            if (!TextUtils.isEmpty(Constant.currentPlayerID)) {
                map.put("player_id", Constant.currentPlayerID);
            }
        }

        if (!map.containsKey("system_lang")) {
            map.put("system_lang", Locale.getDefault().toString());
        }

        if (!map.containsKey("uid")) {
            if (Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.getUserID())) {
                map.put("uid", Constant.currentUser.getUserID());
            }
        }

        // os_type is always overwritten, even when the caller supplied it.
        map.put("os_type", "android");
        
        // rtime and rkey are computed from the same timestamp string, so the server can rebuild
        // the key from rtime.
        String microtime = getmicTime();
        String clienttime = microtime;
        String key = XinydEncrypt.getHttpRKey(microtime);
        map.put("rtime", clienttime);
        map.put("rkey", key);


        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Set<String> set = map.keySet();

        Object[] objs = set.toArray();
        Arrays.sort(objs);
        for (Object e : objs) {
            String d = map.get(e);
            if (TextUtils.isEmpty(d)) {
                d = "";
            }
            pairs.add(new BasicNameValuePair(String.valueOf(e), d));
        }

        // The sign field is added after this string is built, so the signature never covers
        // itself.
        String mid = URLDecoder.decode(URLEncodedUtils.format(pairs, "utf-8"));
        String mdValue = XinydUtils.md5(mid);

        JSONObject params = new JSONObject();

        try {

            // The map's own iteration order is used here; the order of JSON keys has no effect
            // because the signature was already computed over sorted keys.
            set = map.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String temp = it.next();
                String value = map.get(temp);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                params.put(temp, value);
            }
            params.put("sign", mdValue);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return params;

    }

    /**
     * Builds a microsecond timestamp from wall-clock milliseconds times 1000, plus the
     * sub-millisecond part of nanoTime. For example, 1000 ms with nanoTime 123456789 gives 1000000
     * + (456789 / 1000) = 1000456.
     */
    public static String getmicTime() {
        long cutime = System.currentTimeMillis() * 1000;
        long nanoTime = System.nanoTime();
        return String.valueOf(cutime + (nanoTime - (nanoTime / 1000000) * 1000000) / 1000);
    }

    /**
     * Reads the whole stream as text, line by line, and closes it. Line breaks are dropped, so a
     * multi-line body comes back joined into one line. A null stream gives "".
     */
    public static String readInputStream(InputStream inStream) throws IOException {
        if (inStream == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                inStream), 1024);
        String line = "";

        while ((line = in.readLine()) != null) {
            buffer.append(line);

        }

        inStream.close();
        return buffer.toString();
    }

    /**
     * Copies one server cookie into the current user's session, taking the value as everything
     * after the first "=". For example "QQWSID=abc" sets SID to "abc". Nothing is stored when no
     * user is logged in, and cookies whose text contains none of the four names are ignored.
     */
    private static void setCookie(String cook) {

        if (Constant.currentUser == null){
            return;
        }
        XinydUserSession userSession = Constant.currentUser.getUserSession();
        if (cook.contains("QQWSID")) {
            String SID = cook.substring(cook.indexOf("=") + 1);
            userSession.setSID(SID);
        } else if (cook.contains("QQWUID")) {
            String UID = cook.substring(cook.indexOf("=") + 1);
            userSession.setUID(UID);
        } else if (cook.contains("QQWUNAME")) {
            String UNAME = cook.substring(cook.indexOf("=") + 1);
            userSession.setUNAME(UNAME);
        } else if (cook.contains("QQWTOKEN")) {
            String TOKEN = cook.substring(cook.indexOf("=") + 1);
            userSession.setTOKEN(TOKEN);
        }

    }

    /**
     * Resolves the host of the last URL in the platform list through DNS-over-HTTPS, first by name
     * and then at the service's IP address in case name lookup itself fails. Any failure gives "",
     * which checkAndRetry treats as the end of the chain.
     */
    private static String getGoogleDNS() {
        String platformHost;
        try {
            platformHost = new URL(XinydConfig.platformMap.get(Constant.platformName).get(XinydConfig.platformMap.get(Constant.platformName).size() - 1)).getHost();
        } catch (Exception e) {
            return "";
        }
        // Resolve the host through Google's DNS-over-HTTPS API
        String result = queryIPFromGoogleDNS("https://dns.google/resolve", platformHost);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // In case dns.google doesn't work, try use the Google IP :)
        return queryIPFromGoogleDNS("https://8.8.8.8/resolve", platformHost);
    }

    /**
     * Queries the DNS JSON API for A records with a 1-second connect timeout. Among the Answer
     * entries, only type 1 records are kept and the last one wins. A response without Answer, or
     * any exception, gives "".
     */
    private static String queryIPFromGoogleDNS(String dnsUrl, String platformHost) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(dnsUrl + "?name=" + platformHost + "&type=A");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(1000); // Fast and low timeout :)
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            String result = readInputStream(urlConnection.getInputStream());
            JSONObject resultObject = new JSONObject(result);
            JSONArray answers = resultObject.optJSONArray("Answer");
            if (answers == null) {
                return "";
            }

            // The last A record wins
            String ip = "";
            for (int i = 0; i < answers.length(); i++) {
                JSONObject item = answers.getJSONObject(i);
                if (item.optInt("type") == 1) {
                    ip = item.optString("data", "");
                }
            }
            return ip;
        } catch (Exception e) {
            return "";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static void logNetworkErrorLog(String url, int errorCode, String errorMsg, String mid) {
        if (mid.contains("apis/sdk/init")) {
            String targetIP = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("target_domain", url);
                jsonObject.put("response_code", errorCode);
                jsonObject.put("response_body", errorMsg);
                jsonObject.put("dns_ip", getDnsFromIp());
                
                if (!TextUtils.isEmpty(url)) {
                    String domain = "";
                    
                    if (url.contains("https://")) {
                        int start = 8;
                        int end = url.length() - 1;
                        domain = url.substring(start, end);
                    } else if (url.contains("http://")) {
                        int start = 7;
                        int end = url.length() - 1;
                        domain = url.substring(start, end);
                    }
                    
                    targetIP = Ping.getTargetIP(domain);
                    if (TextUtils.isEmpty(targetIP)) {
                        jsonObject.put("target_ip", domain);
                    } else {
                        jsonObject.put("target_ip", targetIP);
                    }
                } else {
                    jsonObject.put("target_ip", "");
                }
                synchronized (XinydNetwork.class) {
                    errorLogs.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends all collected init diagnostics as one "web_connect" report and empties the buffer. The
     * swap happens under the class lock, so entries added at the same time go into the new array
     * and are kept for the next report.
     */
    private static void reportNetworkErrorLog() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "web_connect");
        params.put("device_id", Constant.deviceID);
        params.put("game_id", String.valueOf(Constant.gameID));
        params.put("sdk_version", "2.261104.1");
        params.put("package_name", Constant.packageName);

        try {
            JSONObject jsonObject = new JSONObject();
            String logs;
            synchronized (XinydNetwork.class) {
                logs = errorLogs.toString();
                errorLogs = new JSONArray();
            }
            jsonObject.put("message", logs);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            params.put("data", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SdkReport.receiveSdkErrorInfo(params);
    }

    /**
     * Returns the first DNS server found, from system properties first and otherwise from
     * ConnectivityManager for the active network type. Both helpers return an empty array instead
     * of null, so the result is "" when neither finds one.
     */
    public static String getDnsFromIp(){
        String[] result = getDnsFromCmd();
        if (result == null || result.length == 0){
            result = getDnsFromConnectionManager(Constant.activity);
        }
        if (result.length > 0){
            return result[0];
        }
        return "";
    }


    private static String[] getDnsFromCmd() {
        Process process = null;
        List<String> dnses = new ArrayList<>();
        try {
            process = Runtime.getRuntime().exec("getprop");
            try (InputStream is = process.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int split = line.indexOf("]: [");
                    if (split == -1) {
                        continue;
                    }

                    String property = line.substring(1, split);
                    if (!(property.endsWith(".dns") || property.endsWith(".dns1") || property.endsWith(".dns2")
                            || property.endsWith(".dns3") || property.endsWith(".dns4"))) {
                        continue;
                    }

                    String value = line.substring(split + 4, line.length() - 1);
                    try {
                        String ip = InetAddress.getByName(value).getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            dnses.add(ip);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dnses.toArray(new String[0]);
    }

    /**
     * Collects the DNS servers of every network whose type matches the active network's type. This
     * returns an empty array when there is no context, no ConnectivityManager or no active
     * network.
     */
    private static String[] getDnsFromConnectionManager(Context context) {
        if (context == null) {
            return new String[0];
        }

        LinkedList<String> dnses = new LinkedList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return new String[0];
        }

        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo == null) {
            return new String[0];
        }

        Network[] allNetworks = cm.getAllNetworks();
        for (Network network : allNetworks) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info == null) {
                continue;
            }
            if (info.getType() == activeInfo.getType()) {
                for (InetAddress address : cm.getLinkProperties(network).getDnsServers()) {
                    dnses.add(address.getHostAddress());
                }
            }
        }
        return dnses.isEmpty() ? new String[0] : dnses.toArray(new String[dnses.size()]);
    }

    /**
     * Formats an error as "code_message". When the connection can still report a status, that
     * status replaces the given code, and a non-empty X-Backend-Status header replaces the
     * message. For example, a -9998 failure on a connection that answered 503 with no header gives
     * "503_Unknown exception". If getResponseCode throws, the given code and message are kept.
     */
    private static String getHttpResponseCode(int errorCode, HttpURLConnection connection, String defaultStr){
        if (connection != null){
            try {
                errorCode = connection.getResponseCode();
                String errorMsg = connection.getHeaderField("X-Backend-Status");
                if (!TextUtils.isEmpty(errorMsg)){
                    defaultStr = errorMsg;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return errorCode + "_" + defaultStr;
    }


    /**
     * Renders the full stack trace as a string, so the log file gets the whole trace rather than
     * just the message.
     */
    public static String getExceptionAllInfo(Exception ex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream pwerr = new PrintStream(baos);
        ex.printStackTrace(pwerr);
        String error = new String(baos.toByteArray());
        pwerr.close();
        try {
            baos.close();
        } catch (Exception ignored) {
        }
        return error;
    }

    public static String getExceptionName(Exception ex) {
        return ex.getClass().getName();
    }


    /**
     * True only when the text parses as a JSON object; checkAndRetry uses this to skip the
     * "code_status" split for JSON error messages.
     */
    public static boolean isJson(String str) {
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static void reportMessageToBackupPlatform(final String msg, final String domain, boolean enable){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (domain != null) {
                        URL url = null;
                        try {
                            url = new URL(domain);
                        } catch (MalformedURLException e) {
                            try {
                                url = new URL("http://" + domain);
                            } catch (MalformedURLException ex) {
                                ex.printStackTrace();
                            }
                        }

                        jsonObject.put("target_domain", domain);
                        if (url != null){
                            jsonObject.put("target_ip", Ping.getTargetIP(url.getHost()));
                        }
                    }

                    jsonObject.put("message", msg != null? msg : "");
                    if (!TextUtils.isEmpty(domain)) {
                        jsonObject.put("dns_ip", getDnsFromIp());
                    }

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    Map<String, String> params = new HashMap<>();
                    params.put("type", "game_connect");
                    params.put("device_id", Constant.deviceID);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("data", String.valueOf(jsonArray));
                    SdkReport.receiveSdkErrorInfo(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void reportMessageToBackupPlatform(final String msg, boolean enable){
        reportMessageToBackupPlatform(msg, null, enable);
    }

    public static void reportMessageToBackupPlatform(final String msg){
        reportMessageToBackupPlatform(msg, true);
    }

    /**
     * Fetches recommended cdn, http and tcp routes on a new thread. Missing fields arrive as "",
     * and a missing data object or a non-zero code goes to onFailed.
     */
    public static void recommendRoutine(final XinydInterface.onRecommendRoutineListener listener){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                makeRequest(params, "apis/sdk_new/account/get_recommended_routine", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, JSONObject data) {
                        if (errorCode == 0){
                            JSONObject result = data.optJSONObject("data");
                            if (result != null){
                                String cdn = result.optString("cdn", "");
                                String http = result.optString("http", "");
                                String tcp = result.optString("tcp", "");
                                listener.onSuccessed(cdn, http, tcp);
                            }else {
                                listener.onFailed("data is null");
                            }
                        }else {
                            listener.onFailed(errorMsg);
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Like recommendRoutine, but succeeds only when a non-empty "cdn" string is present; every
     * other 0-code response reports "cdn is null".
     */
    public static void recommendedCDN(final XinydInterface.onRecommendedCDNListener listener){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                makeRequest(params, "apis/sdk/account/get_recommended_cdn", new XinydInterface.onRequestListener() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, JSONObject data) {
                        if (errorCode == 0) {
                            JSONObject jsonObject = data.optJSONObject("data");
                            if (jsonObject != null){
                                String cdn = jsonObject.optString("cdn", "");
                                if (!TextUtils.isEmpty(cdn)){
                                    listener.onSuccessed(cdn);
                                    return;
                                }
                            }
                            listener.onFailed("cdn is null");
                        }else {
                            listener.onFailed(errorMsg);
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Wraps the message in an SDKErrorData JSON entry and reports it on a new thread under the
     * caller-supplied type. Failures are written to the SDK exception log instead of being thrown.
     */
    public static void reportTPLoginError(final String msg, final String type){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    JSONArray jsonArray = new JSONArray();
                    SDKErrorData sdkErrorData = new SDKErrorData();
                    sdkErrorData.setMessage(msg);
                    jsonArray.put(sdkErrorData.toJson());
                    params.put("type", type);
                    params.put("device_id", Constant.deviceID);
                    params.put("data", String.valueOf(jsonArray));

                    SdkReport.receiveSdkErrorInfo(params);
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }
            }

        };
        thread.start();
    }

    /**
     * 获取网络状态
     * @return "mobile"、"WiFi" 或 "no_network"
     */
    public static String getNetworkStatus(){
        // Without an activity there is no ConnectivityManager to ask, so the device is reported as
        // offline, and requests then fail with -9992.
        if (Constant.activity == null){
            return "no_network";
        }
        ConnectivityManager conn=(ConnectivityManager) Constant.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try{
            // On API 29 and later, any active network with internet capability that is not
            // cellular is reported as "WiFi". Earlier versions use the connected NetworkInfo type
            // the same way.
            if (Build.VERSION.SDK_INT >= 29){
                Network network = conn.getActiveNetwork();
                NetworkCapabilities caps = network != null ? conn.getNetworkCapabilities(network) : null;
                if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return "mobile";
                    } else {
                        return "WiFi";
                    }
                }
            }else {
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "mobile";
                    } else {
                        return "WiFi";
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "no_network";
    }

    /**
     * Holds the "cdn" list from the last autoCheck call until autoCheckCDN runs.
     */
    private static JSONArray cdnArray;
    /**
     * Starts the HTTP, ping and TCP checks from one config object and stores the CDN list for
     * autoCheckCDN. A missing array skips only that check.
     */
    public static void autoCheck(JSONObject jsonObject){
        if (jsonObject != null){
            try {
                autoCheckHttp(jsonObject.optJSONArray("http"));
                autoCheckPing(jsonObject.optJSONArray("ping"));
                cdnArray = jsonObject.optJSONArray("cdn");
                autoCheckTcp(jsonObject.optJSONArray("tcp"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void autoCheckHttp(JSONArray array){
        if (array == null || array.length() == 0){
            return;
        }
        HttpTTFBTester.testHttpTTFB(array);
    }

    public static void autoCheckTcp(JSONArray array){
        if (array == null || array.length() == 0){
            return;
        }
        TCPTester.testTCPConnect(array);
    }

    /**
     * Pings each domain once on a single background thread and logs one event per domain under
     * event number 997. When ping gives no result, the resolved IP, or the domain itself, is
     * logged with error "network_error". A bad entry is skipped without stopping the loop.
     */
    public static void autoCheckPing(JSONArray array){
        if (array == null || array.length() == 0){
            return;
        }

        final JSONArray finalArray = array;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < finalArray.length(); i++) {
                        try {
                            String domain = finalArray.getString(i);
                            if (!TextUtils.isEmpty(domain)){
                                JSONObject result = new JSONObject();
                                result.put("dns_ip", getDnsFromIp());
                                result.put("target_domain", domain);
                                PingResult pingResult = (new Ping()).ping(domain, 1);
                                if (pingResult != null) {
                                    result.put("target_ip", pingResult.getTargetIp());
                                    result.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                                    result.put("delay", pingResult.getAverageDelay());
                                }else {
                                    String targetIp = Ping.getTargetIP(domain);
                                    if (!TextUtils.isEmpty(targetIp)){
                                        domain = targetIp;
                                    }
                                    result.put("target_ip", domain);
                                    result.put("error", "network_error");
                                }
                                XinydUtils.logD("997 pin result: " + result.toString());
                                BigDataTrack.logGameLoginEvent(result.toString(), 997, "");
                            }
                        } catch (Exception e) {
                        }
                    }
                }catch (Exception e){
                    SDKLog.writeExceptionLog(e);
                }
            }
        });
        thread.start();

    }

    /**
     * Queues one download task per CDN URL. With a core size of 0, tasks wait in the 100-slot
     * queue and extra threads start only when it is full. shutdown lets queued tasks finish while
     * refusing new ones.
     */
    public static void autoCheckCDN(){

        if (cdnArray == null || cdnArray.length() == 0){
            return;
        }

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, cdnArray.length(),
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(100));
        for (int i = 0; i < cdnArray.length(); i++){
            try {
                String downloadUrl = cdnArray.getString(i);
                threadPoolExecutor.execute(new DownloadFromCDNTask(downloadUrl));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        threadPoolExecutor.shutdown();
    }

    /**
     * Downloads each URL in turn on a one-thread pool in repeat mode, then reports the collected
     * speeds. A waiting thread checks every 5 seconds whether the pool has finished before it
     * calls onResult and resets the shared results and busy flag. A call made while a batch is
     * running returns without calling the listener.
     */
    public static void testSpeedFromUrls(JSONArray array, final  XinydInterface.onTestCDNSpeedListener listener){
        if (array == null || array.length() == 0){
            if (listener != null){
                listener.onFailed("array is null or empty");
            }
            return;
        }

        if (isTesting){
            return;
        }else {
            isTesting = true;
        }

        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(100));
        for (int i = 0; i < array.length(); i++){
            try {
                String downloadUrl = array.getString(i);
                threadPoolExecutor.execute(new DownloadFromCDNTask(downloadUrl, true));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        threadPoolExecutor.shutdown();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!threadPoolExecutor.isTerminated()) {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {

                    }
                }
                if (listener != null){
                    listener.onResult(testSpeedResult);
                }

                testSpeedResult = new JSONArray();
                isTesting = false;

            }
        });
        thread.start();

    }

    /**
     * Downloads a URL into a local file named by the MD5 of the URL for at most about 5 seconds,
     * then logs the timing as an event. In repeat mode it also adds a speed entry to
     * testSpeedResult.
     */
    public static class DownloadFromCDNTask implements Runnable{
        private String downloadUrl;
        private boolean repeatDownload = false;

        public DownloadFromCDNTask(String downloadUrl, boolean repeatDownload){
            this.downloadUrl = downloadUrl;
            this.repeatDownload = repeatDownload;
        }

        public DownloadFromCDNTask(String downloadUrl){
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            XinydUtils.logD("downloadFileForTestCDN url: " + downloadUrl);
            long startTime, endTime;

            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            startTime = System.currentTimeMillis();

            // 准备下载
            String md5Key = XinydUtils.md5(downloadUrl);
            // Without repeat mode an existing file means the URL was already checked, so the task
            // ends without logging. Repeat mode deletes the file first to measure a fresh
            // download.
            File file = XinydFileUtils.getLocalFile(Constant.activity, null, "", md5Key);
            if (file.exists()) {
                if (!repeatDownload){
                    return;
                }else {
                    file.delete();
                }
            }

            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);

                is = conn.getInputStream();

                os = new FileOutputStream(file);
                // 开始下载，最多 5 秒
                byte[] buffer = new byte[1024];
                int len = -1;
                // The deadline is checked after each read, so reading stops within one buffer of 5
                // seconds after the start, and the chunk read after the deadline is not written.
                while ((len = is.read(buffer)) != -1) {
                    if (System.currentTimeMillis() - startTime > 5 * 1000){
                        break;
                    }else {
                        os.write(buffer, 0, len);
                    }

                }
                endTime = System.currentTimeMillis();
                XinydUtils.logE("file length: " + file.length());

                // 记录时间
                XinydUtils.logE("startTime: " + startTime);
                XinydUtils.logE("endTime: " + endTime);

                long responseTime = endTime - startTime;
                if (repeatDownload){
                    // Speed is whole kilobytes divided by elapsed seconds. For example, 307200
                    // bytes (300 KB) in 1500 ms gives 300 / 1.5 = 200.00 KB/s. Sub-kilobyte
                    // remainders are dropped by the integer division.
                    long fileKb = file.length() / 1024;
                    double fileSize   = fileKb; // in Kilobytes

                    double downloadTime = (endTime - startTime) / 1000.0; // in seconds
                    double speed = (fileSize / downloadTime); // in Kilobytes per second

                    XinydUtils.logE("fileKBLength: " + fileKb);
                    XinydUtils.logE("downloadTime: " + downloadTime);
                    XinydUtils.logE("speed: " + speed);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", downloadUrl);
                    jsonObject.put("speed", String.format("%.2f", speed));
                    testSpeedResult.put(jsonObject);

                }

                // Repeat-mode runs are logged under event number 995 and others under 996, with
                // the measured time and file size.
                uploadCNDMessage(downloadUrl, startTime, responseTime, file.length(),
                        repeatDownload ? 995 : 996);
            } catch (Exception e) {
                e.printStackTrace();

                // A failed download is still logged, with zero time and size, and in repeat mode
                // it gets speed 0 so every URL appears in the results.
                uploadCNDMessage(downloadUrl, startTime, 0, 0,
                        repeatDownload ? 995 : 996);
                if (repeatDownload){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", downloadUrl);
                        jsonObject.put("speed", 0);
                        testSpeedResult.put(jsonObject);
                    }catch (Exception ex){

                    }

                }
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void uploadCNDMessage(String url, long startTime, long responseTime, long contentLength, int logEventNumber){
            try {
                JSONObject result = new JSONObject();

                result.put("dns_ip", getDnsFromIp());
                result.put("target_domain", url);
                result.put("content_length", contentLength);
                result.put("response_time", responseTime);
                result.put("start_time", startTime);
                URL url1 = null;
                try {
                    url1 = new URL(url);
                } catch (MalformedURLException e) {
                    try {
                        url1 = new URL("http://" + url);
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                }

                if (url1 != null){
                    result.put("target_ip", Ping.getTargetIP(url1.getHost()));
                }else {
                    result.put("target_ip", url);
                }
                BigDataTrack.logGameLoginEvent(result.toString(), logEventNumber, "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /* 检测当前是否有可用网络,true表示有网络 */
    public static boolean isNetConnection(Context context){
        // Counts as connected only when the active network reports isConnected and its state is
        // CONNECTED. A null context gives false.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
                    return true;
                }else {
                    return false;
                }
            }
            else{
                return false;
            }
        }
        return false;
    }


}
