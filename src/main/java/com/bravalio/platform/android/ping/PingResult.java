package com.bravalio.platform.android.ping;

/**
 * The outcome of one {@link Ping}: the address reached, the share of lost probes (percent) and
 * the mean delay of the answered ones (ms).
 */
public class PingResult {

    private final String targetIp;
    private final float lossRate;
    private final float averageDelay;

    public PingResult(String targetIp, float lossRate, float averageDelay) {
        this.targetIp = targetIp;
        this.lossRate = lossRate;
        this.averageDelay = averageDelay;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public float getLossRate() {
        return lossRate;
    }

    public float getAverageDelay() {
        return averageDelay;
    }
}
