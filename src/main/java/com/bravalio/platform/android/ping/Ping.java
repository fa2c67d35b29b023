package com.bravalio.platform.android.ping;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes a host a number of times, by reachability or by a TCP connect to a port, and measures
 * loss and delay. A target may be a host, an address or a whole URL.
 */
public class Ping {

    private static final int TIMEOUT_MS = 1000;

    public PingResult ping(String target, int count) {
        return ping(target, null, count);
    }

    /**
     * null when the host can't be resolved.
     */
    public PingResult ping(String target, String port, int count) {
        String ip = getTargetIP(target);
        if (TextUtils.isEmpty(ip) || count <= 0) {
            return null;
        }
        int answered = 0;
        long totalDelay = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            if (probe(ip, port)) {
                answered++;
                totalDelay += (System.nanoTime() - start) / 1000000;
            }
        }
        float lossRate = (count - answered) * 100f / count;
        float averageDelay = answered == 0 ? 0 : (float) totalDelay / answered;
        return new PingResult(ip, lossRate, averageDelay);
    }

    private static boolean probe(String ip, String port) {
        try {
            if (TextUtils.isEmpty(port)) {
                return InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), TIMEOUT_MS);
                return true;
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The address a host (or the host of a URL) resolves to; null when it doesn't.
     */
    public static String getTargetIP(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (host.contains("://")) {
            host = Uri.parse(host).getHost();
        } else if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
