package com.bravalio.platform.android;

import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.track.OrderTrackingStage;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The SDK's facade: the entry points the game and the SDK's own screens call, each handed to the
 * class that does the work.
 */
public class Xinyd {

    public static void tpLogin(String tpCode, XinydInterface.onXinydLoginListener listener) {
        XinydThirdPartyUtils.login(tpCode, listener);
    }

    public static void tpLoginNew(String tpCode, XinydInterface.onXinydLoginListener listener) {
        XinydThirdPartyUtils.loginNew(tpCode, listener);
    }

    public static void bindUserEmail(String playerId, String email, XinydInterface.onBindEmailListener listener) {
        XinydThirdPartyUtils.bindUserEmail(playerId, email, listener);
    }

    public static void queryUserEmail(String playerId, XinydInterface.onQueryEmailListener listener) {
        XinydThirdPartyUtils.queryUserEmail(playerId, listener);
    }

    public static void unbindUserEmail(String playerId, XinydInterface.onUnbindEmailListener listener) {
        XinydThirdPartyUtils.unbindUserEmail(playerId, listener);
    }

    public static void openBrowser(String url) {
        XinydUtils.openBrowser(url);
    }

    public static void downloadImageToAlbum(String url, XinydInterface.onSaveImageToAlbumListener listener) {
        LocalPictureHelper.downloadImageToAlbum(url, listener);
    }

    /**
     * A camera photo for the photo wall; Constant.isPhotoWall tells the image window so.
     */
    public static void getImageFromCameraToPhotoWall(XinydInterface.onSelectChatImageListener listener) {
        Constant.isPhotoWall = true;
        LocalPictureHelper.getImageFromCamera(listener);
    }

    /**
     * Opens appLink in the app that handles it; when no app does, opens url in the browser.
     */
    public static void openApp(String appLink, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
            Constant.activity.startActivity(intent);
        } catch (Exception e) {
            XinydUtils.logE("openApp: no app for " + appLink + ", open " + url);
            XinydUtils.openBrowser(url);
        }
    }

    /**
     * A Google Play purchase of a giftbag on a server. The platform first tells whether the player
     * has a special order for the giftbag, which is claimed; otherwise the giftbag is bought
     * through the SDK's pay flow.
     */
    public static void googleStorePay(String serverID, String giftbagID, String channelID, String extra) {
        XinydUtils.checkSpecialOrder("google", giftbagID, serverID, channelID, extra, new XinydInterface.onCheckSpecialOrderListener() {
            @Override
            public void onSuccessed(String giftbagId, String orderSn, int orderNums) {
                XinydUtils.offerSpecialOrder(giftbagId, orderSn);
            }

            @Override
            public void onFailed(String msg) {
                UnityCallBack.payFailed(true, "CREATE_ORDER_FAIL", OrderTrackingStage.getStageId("CREATE_ORDER_FAIL", false));
            }
        });
    }
}
