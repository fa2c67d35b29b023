/*
 * Opens a WebSocket with OkHttp to a given URL and relays traffic between it and ChatSystem. Each
 * incoming text frame goes to ChatSystem.callNative on the UI thread of Constant.activity, and
 * callServer sends text outward once the socket has opened. The constructor records itself as the
 * instance returned by getDefault, so the most recently built MockEnv wins.
 */
package com.bravalio.platform.android.chatsystem.utils.MockEnv;

import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatSystem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class MockEnv {
    private OkHttpClient client;
    /**
     * Set only in onOpen, so callServer drops messages until the handshake completes; onFailure
     * resets it to null.
     */
    private WebSocket mWebSocket;
    private static String wsUrl;

    public MockEnv(String wsUrl) {
        MockEnv.wsUrl = wsUrl;
        client = new OkHttpClient.Builder().build();
        initWebsocket();
        mMockEnv = this;
    }


    private void initWebsocket() {
        Request request = new Request.Builder().url(wsUrl).build();

        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mWebSocket = webSocket;
                Log.e("WS:::: ", "open");
            }
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messageHandler(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.e("WS:::: ", "closed");
            }
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (mWebSocket == webSocket) {
                    mWebSocket = null;
                }
                Log.e("WS:::: ", "Failed " + response, t);
            }
        });
    }

    private static MockEnv mMockEnv;
    public static MockEnv getDefault() {
        return mMockEnv;
    }

    private void messageHandler(String msg) {
        // OkHttp calls listener methods on its own threads, so the message is handed over to run
        // on the activity's UI thread.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatSystem.callNative(msg);
            }
        });
    }

    public void callServer(String s) {
        // Returns without sending or queueing when no socket is open.
        if (mWebSocket == null) {
            return;
        }
        mWebSocket.send(s);
    }
}
