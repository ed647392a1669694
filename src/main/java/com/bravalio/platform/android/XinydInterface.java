/*
 * Groups the callback contracts used across the SDK as nested interfaces, so callers can pass one
 * implementation per asynchronous operation. Most pair a success method with a failure method, and
 * some add extra outcomes such as cancel, a trigger limit, no user or a missing file, which the
 * implementer must handle separately. Some failure methods carry a code and message, some only a
 * detail string, and some nothing at all.
 */
package com.bravalio.platform.android;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.facebook.FacebookFriend;
import com.bravalio.platform.android.google.utils.SkuPriceDetails;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.privacy.PrivacyInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinydInterface {
    /**
     * onNoUser is a separate outcome from onFailed, so having no stored user is not reported as an
     * error.
     */
    public interface onLoginByDatabaseListener {
        void onSuccessed(XinydUser user);

        void onNoUser();

        void onFailed(String error);

        void onCanceled();
    }

    public interface onUnbindEmailListener {
        void onSuccessed(String email);

        void onFailed(int code, String msg);
    }

    /**
     * Besides success and failure, onTriggerLimit passes back the email and a long time value when
     * a limit is hit.
     */
    public interface onBindEmailListener {
        void onSuccessed(String email);

        void onFailed(int code, String msg);

        void onTriggerLimit(String email, long time);
    }

    /**
     * onBound gives the bound email together with an int canUnbind flag.
     */
    public interface onQueryEmailListener {
        void onBound(String email, int canUnbind);

        void onFailed(int code, String msg);

        void onTriggerLimit(String email, long time);
    }

    public interface onUpdateTpDataListener {
        void onSuccessed();

        void onFailed(int code, String msg);
    }

    public interface onGetCurrentUserBindInfoListener {
        void onSuccessed(String tpData);

        void onFailed(int code, String msg);
    }

    public interface onGetAppVersionListener {
        void onSuccessed(String versionName);

        void onFailed(int code, String msg);
    }

    public interface onRecommendedCDNListener {
        void onSuccessed(String cdnUrl);

        void onFailed(String errorDetail);
    }

    public interface onTestCDNSpeedListener {
        void onResult(JSONArray array);

        void onFailed(String errorDetail);
    }

    /**
     * Has a single completion method with no result, so the implementer cannot tell success from
     * failure.
     */
    public interface onAutoBindGpgListener {
        void onComplete();
    }

    public interface onGetIpListener {
        void onSuccessed(String ipAddress);

        void onFailed();
    }

    public interface onBindRealNameListener {
        void onSuccessed(int isAdult);

        void onFailed(String gmId, int logicCode);
    }

    public interface onGetPubsubInfoListener {
        void onSuccessed();

        void onFailed(String errorDetail);
    }

    /**
     * On success it returns the user id, the display name and two JSON objects of permitted
     * features and bound accounts.
     */
    public interface onCheckGpgListener {
        void onSuccessed(String userId, String displayName, JSONObject featuresPermitted, JSONObject boundAccounts);

        void onFailed(int code, String msg);
    }

    /**
     * onFailed carries a code and message and also an error detail string.
     */
    public interface onGetTpUserGameInfoListener {
        void onSuccessed(String data);

        void onFailed(int code, String msg, String errorDetail);

        void onCanceled();
    }

    public interface onTpUnBindListener {
        void onSuccessed();

        void onFailed(int code, String msg);
    }

    public interface onTpBindListener {
        void onSuccessed(String name);

        void onFailed(int code, String msg, String errorDetail);

        void onCanceled();
    }

    /**
     * Extends the share listener, so implementers handle success, failure and cancel as well as a
     * missing file.
     */
    public interface onPhotoShareListener extends onThirdPartyShareListener {
        void onFileNotExist();
    }

    /**
     * Has the same four outcomes as the photo listener, declared as a separate type.
     */
    public interface onVideoShareListener extends onThirdPartyShareListener {
        void onFileNotExist();
    }

    public interface onThirdPartyShareListener {
        void onSuccessed();

        void onFailed();

        void onCanceled();
    }

    /**
     * Success passes the third-party account info as a string map.
     */
    public interface onThirdPartyLoginListener {
        void onSuccessed(HashMap<String, String> info);

        void onCanceled();

        void onFailed(int code, String msg);
    }

    /**
     * Success reports the chosen image's width, height and path.
     */
    public interface onSelectChatImageListener {
        void onSuccess(int width, int height, String path);

        void onFailed();
    }

    public interface onReportPingResultListener {
        void onComplete(JSONArray resultString);
    }

    public interface onCheckSpecialOrderListener {
        void onSuccessed(String productId, String orderId, int status);

        void onFailed(String msg);
    }

    public interface onGetGoogleDNSListener {
        void onSuccessed(String domain);
    }

    public interface onGetExperimentGroupListener {
        void onSuccessed(JSONArray relatedGroups, String abTestID);

        void onFailed(int logicCode, String message);
    }

    public interface onQueryGooglePriceListener {
        void onSuccessed(ArrayList<SkuPriceDetails> arrayList, String currencyCode);

        void onFailed();
    }

    public interface onQueryGooglePriceCurrencyCodeListener {
        void onSuccessed(String currencyCode);

        void onFailed();
    }

    public interface onGetInviterInfoListener {
        void onSuccessed(String inviterInfo);
    }

    /**
     * Has a hook that comes before the send as well as the two outcomes, and none of the methods
     * take arguments.
     */
    public interface OnPostDataListener {
        void onBeforeSend();
        void onSuccess();
        void onFailed();
    }

    /**
     * Success gets a numeric score and info array, while failure gets the score as a string.
     */
    public interface onRecaptchaListener {
        void onSuccess(double score, JSONArray recaptchaInfo);
        void onFailed(String score);
    }

    public interface onXinydLoginListener {
        void onSuccessed(XinydUser user);

        void onFailed(int logicCode, String message);

        void onCanceled();
    }

    public interface onQueryRefillGiftbagsListener {

        void onSuccess(String giftbags);

        void onFailed(String errorDetail);
    }

    public interface onMonitorRefillOrderListener {
        void onSuccess(String orderId);

        void onFailed(String errorDetail);
    }

    public interface onCheckDiscordUserInServerListener {
        void onSuccess(JSONObject obj);

        void onFailed(String errorDetail);
    }

    public interface onCompressorImageFromAlbumListener {
        void onSuccess(int degree, int quality, String outputFile);

        void onExceedsMaxValue();

        void onFailed(String errorDetail);
    }

    /**
     * A generic callback whose onFailed takes no argument, so the caller gets no error detail.
     */
    public interface Callback<T> {
        /**
         * 返回的结果
         */
        void onSuccess(T data);

        /**
         * 网络或者其他非结果失败的错误
         */
        void onFailed();
    }

    public interface OnGetBitmapFromAlbumListener {
        void onSuccess(Bitmap bitmap);
        void onFailed();
    }

    public interface onGetFacebookFriendsListener {
        void onSuccess(ArrayList<FacebookFriend> facebookFriends);

        void onTokenFailure();

        void onNoBind();

        void onFailed(String error);
    }

    /**
     * Both outcomes receive a CommonResult, so failures can still be inspected through the same
     * result type.
     */
    public interface NetworkCallback {
        /**
         * 请求成功
         * @param result 请求结果
         */
        void onSuccess(CommonResult result);

        void onFailed(CommonResult result);
    }

    /**
     * Success gives the size, the path and a thumbnail as a base64 string; failure gives only an
     * int error code.
     */
    public interface onUploadVideoListener {
        void onSuccess(int width, int height, String path, String thumbBase64);
        void onFailed(int errorCode);
    }

    /**
     * onNotPrivacyLocation is a separate outcome from onFailed.
     */
    public interface onGetPrivacyInfoListener {
        void onSuccess(PrivacyInfo privacyInfo);
        void onNotPrivacyLocation();
        void onFailed();
    }

    /**
     * Passes the two consent states back as ints, not booleans.
     */
    public interface onPrivacyCloseListener {
        void onClosed(int performanceState, int marketingState);
    }

    public interface onCloseListener {
        void onClosed();
    }

    public interface onSaveImageToAlbumListener {
        void onSuccess();
        void onFailed();
    }

    public interface onUploadGameLogFileListener {
        void onSuccess();
        void onFailed(String errorDetail);
    }

    /**
     * onFailed passes the permission that failed, as an int.
     */
    public interface onRequestPermissionListener {
        void onSuccessed();
        void onFailed(final int permission);
    }

    /**
     * Four argument-free methods, each a different permission state the implementer can react to.
     */
    public interface onCheckPermissionListener {
        void onNotRequest();
        void onNoTips();
        void onRefusedOnce();
        void onHasPermission();
    }

    /**
     * Besides finish and error, onJumpTo hands over a URL to open.
     */
    public interface onCloseHelperActivityListener {
        void onFinished();
        void onError();
        void onJumpTo(String url);
    }


    public interface onCloseWebPayActivityListener {
        void onClosed();
        void onJumpTo(String url);
    }


    public interface onCloseMafiaForumActivityListener {
        void onClosed();
        void onJumpTo(String url);
    }

    public interface onGetGamePackageInfoListener {
        void onSuccessed();
        void onFailed();
    }

    public interface onCloseGmChatListener {
        void onClosed();
    }

    public interface onDownLoadFileListener {
        void onFinished();
    }

    /**
     * Three touch events take no arguments, and onSlideProgress gives an int progress value.
     */
    public interface onVideoControlListener {
        void onTouchPlay();
        void onTouchCenterPlay();
        void onTouchBack();
        void onSlideProgress(int progress);
    }

    /**
     * onNoSDCard is a separate outcome from onFailed.
     */
    public interface onGetHeadIconListener {
        void onComplete(String headIcon);
        void onNoSDCard();
        void onFailed();
    }

    public interface onTwitterShareListener {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    public interface onInstagramShareListener {
        void onSuccess();
    }

    public interface onLineShareListener {
        void onSuccess();
    }

    public interface onVKShareListener {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    /**
     * Success hands over the Facebook SDK's AccessToken object.
     */
    public interface onGetFacebookTokenListener {
        void onSuccess(AccessToken accessToken);
        void onFailed();
    }

    public interface onGetFacebookPictureListener {
        void onSuccess(String headIcon);
        void onFailed();
    }

    public interface onAPMInitContextListener {
        void onSuccess();
        void onFailed(String errorDetail);
    }

    /**
     * Success returns the lookup result as a JSONObject.
     */
    public interface onGetUidByTpUserIdListener {
        void onSuccess(JSONObject data);
        void onFailed(String errorDetail);
    }

    /**
     * Has one method that takes a string named errorDetail, so results and errors share the same
     * call.
     */
    public interface onGetResultFromWeb {
        void onResult(String errorDetail);
    }
}
