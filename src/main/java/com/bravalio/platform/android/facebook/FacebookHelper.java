/*
 * Connects the game platform to the Facebook SDK for login, friend lists, profile pictures, link,
 * photo and video sharing, device-info posting and install-measurement reporting. Static fields
 * hold the callback manager, the share dialog and one pending listener per feature, so a new
 * request replaces the listener of an earlier unfinished one. initFacebookSDK creates the callback
 * manager that both the login and the share dialog callbacks are registered on, and
 * onActivityResult must forward activity results to it for those callbacks to fire. When no
 * current token exists, friend and picture requests first fetch a stored token from the platform
 * server. getFacebookInstallMeasurementData starts a provider lookup thread that
 * sendFacebookInstallMeasurementData later joins before uploading what it found.
 */
package com.bravalio.platform.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Created once by initShareDialog and then reused; its callbacks are registered on
     * mCallbackManager, so results only arrive through onActivityResult.
     */
    private static ShareDialog mShareDialog;
    /**
     * Created only by initFacebookSDK; while it is null, onActivityResult forwards nothing, so no
     * login or share result reaches the listeners below.
     */
    private static CallbackManager mCallbackManager;
    /**
     * Set by login and read by the login callbacks and handleProfile; a second login replaces the
     * listener of the first.
     */
    private static XinydInterface.onThirdPartyLoginListener mOnThirdPartyLoginListener;
    /**
     * Shared by every share overload, so it holds whichever listener started the most recent
     * share.
     */
    private static XinydInterface.onThirdPartyShareListener mOnThirdPartyShareListener;
    /**
     * Holds the pending friends-list listener; the paths that end a friends request call it and
     * then set it to null, and handleLoginResult checks it to choose between the friends path and
     * the profile path.
     */
    private static XinydInterface.onGetFacebookFriendsListener mOnGetFacebookFriendsListener;

    private static String mPlayerId = "";
    /**
     * Share type recorded with a successful share and cleared afterwards; overloads that set it
     * only when non-empty can leave an earlier value in place.
     */
    private static String mType = "";
    private static String mSubType = "";
    /**
     * Preferences key whose value is 1 once the install measurement data has been accepted by the
     * server.
     */
    private static final String LAST_SEND_FB_INSTALL_STATUS = "LAST_SEND_FB_INSTALL_STATUS";
    //0-success 1-contentProvider does not exist 2-cursor is null 3-cursor is empty -1-don't execute
    private static int fbInstallStatus;
    /**
     * Kept so sendFacebookInstallMeasurementData can join it before reading the fields it writes.
     */
    private static Thread getfbInstallThread;
    /**
     * Filled only when the provider returns a row; it stays null otherwise, and then nothing is
     * uploaded.
     */
    private static JSONObject fbInstallMeasurementJson;
    /**
     * Loaded from preferences by the lookup thread and set to 1 after a successful upload; a value
     * of 1 stops both later lookups and uploads.
     */
    private static int lastSendFbInstallReferrerStatus;

    /**
     * get fb install measurement data
     * */
    public static void getFacebookInstallMeasurementData() {
        // The provider query runs on its own thread, which is stored so the upload step can wait
        // for it with join.
        getfbInstallThread = new Thread(new Runnable() {
            @Override
            public void run() {
                XinydUtils.logD("start getFacebookInstallMeasurementData");
                // A stored 1 means an earlier upload succeeded, so the query is skipped and the
                // status is set to -1, which later suppresses the status log as well.
                lastSendFbInstallReferrerStatus = XinydSharedPreferencesUtils.getIntValue(LAST_SEND_FB_INSTALL_STATUS);
                if (lastSendFbInstallReferrerStatus == 1) {
                    XinydUtils.logD("The last attempt was already successful. return");
                    fbInstallStatus = -1;
                    return;
                }
                Cursor cursor = null;
                try {
                    // Reset to -1 first so that an exception anywhere below, such as a missing
                    // resource or column, leaves -1 and the send step reports no status.
                    fbInstallStatus = -1;
                    Activity activity = Constant.activity;
                    // The app id is looked up by resource name in the app's package and becomes
                    // the last path segment of the provider URI.
                    String facebookAppId = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string", Constant.packageName));
                    Uri contentUri;
                    String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};

                    // The first provider is preferred and the second is tried only when the first
                    // cannot be resolved; with neither present the status becomes 1 and no query
                    // runs.
                    if (activity.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                        contentUri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + facebookAppId);
                    } else if (activity.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                        contentUri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + facebookAppId);
                    } else {
                        fbInstallStatus = 1;
                        return;
                    }
                    cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
                    if (cursor == null) {
                        fbInstallStatus = 2;
                        return;
                    }
                    // Only the first row is read; a cursor with no rows gives status 3.
                    if (cursor.moveToFirst()) {
                        // getColumnIndex returns -1 for a missing column and reading index -1
                        // throws, so a missing column lands in the catch with the status still -1.
                        int installReferrerIndex = cursor.getColumnIndex("install_referrer");
                        int actualTimestampIndex = cursor.getColumnIndex("actual_timestamp");
                        int isCTIndex = cursor.getColumnIndex("is_ct");
                        String installReferrer = cursor.getString(installReferrerIndex);
                        long actualTimestamp = cursor.getLong(actualTimestampIndex);
                        int isCT = cursor.getInt(isCTIndex);
                        // The three values are copied into one JSON object, whose string form is
                        // later posted as a single request field.
                        fbInstallMeasurementJson = new JSONObject();
                        fbInstallMeasurementJson.put("install_referrer", installReferrer);
                        fbInstallMeasurementJson.put("actual_timestamp", actualTimestamp);
                        fbInstallMeasurementJson.put("is_ct", isCT);
                        fbInstallStatus = 0;
                        XinydUtils.logE("installReferrer -> " + installReferrer + ", actualTimestamp -> " + actualTimestamp + ", isCT -> " + isCT);
                    } else {
                        fbInstallStatus = 3;
                    }
                } catch (Exception e) {
                    SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                } finally {
                    // The finally closes the cursor on every exit from the try, whether by return
                    // or exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        getfbInstallThread.start();
    }

    /**
     * 获取 Facebook Token
     */
    private static void getFacebookTokenFromPlatform(final XinydInterface.onGetFacebookTokenListener _onGetFacebookTokenListener) {
        // The request runs on a new thread, so the listener is called from that thread rather than
        // from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> postData = new HashMap<String, String>();
                // Requires Constant.currentUser to be non-null; this line sits outside the try.
                postData.put("uid", Constant.currentUser.getUserID());
                postData.put("tp_app_id", Constant.fbAppID);
                postData.put("tp_code", "fb");
                String result = XinydNetwork.makeRequest(Constant.platformURL, postData, "get_third_token");
                XinydUtils.logE("get_third_token request finished");
                try {
                    // A response that is not JSON throws here and is reported as onFailed by the
                    // catch.
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing error_code defaults to -1, so only an explicit 0 counts as
                    // success.
                    int errCode = jsonObject.optInt("error_code", -1);
                    if (errCode == 0) {
                        String accessToken = jsonObject.optString("access_token", "");
                        // When tp_user_id is absent the fallback value becomes the user id of the
                        // token built below.
                        String tpUserID = jsonObject.optString("tp_user_id", "1");
                        if (TextUtils.isEmpty(accessToken)) {
                            if (_onGetFacebookTokenListener != null) {
                                _onGetFacebookTokenListener.onFailed();
                            }
                        } else {
                            // The token is built locally with a fixed permission set that includes
                            // user_friends, so refreshFBToken's permission check passes for it
                            // regardless of what the server granted.
                            Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email", "user_friends"));
                            Set<String> declinedPermissions = new HashSet<>();
                            Set<String> expiredPermissions = new HashSet<>();
                            String fbAppID = Constant.fbAppID;
                            // An expiration of Long.MAX_VALUE milliseconds lies far in the future,
                            // so the token does not count as expired locally; the refresh time is
                            // the moment of creation.
                            Date expirationTime = new Date(Long.MAX_VALUE);
                            Date lastRefreshTime = new Date();
                            AccessToken platformAccessToken = new AccessToken(accessToken,fbAppID,tpUserID,permissions,declinedPermissions,expiredPermissions,null,expirationTime,lastRefreshTime, null);
                            // Installing it as the current token means later calls that check
                            // AccessToken.getCurrentAccessToken skip the platform fetch.
                            AccessToken.setCurrentAccessToken(platformAccessToken);
                            if (_onGetFacebookTokenListener != null) {
                                _onGetFacebookTokenListener.onSuccess(platformAccessToken);
                            }
                        }
                    } else {
                        if (_onGetFacebookTokenListener != null) {
                            _onGetFacebookTokenListener.onFailed();
                        }
                    }
                } catch (Exception e) {
                    if (_onGetFacebookTokenListener != null) {
                        _onGetFacebookTokenListener.onFailed();
                    }
                }

            }
        }).start();
    }

    /**
     * @param _onGetFacebookFriendsListener
     * @description get your friends list
     */
    public static void getFbFriendsList(final XinydInterface.onGetFacebookFriendsListener _onGetFacebookFriendsListener) {
        // Stored statically because the result passes through several asynchronous hops (platform
        // fetch, refresh, Graph request, uid lookup) that read this field instead of a parameter.
        mOnGetFacebookFriendsListener = _onGetFacebookFriendsListener;
        final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // Without a current token, the platform's stored token is fetched and then refreshed
        // before listing; a failed fetch ends the request with onNoBind.
        if (currentAccessToken == null) {
            getFacebookTokenFromPlatform(new XinydInterface.onGetFacebookTokenListener() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    refreshFBToken(accessToken);
                }

                @Override
                public void onFailed() {
                    if (mOnGetFacebookFriendsListener != null) {
                        mOnGetFacebookFriendsListener.onNoBind();
                    }
                    mOnGetFacebookFriendsListener = null;
                }
            });
        } else {
            // With a token already current, the friends request and the token upload to the
            // platform start side by side.
            getFbFriendsListByToken(currentAccessToken);
            updateFacebookToken(currentAccessToken.getUserId(),currentAccessToken.getToken());
        }
    }

    private static void getFbFriendsListByToken(AccessToken accessToken) {
        // Requests the user's friends with id, name and picture, then asks the platform which of
        // them have platform uids, and returns only those friends, each carrying its uid.
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                try {
                    // A null array means the Graph call failed; error code 190 is routed to
                    // onTokenFailure and any other error to onFailed with the error message.
                    if (jsonArray == null) {
                        SDKLog.writeTOFileLog(graphResponse.toString(), "SDK_OTHER_LOG");
                        if (graphResponse.getError().getErrorCode() == 190) {
                            if (mOnGetFacebookFriendsListener != null) {
                                mOnGetFacebookFriendsListener.onTokenFailure();
                            }
                        } else {
                            if (mOnGetFacebookFriendsListener != null) {
                                mOnGetFacebookFriendsListener.onFailed(graphResponse.getError().getErrorMessage());
                            }
                        }
                        mOnGetFacebookFriendsListener = null;
                        return;
                    }
                    // Friends are keyed by their Graph id so the platform's id-to-uid answer can
                    // be joined back to their names and pictures.
                    final Map<String, FacebookFriend> facebookMap = new HashMap<>();
                    JSONArray tpUserIDArray = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json != null) {
                            String id = json.optString("id", "");
                            // Every id, empty ones included, goes into the lookup array, but only
                            // non-empty ids get a map entry; a response holding one friend without
                            // an id still sends a one-element array, and that entry matches
                            // nothing later.
                            tpUserIDArray.put(id);
                            if (!TextUtils.isEmpty(id)) {
                                String name = json.optString("name", "");
                                FacebookFriend facebookFriend = new FacebookFriend();
                                facebookFriend.setName(name);
                                JSONObject imageIconObject = json.optJSONObject("picture");
                                if (imageIconObject != null) {
                                    JSONObject dataObject = imageIconObject.optJSONObject("data");
                                    if (dataObject != null) {
                                        // The picture URL is read from picture.data.url; a friend
                                        // without that path gets no picture set.
                                        facebookFriend.setPicture(dataObject.optString("url", ""));
                                    }
                                }
                                facebookMap.put(id, facebookFriend);
                            }
                        }
                    }
                    // An empty response yields an empty list at once without contacting the
                    // platform.
                    if (tpUserIDArray.length() == 0) {
                        if (mOnGetFacebookFriendsListener != null) {
                            mOnGetFacebookFriendsListener.onSuccess(new ArrayList<FacebookFriend>());
                        }
                        mOnGetFacebookFriendsListener = null;
                    } else {
                        getUidByTpUserId(tpUserIDArray, new XinydInterface.onGetUidByTpUserIdListener() {
                            @Override
                            public void onFailed(String error) {
                                if (mOnGetFacebookFriendsListener != null) {
                                    mOnGetFacebookFriendsListener.onFailed(error);
                                }
                                mOnGetFacebookFriendsListener = null;
                            }
                            @Override
                            public void onSuccess(org.json.JSONObject data) {
                                try {
                                    // The data object maps Graph ids to uids; ids it leaves out
                                    // are dropped and keys missing from facebookMap are ignored.
                                    // Example: friends A, B and C with data {A: 7, C: 9} yield two
                                    // friends whose uids are "7" and "9".
                                    Iterator<String> keys = data.keys();
                                    ArrayList<FacebookFriend> facebookFriends = new ArrayList<>();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        FacebookFriend facebookFriend = facebookMap.get(key);
                                        if (facebookFriend != null) {
                                            facebookFriend.setUid(data.getString(key));
                                            facebookFriends.add(facebookFriend);
                                        }
                                    }
                                    if (mOnGetFacebookFriendsListener != null) {
                                        mOnGetFacebookFriendsListener.onSuccess(facebookFriends);
                                    }
                                } catch (Exception e) {
                                    if (mOnGetFacebookFriendsListener != null) {
                                        mOnGetFacebookFriendsListener.onFailed(e.getMessage());
                                    }
                                }
                                // Cleared after both success and failure so that a later login
                                // result is not routed to the friends path.
                                mOnGetFacebookFriendsListener = null;
                            }
                        });
                    }
                } catch (Exception e) {
                    if (mOnGetFacebookFriendsListener != null) {
                        mOnGetFacebookFriendsListener.onFailed(e.getMessage());
                    }
                    mOnGetFacebookFriendsListener = null;
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * @description get your personal photo
     */
    public static void getFbMePicture(XinydInterface.onGetFacebookPictureListener listener) {
        // Uses the same token fallback as getFbFriendsList, but a platform token goes straight to
        // the picture request without a refresh or permission check.
        final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken == null) {
            getFacebookTokenFromPlatform(new XinydInterface.onGetFacebookTokenListener() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    getFbMePictureByToken(accessToken,listener);
                }

                @Override
                public void onFailed() {
                    listener.onFailed();
                }
            });
        } else {
            getFbMePictureByToken(currentAccessToken,listener);
        }
    }

    private static void getFbMePictureByToken(AccessToken accessToken,XinydInterface.onGetFacebookPictureListener listener) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                try {
                    XinydUtils.logE("getFbMePictureByToken jsonObject: " + jsonObject);
                    // getJSONObject and getString throw on a null response or a missing field, and
                    // the catch turns that into onFailed; an empty URL calls neither callback.
                    JSONObject pictureObject = jsonObject.getJSONObject("picture");
                    JSONObject pictureDataObject = pictureObject.getJSONObject("data");
                    String imageUrl = pictureDataObject.getString("url");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        listener.onSuccess(imageUrl);
                    }
                } catch (Exception e) {
                    listener.onFailed();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Asks for the picture at 200 by 200 so the returned URL points at that size.
        parameters.putString("fields", "id,name,picture.width(200).height(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns the installer package name reported by the package manager, or an empty string when
     * it reports none.
     */
    private static String getInstallerPackageName(Context context) {
        String res = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (res == null) {
            res = "";
        }
        return res;
    }

    /*
    The access token is used to make Graph API
    requests on behalf of a user or Facebook Page.
    */
    private static void getProfileFromAccessToken(final AccessToken accessToken, final onGetFacebookProfileListener _OnGetFacebookProfileListener) {
        XinydUtils.logE("===getProfileFromAccessToken=====");
        // Requests id, name, email and token_for_business for the token's user; results go to the
        // private profile listener supplied by handleProfile.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(
                    JSONObject json,
                    GraphResponse response) {
                XinydUtils.logE("===getProfileFromAccessToken json ===== "+json);
                XinydUtils.logE("===getProfileFromAccessToken===== response "+response.toString());
                XinydUtils.logE("===getProfileFromAccessToken===== request "+response.getRequest().toString());
                // A null object means the request failed; the error is reported to the platform
                // and the caller receives the unknown_error message.
                if (json == null) {
                    XinydNetwork.reportTPLoginError("newMeRequest json is null and "+response.toString(), "login_fb");
                    if (_OnGetFacebookProfileListener != null) {
                        _OnGetFacebookProfileListener.onFailed(XinydUtils.getMessage("unknown_error"));
                    }
                    return;
                }
                try {
                    String id = json.optString("id", "");
                    String name = json.optString("name", "");
                    // Missing fields default to empty strings, so email and token_for_business may
                    // be empty on success.
                    String email = json.optString("email", "");
                    String token_for_business = json.optString("token_for_business", "");
                    // Only a non-empty id counts as success; it also becomes the SDK's current
                    // Profile, with the name as the only other field filled.
                    if (!TextUtils.isEmpty(id)) {
                        Profile.setCurrentProfile(new Profile(id, "", "", "", name, null));
                        if (_OnGetFacebookProfileListener != null) {
                            _OnGetFacebookProfileListener.onSuccessed(id, name, email, token_for_business);
                        }
                    } else {
                        if (_OnGetFacebookProfileListener != null) {
                            _OnGetFacebookProfileListener.onFailed(XinydUtils.getMessage("fb_user_id_is_null"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XinydUtils.logE("getProfile failed response: " + response.toString());
                    XinydNetwork.reportTPLoginError(response.toString(), "login_fb");
                    XinydUtils.logE("getProfileFromAccessToken: " + e.getMessage());
                    XinydUtils.logE("getProfile failed json: " + json.toString());
                    if (_OnGetFacebookProfileListener != null) {
                        _OnGetFacebookProfileListener.onFailed(XinydUtils.getMessage("unknown_error"));
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static void getUidByTpUserId(final JSONArray tpuserIds, final XinydInterface.onGetUidByTpUserIdListener listener) {
        // Posts the id array as a JSON string on a new thread and calls the listener from that
        // thread with either the result data or the error message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> initMap = new HashMap<String, String>();
                    initMap.put("tp_code", "fb");
                    initMap.put("tp_user_id_array", tpuserIds.toString());
                    CommonResult result = XinydNetwork.makeApiRequestCurrThread(initMap, "get_uid_by_tp_user_id");
                    XinydUtils.logE(result.toString());
                    if (result.isSuccess()) {
                        listener.onSuccess(result.getData());
                    } else {
                        listener.onFailed(result.getErrorMsg());
                    }
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                }

            }
        }).start();
    }

    private static void handleLoginResult(LoginResult loginResult) {
        XinydUtils.logE("===handleLoginResult=====");
        // Makes the login token current and starts a refresh, then routes by what is pending: a
        // waiting friends listener gets the friend list, otherwise the profile path completes the
        // login.
        AccessToken token = loginResult.getAccessToken();
        AccessToken.setCurrentAccessToken(token);
        AccessToken.refreshCurrentAccessTokenAsync();
        if (mOnGetFacebookFriendsListener != null) {
            getFbFriendsListByToken(token);
        } else {
            handleProfile(token);
        }
    }

    private static void handleProfile(final AccessToken accessToken) {
        XinydUtils.logE("===handleProfile=====");
        // Fetches the profile, then hands login parameters to the login listener and uploads the
        // token to the platform.
        getProfileFromAccessToken(accessToken,new onGetFacebookProfileListener() {
            @Override
            public void onSuccessed(String fbID, String name, String email, String tokenForBusiness) {
                // The parameters take the SDK's current token while updateFacebookToken takes the
                // passed one; the two agree whenever the passed token is still current.
                HashMap<String, String> params = XinydThirdPartyUtils.getParams(fbID, name, AccessToken.getCurrentAccessToken().getToken(), email);
                // token_for_business is added separately because getParams takes only the id,
                // name, token and email.
                params.put("token_for_business", tokenForBusiness);
                updateFacebookToken(fbID,accessToken.getToken());
                if (mOnThirdPartyLoginListener != null) {
                    mOnThirdPartyLoginListener.onSuccessed(params);
                }
            }
            @Override
            public void onFailed(String error) {
                if (mOnThirdPartyLoginListener != null) {
                    mOnThirdPartyLoginListener.onFailed(-1, error);
                }
            }
        });
    }

    /**
     * init FB SDK
     */
    public static void initFacebookSDK() {
        // Guarded by mCallbackManager, so repeat calls do nothing once the manager exists; if
        // initialization throws before the manager is created, a later call retries, but a failure
        // after that point is not retried.
        if(mCallbackManager == null) {
            try {
                FacebookSdk.sdkInitialize(Constant.activity);
                mCallbackManager = CallbackManager.Factory.create();
                FacebookSdk.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
                // The login callback is registered once here, and every login result flows through
                // it to handleLoginResult or to the login listener.
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XinydUtils.logE("fb login success result: " + loginResult.toString());
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (mOnThirdPartyLoginListener != null) {
                            mOnThirdPartyLoginListener.onCanceled();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The error is reported to the platform before the login listener hears of
                        // it.
                        XinydNetwork.reportTPLoginError(error.getLocalizedMessage(), "login_fb");
                        if (mOnThirdPartyLoginListener != null) {
                            mOnThirdPartyLoginListener.onFailed(-1, error.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                SDKLog.writeTOFileLog(e,"SDK_LOGIN_LOG");
            }
        }
    }

    private static boolean initShareDialog() {
        // Lazily creates the single share dialog and reports whether it exists; false means
        // creation failed, and the next call tries again.
        if (null != mShareDialog) {
            return true;
        }
        try {
            mShareDialog = new ShareDialog(Constant.activity);
            mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Only success records the share type and subtype and clears them; cancel and
                    // error leave them in place.
                    XinydShareUtils.recordShareData("fb", mType, mSubType);
                    mType = "";
                    mSubType = "";
                    if (mOnThirdPartyShareListener != null) {
                        mOnThirdPartyShareListener.onSuccessed();
                    }
                }

                @Override
                public void onCancel() {
                    XinydUtils.logE("fb share cancel");
                    if (mOnThirdPartyShareListener != null) {
                        mOnThirdPartyShareListener.onCanceled();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    XinydUtils.logE("fb share FacebookException: " + error.getMessage());
                    if (mOnThirdPartyShareListener != null) {
                        mOnThirdPartyShareListener.onFailed();
                    }
                }
            });
        } catch (IllegalAccessError e) {
            e.printStackTrace();

            return false;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        return true;
    }

    /**
     * @param _onThirdPartyLoginListener
     * @description login Facebook
     */
    public static void login(final XinydInterface.onThirdPartyLoginListener _onThirdPartyLoginListener) {
        // Any current token is logged out first so each login goes through the permission request;
        // logOut clears the current token, so the else branch below normally does not run.
        logout();
        mOnThirdPartyLoginListener = _onThirdPartyLoginListener;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken == null) {
            //game 138 also requests friends and gaming permissions
            if (Constant.gameID == 138) {
                LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email", "user_friends","gaming_profile","gaming_user_picture"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
            }
        } else {
            handleProfile(currentAccessToken);
        }
    }

    /**
     * @description sign out Facebook
     */
    private static void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @description callback Facebook's operation
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult; it is the only route by
        // which login and share dialog results reach their callbacks.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void postFbS2SEvent() {
        // Collects device details on a new thread and posts them as one JSON string under fb_data;
        // any failure, such as a missing string resource, is logged and nothing is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> initMap = new HashMap<String, String>();
                    JSONObject json = new JSONObject();

                    Activity activity = Constant.activity;
                    json.put("installer_package", getInstallerPackageName(activity));

                    // The scheme list holds http, https, the package name and the login protocol
                    // scheme read from resources, in that order.
                    JSONArray url_schemes = new JSONArray();
                    url_schemes.put("http");
                    url_schemes.put("https");
                    url_schemes.put(Constant.packageName);

                    int resourceID = activity.getResources().getIdentifier("fb_login_protocol_scheme", "string", Constant.packageName);
                    String fb_login_protocol_scheme = activity.getString(resourceID);
                    url_schemes.put(fb_login_protocol_scheme);

                    json.put("url_schemes", url_schemes);
                    json.put("anon_id", AppEventsLogger.getAnonymousAppDeviceGUID(activity));
                    json.put("package_name", Constant.packageName);
                    json.put("screen_density", String.valueOf(SystemInfoUtils.getDisplayMetrics()));
                    json.put("cpu_core", String.valueOf(SystemInfoUtils.getCpuCoreNumber()));
                    DecimalFormat df = new DecimalFormat("#.00");
                    // Sizes are divided by 1024 and formatted with two decimals; the pattern drops
                    // a leading zero, so 65536 gives "64.00", 1536 gives "1.50" and 512 gives
                    // ".50".
                    String externalStorageSize = df.format((double) SystemInfoUtils.getTotalStorageSize() / 1024.00);
                    String free_external_storage_size = df.format((double) SystemInfoUtils.getAvailableStorageSize() / 1024.00);
                    json.put("external_storage_size", externalStorageSize);
                    json.put("free_external_storage_size", free_external_storage_size);

                    String deviceTimeZone = TimeZone.getDefault().getID();
                    json.put("device_time_zone", deviceTimeZone);

                    // Below API level 28 the carrier stays null, and org.json's put with a null
                    // value removes the key, so the payload then has no carrier field.
                    String carrierName = null;
                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Objects.toString keeps a null carrier name as null rather than turning
                        // it into the text "null".
                        carrierName = Objects.toString(telephonyManager.getSimCarrierIdName(), null);
                        XinydUtils.logD("sim carrier: " + carrierName);
                    }
                    json.put("carrier", carrierName);


                    initMap.put("fb_data", json.toString());
                    XinydUtils.logD("postFbS2SEvent payload: " + initMap);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, initMap, "update_device_info");
                    XinydUtils.logD("update_device_info result: " + result);
                } catch (Exception e) {
                    SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
                }
            }
        }).start();
    }

    private static void refreshFBToken(AccessToken currentToken) {
        // A null token, or one lacking user_friends, ends the friends request with onTokenFailure
        // before any network call.
        if (currentToken == null) {
            if (mOnGetFacebookFriendsListener != null) {
                mOnGetFacebookFriendsListener.onTokenFailure();
            }
            XinydUtils.logD("currentToken is null");
            mOnGetFacebookFriendsListener = null;
            return;
        }
        boolean isContains = currentToken.getPermissions().contains("user_friends");
        if (!isContains) {
            if (mOnGetFacebookFriendsListener != null) {
                mOnGetFacebookFriendsListener.onTokenFailure();
            }
            XinydUtils.logD("currentToken is not contains user_friends");
            mOnGetFacebookFriendsListener = null;
            return;
        }

        // The token is made current first because refreshCurrentAccessTokenAsync refreshes the
        // current token; the callback then receives the refreshed token.
        AccessToken.setCurrentAccessToken(currentToken);
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // An expired refreshed token ends with onTokenFailure; otherwise the list is
                // fetched and the refreshed token is stored on the platform.
                if (accessToken.isExpired()) {
                    if (mOnGetFacebookFriendsListener != null) {
                        mOnGetFacebookFriendsListener.onTokenFailure();
                    }
                    mOnGetFacebookFriendsListener = null;
                } else {
                    getFbFriendsListByToken(accessToken);
                    updateFacebookToken(accessToken.getUserId(),accessToken.getToken());
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                SDKLog.writeTOFileLog(exception.getMessage(), "SDK_EXCEPTION_LOG");
                if (mOnGetFacebookFriendsListener != null) {
                    mOnGetFacebookFriendsListener.onTokenFailure();
                }
                mOnGetFacebookFriendsListener = null;
            }

        });
    }

    public static void sendFacebookInstallMeasurementData() {
        // A value of 0 disables both the data upload and the status log.
        if (Constant.openFacebookInstallMeasurement == 0) {
            XinydUtils.logD("openFacebookInstallMeasurement is 0, return");
            return;
        }
        // This reads the field on the caller's thread before any join; it holds 1 only once the
        // lookup thread has read it from preferences or an upload in this process has succeeded.
        if (lastSendFbInstallReferrerStatus == 1) {
            XinydUtils.logD("lastSendFbInstallReferrerStatus is 1, return");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // join waits for the lookup thread so both results are settled before use; if
                    // the lookup was never started, nothing is joined, the JSON stays null and the
                    // status keeps its default of 0, which is still logged.
                    if (getfbInstallThread != null) {
                        getfbInstallThread.join();
                    }
                    if (fbInstallMeasurementJson != null) {
                        HashMap<String, String> initMap = new HashMap<String, String>();
                        initMap.put("fb_install_measurement", fbInstallMeasurementJson.toString());
                        // Success is persisted so later sessions skip both the provider query and
                        // the upload.
                        if (XinydNetwork.makeApiRequestCurrThread(initMap, "update_device_info").isSuccess()) {
                            lastSendFbInstallReferrerStatus = 1;
                            XinydSharedPreferencesUtils.saveIntValue(LAST_SEND_FB_INSTALL_STATUS, 1);
                        }
                    }
                    // The status is logged for every outcome of a lookup that ran, success (0)
                    // included; only -1 suppresses it.
                    if (fbInstallStatus != -1) {
                        HashMap<String, String> initMap = new HashMap<String, String>();
                        initMap.put("mir_log", String.valueOf(fbInstallStatus));
                        String result = XinydNetwork.makeRequest(Constant.platformURL, initMap, "record_front_log");
                        XinydUtils.logD("record_front_log result: " + result);
                    }
                } catch (Exception e) {
                    SDKLog.writeExceptionLog(e);
                }

            }
        }).start();
    }

    public static void share(String shareToken, String proto, String url, XinydInterface.onThirdPartyShareListener _onThirdPartyShareListener) {
        // Shares a plain link; both shareToken and proto are stored unconditionally, replacing
        // earlier values even when empty.
        mOnThirdPartyShareListener = _onThirdPartyShareListener;
        mType = shareToken;
        mSubType = proto;
        // The listener must be non-null here, since it is called directly when the dialog cannot
        // be created.
        if (!initShareDialog()) {
            _onThirdPartyShareListener.onFailed();
                return;
            }
        // A false canShow, a build failure or a show failure each report onFailed at once; success
        // or cancel arrive later through the dialog callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(url));
                ShareLinkContent linkContent = builder.build();
                mShareDialog.show(linkContent);
            } catch (Exception e) {
                if (_onThirdPartyShareListener != null) {
                    _onThirdPartyShareListener.onFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (_onThirdPartyShareListener != null) {
                _onThirdPartyShareListener.onFailed();
            }
        }
    }

    /**
     * @param _onThirdPartyShareListener
     * @param imgLocalUrl
     * @description share photo to FB
     */
    public static void sharePhoto(String shareToken, String imgLocalUrl, String hashTag, XinydInterface.onPhotoShareListener _onThirdPartyShareListener) {
        // Stored in the shared share-listener field, so dialog results reach it through the shared
        // callbacks, while onFileNotExist is called only from this method.
        mOnThirdPartyShareListener = _onThirdPartyShareListener;
        XinydUtils.logD("fb share photo, type: " + shareToken + ", imgLocalUrl: " + imgLocalUrl + ", hashTag: " + hashTag);
        if (!TextUtils.isEmpty(shareToken)) {
            mType = shareToken;
        }
        if (!initShareDialog()) {
            SDKLog.writeOtherLog("sharePhoto initShareDialog failed");
            _onThirdPartyShareListener.onFailed();
            return;
        }
        File photoFile = new File(imgLocalUrl);
        // A missing local file reports onFileNotExist and opens no dialog.
        if (!photoFile.exists()) {
            SDKLog.writeOtherLog("sharePhoto initShareDialog photoFile don't exists");
            _onThirdPartyShareListener.onFileNotExist();
        } else {
            try {
                // The photo is passed as a file Uri, and a hashtag is attached only when
                // non-empty; any exception while building or showing reports onFailed.
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(photoFile)).build();
                SharePhotoContent.Builder content = new SharePhotoContent.Builder().addPhoto(photo);

                if (!TextUtils.isEmpty(hashTag)) {
                    ShareHashtag build = new ShareHashtag.Builder().setHashtag(hashTag).build();
                    content.setShareHashtag(build);
                }
                mShareDialog.show(content.build());
            } catch (Exception e) {
                SDKLog.writeTOFileLog(e, "SDK_OTHER_LOG");
                if (_onThirdPartyShareListener != null) {
                    _onThirdPartyShareListener.onFailed();
                }
            }
        }
    }

    /**
     * @param videoPath
     * @description share video to Facebook
     */
    public static void shareVideo(String shareToken, String videoPath, String hashtag, final XinydInterface.onVideoShareListener _onThirdPartyShareListener) {
        // Same flow as sharePhoto for a local video file; shareToken replaces the stored type only
        // when non-empty.
        mOnThirdPartyShareListener = _onThirdPartyShareListener;
        if (!TextUtils.isEmpty(shareToken)) {
            mType = shareToken;
        }
        if (!initShareDialog()) {
            _onThirdPartyShareListener.onFailed();
            return;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            _onThirdPartyShareListener.onFileNotExist();
        } else {
            try {
                // The video is given as a local file Uri; any exception while building or showing
                // reports onFailed.
                ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(videoFile)).build();
                ShareVideoContent.Builder content = new ShareVideoContent.Builder().setVideo(video);
                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag build = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    content.setShareHashtag(build);
                }
                mShareDialog.show(content.build());
            } catch (Exception e) {
                if (_onThirdPartyShareListener != null) {
                    _onThirdPartyShareListener.onFailed();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * @description share link to FB
     */
    public static void share(boolean useAppLink, String url, String title, String redirectUrl, String description, String image, String hashtag, String quote, String playerId, String shareType, final XinydInterface.onThirdPartyShareListener _onThirdPartyShareListener) {
        // Builds a link to the fb_share.php page under url, carrying the title, description,
        // image, app id and redirect as query parameters, and shares that link.
        mOnThirdPartyShareListener = _onThirdPartyShareListener;
        if (!TextUtils.isEmpty(playerId)) {
            mPlayerId = playerId;
        }
        if (!TextUtils.isEmpty(shareType)) {
            mType = shareType;
        }
        if (!initShareDialog()) {
            _onThirdPartyShareListener.onFailed();
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // url is used as a plain prefix, so it needs its trailing slash; each value is
                // URL-encoded as UTF-8, so a title of "Big Win" becomes Big+Win, and a null value
                // makes encode throw, which reports onFailed. useAppLink becomes 1 or 0.
                String contentUrl = url + "fb_share.php?use_app_link=" + (useAppLink ? 1 : 0) + "&title=" + URLEncoder.encode(title, "utf-8") + "&description=" + URLEncoder.encode(description, "utf-8") + "&image=" + URLEncoder.encode(image, "utf-8") + "&app_id=" + URLEncoder.encode(Constant.fbAppID, "utf-8") + "&redirect_url=" + URLEncoder.encode(redirectUrl, "utf-8");
                XinydUtils.logE("contentUrl: " + contentUrl);
                builder.setContentUrl(Uri.parse(contentUrl));
                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag build = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    builder.setShareHashtag(build);
                }
                // Hashtag and quote are optional and skipped when empty.
                if (!TextUtils.isEmpty(quote)) {
                    builder.setQuote(quote);
                }
                ShareLinkContent linkContent = builder.build();
                mShareDialog.show(linkContent);
            } catch (Exception e) {
                if (_onThirdPartyShareListener != null) {
                    _onThirdPartyShareListener.onFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (_onThirdPartyShareListener != null) {
                _onThirdPartyShareListener.onFailed();
            }
        }
    }

    /**
     * Shares url as given, with an optional hashtag and quote; type replaces the stored share type
     * only when non-empty.
     */
    public static void share(String url, String type, String hashtag, String quote, final XinydInterface.onThirdPartyShareListener _onThirdPartyShareListener) {
        mOnThirdPartyShareListener = _onThirdPartyShareListener;
        if (!TextUtils.isEmpty(type)) {
            mType = type;
        }
        if (!initShareDialog()) {
            _onThirdPartyShareListener.onFailed();
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(url));
                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag build = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    builder.setShareHashtag(build);
                }
                if (!TextUtils.isEmpty(quote)) {
                    builder.setQuote(quote);
                }
                ShareLinkContent linkContent = builder.build();
                mShareDialog.show(linkContent);
            } catch (Exception e) {
                if (_onThirdPartyShareListener != null) {
                    _onThirdPartyShareListener.onFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (_onThirdPartyShareListener != null) {
                _onThirdPartyShareListener.onFailed();
            }
        }
    }

    /**
     * Uploads the third-party id and token for the current platform user on a new thread; the
     * result is only logged and failures produce no callback.
     */
    private static void updateFacebookToken(String uid, String updateToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("tp_user_id", uid);
                    postData.put("access_token", updateToken);
                    postData.put("uid", Constant.currentUser.getUserID());
                    postData.put("tp_code", "fb");
                    postData.put("tp_app_id", Constant.fbAppID);
                    String result = XinydNetwork.makeRequest(Constant.platformURL, postData, "update_third_token");
                    XinydUtils.logE("update_third_token: " + result);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Private callback between getProfileFromAccessToken and handleProfile; onFailed receives a
     * message already fetched through XinydUtils.getMessage.
     */
    private interface onGetFacebookProfileListener {
        void onSuccessed(String fbID, String name, String email, String tokenForBusiness);

        void onFailed(String error);
    }
}
