package com.bravalio.platform.android.login;

import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Waits on a WebSocket for the result of a third-party login made in the browser: the first text
 * message is handed on, then the socket closes.
 */
public class YottaWSUtils {

    private final String url;

    public YottaWSUtils(String url) {
        this.url = url;
    }

    public void open(final XinydThirdPartyUtils.Callback callback) throws Exception {
        new WebSocketClient(new URI(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                XinydUtils.logD("login socket open");
            }

            @Override
            public void onMessage(String message) {
                callback.run(message);
                close();
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                XinydUtils.logD("login socket closed: " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                XinydUtils.logE(ex);
            }
        }.connect();
    }
}
