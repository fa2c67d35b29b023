package com.bravalio.platform.android.apm.save;

import com.bravalio.platform.android.apm.ApmConfig;
import com.bravalio.platform.android.apm.network.NetworkInterface;

/**
 * Hands a packaged scene to the SDK, which sends it to the pub/sub topic.
 */
public class UploadHandler {
    private final NetworkInterface networkInterface;

    public UploadHandler(ApmConfig apmConfig, SaveThread saveThread, NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public void uploadToPubSub(String data, int seq) {
        networkInterface.upload(data, seq);
    }
}
