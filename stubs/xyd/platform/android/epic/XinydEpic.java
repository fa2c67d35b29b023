package xyd.platform.android.epic;

import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.log.SDKLog;

/**
 * Stand-in for the Epic Games account and store module (sign-in and store services that can't
 * run here): a login fails and every payment answers unpaid.
 */
public class XinydEpic {

    private static final XinydEpic instance = new XinydEpic();

    public static XinydEpic getInstance() {
        return instance;
    }

    public void epicLogin(XinydInterface.onThirdPartyLoginListener listener) {
        SDKLog.writeTOFile("epic login unavailable", SDKLog.LogLevel.LOG_LOGIN);
        listener.onFailed(-1, "EPIC_UNAVAILABLE");
    }

    public void epicPay(String itemId) {
        SDKLog.writeTOFile("epic pay unavailable: " + itemId, SDKLog.LogLevel.LOG_PURCHASE);
        UnityCallBack.payFailed(true, "EPIC_UNAVAILABLE", 0, itemId);
    }
}
