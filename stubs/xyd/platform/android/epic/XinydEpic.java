package xyd.platform.android.epic;

import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.log.SDKLog;

/**
 * Stand-in for the Epic Games store payment module (a store service that can't run here):
 * every payment answers unpaid.
 */
public class XinydEpic {

    private static final XinydEpic instance = new XinydEpic();

    public static XinydEpic getInstance() {
        return instance;
    }

    public void epicPay(String itemId) {
        SDKLog.writeTOFile("epic pay unavailable: " + itemId, SDKLog.LogLevel.LOG_PURCHASE);
        UnityCallBack.payFailed(true, "EPIC_UNAVAILABLE", 0, itemId);
    }
}
