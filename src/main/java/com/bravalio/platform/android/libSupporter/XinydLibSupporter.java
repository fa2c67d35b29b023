package com.bravalio.platform.android.libSupporter;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.log.SDKLog;

/**
 * The door to optional login and payment modules. This build packages none, so every login type
 * that reaches it fails (the login still answers) and no payment interface is handled.
 */
public class XinydLibSupporter {

    public static void handlerTpLoginEvent(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
        SDKLog.writeTOFile("no module for login type " + tpType, SDKLog.LogLevel.LOG_LOGIN);
        listener.onFailed(-1, "unsupported login type: " + tpType);
    }

    public static boolean checkPaymentHandler(String payInterface) {
        return false;
    }

    public static void handlePaymentEvent(String payInterface, String serverID, String itemId, String channelID,
                                          String purchaseExtra) {
        SDKLog.writeTOFile("no module for payment " + payInterface, SDKLog.LogLevel.LOG_PURCHASE);
    }
}
