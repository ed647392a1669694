package xyd.platform.android.epic;

import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Stand-in for the Epic account and store bridge of the games sold on Epic. Epic's sign-in and
 * store services are not part of this build: a login fails and a purchase answers unpaid.
 */
public class XinydEpic {

    private static final XinydEpic instance = new XinydEpic();

    public static XinydEpic getInstance() {
        return instance;
    }

    public void epicLogin(XinydInterface.onThirdPartyLoginListener listener) {
        listener.onFailed(-1, "Epic login is not available");
    }

    public void epicPay(String giftbagId) {
        XinydUtils.logE("Epic store is not available, giftbag " + giftbagId + " unpaid");
        UnityCallBack.payFailed(true, "LAUNCH_PURCHASE_FAIL", OrderTrackingStage.getStageId("LAUNCH_PURCHASE_FAIL", false));
    }
}
