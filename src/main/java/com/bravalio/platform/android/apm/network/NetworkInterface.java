package com.bravalio.platform.android.apm.network;

import java.util.Map;

/**
 * What APM needs from the SDK's network: a platform API request and the upload of a scene.
 */
public interface NetworkInterface {
    void makeApiRequest(String path, Map<String, String> param, String body, NetworkResultListener networkResultListener);

    /**
     * @param data the scene JSON
     * @param seq  the APM event sequence of the scene
     */
    void upload(String data, int seq);
}
