/*
 * Result callback for makeApiRequest: either the reply JSON, or a failure message and code.
 */
package com.bravalio.platform.android.apm.network;

public interface NetworkResultListener {
    void onSuccess(String json);

    void onFailed(String msg, int code);
}
