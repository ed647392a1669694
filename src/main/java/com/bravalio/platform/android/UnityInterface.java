/*
 * Bridges calls from a Unity game to the native SDK: each public static method takes one String
 * from the game (ignored, passed through, or parsed as JSON with optString/optInt defaults), calls
 * an SDK helper, and answers either by returning a String at once or by sending a result back
 * through UnityCallBack. Most asynchronous answers are JSON objects whose opCode says which
 * request they answer and whose status is 1 for success or 0 for failure, so the game can route
 * replies that arrive later and in any order. The methods share state through Constant (the
 * activity, platform ID, device ID and cached flags) and through two shared-preference keys.
 * markLoginFailed writes local_ip, and checkLoginIp later compares the current address against it,
 * so the comparison only has a baseline once a failed login has been marked.
 */
package com.bravalio.platform.android;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.bravalio.platform.android.apm.ApmAgent;
import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.autoupdate.AutoUpdater;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.emulator.checker.EmulatorChecker;
import com.bravalio.platform.android.experiment.XinydExperiment;
import com.bravalio.platform.android.facebook.FacebookFriend;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayReview;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.XinydLogin;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.minor.XinydMinorUtils;
import com.bravalio.platform.android.notification.NotificationUtils;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.privacy.PrivacyInfo;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.track.DataMode;
import com.bravalio.platform.android.utils.IconChangeUtils;
import com.bravalio.platform.android.utils.SystemInfoUtils;
import com.bravalio.platform.android.utils.XinydDeeplinkValueUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every entry point has the same single-String signature so the game can invoke any of them the
 * same way. The opCodes used here are 1 for login, 27 camera image, 40 to 42 email query, bind and
 * unbind, 45 privacy, 46 Play Games popup, 47 restart, 48 IP check, 49 version, 50 to 52
 * experiment groups, 53 Facebook picture, 54 Facebook friends, and 55 and 56 picture access.
 */
public class UnityInterface {
    public static void gpgLogin(String args) {
        // The login is posted to the activity's UI thread, so the sign-in flow starts there
        // whatever thread the game called from; this method itself returns before the login
        // finishes.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only success reaches the game, as an opCode 1 message with session ID, token and
                // platform ID. Failure and cancel are only written to the log, so the game
                // receives no reply in those cases.
                Xinyd.tpLogin("gpg", new XinydInterface.onXinydLoginListener() {
                    @Override
                    public void onSuccessed(XinydUser user) {
                        String sessionId = user.getUserSession().getSID();
                        String token = user.getUserSession().getToken();
                        Log.e("xydSDK", "sessionID is " + sessionId);
                        JSONObject result = new JSONObject();
                        try {
                            result.put("opCode", 1);
                            result.put("sessionID", sessionId);
                            result.put("loginToken", token);
                            // Integer.valueOf makes platformID a JSON number rather than a string
                            // in the message.
                            result.put("platformID", Integer.valueOf(Constant.platformID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String strResult = result.toString();
                        XinydUtils.logD("result1: " + strResult);
                        UnityCallBack.unitySendMesage(strResult);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.e("xydSDK", "onFail");
                    }

                    @Override
                    public void onCanceled() {
                        Log.e("xydSDK", "onCanceled");
                    }
                });
            }
        });
    }

    /**
     * 同 gpgLogin，区别为登录前先调用 savePgsId，并使用 tpLoginNew 登录
     */
    public static void gpgLoginNew(String args) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlayGamesHelperNew.savePgsId();
                // The reply built here has the same shape as in gpgLogin, so the game can handle
                // both with one opCode 1 handler.
                Xinyd.tpLoginNew("gpg", new XinydInterface.onXinydLoginListener() {
                    @Override
                    public void onSuccessed(XinydUser user) {
                        String sessionId = user.getUserSession().getSID();
                        String token = user.getUserSession().getToken();
                        Log.e("xydSDK", "sessionID is " + sessionId);
                        JSONObject result = new JSONObject();
                        try {
                            result.put("opCode", 1);
                            result.put("sessionID", sessionId);
                            result.put("loginToken", token);
                            result.put("platformID", Integer.valueOf(Constant.platformID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String strResult = result.toString();
                        XinydUtils.logD("result1: " + strResult);
                        UnityCallBack.unitySendMesage(strResult);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.e("xydSDK", "onFail");
                    }

                    @Override
                    public void onCanceled() {
                        Log.e("xydSDK", "onCanceled");
                    }
                });
            }
        });
    }

    public static void launchGoogleReview(String args) {
        // The argument is ignored; the review flow is started against the current activity.
        GooglePlayReview.launchGoogleReview(Constant.activity);
    }

    /**
     * Records the state of a failed login for later checks. The address is saved only if none is
     * stored yet, so the first failure's address stays the baseline. For example, a failure while
     * Constant.localIp is A stores A, and a later failure while it is B keeps A.
     */
    public static void markLoginFailed(String args) {
        if (XinydSharedPreferencesUtils.getStringValue("local_ip").isEmpty()) {
            XinydSharedPreferencesUtils.saveStringValue("local_ip", Constant.localIp);
        }
        // The flag is written only when it is not already true, so repeated calls do not rewrite
        // it.
        if (!XinydSharedPreferencesUtils.getBooleanValue("need_restart")) {
            XinydSharedPreferencesUtils.saveBooleanValue("need_restart", true);
        }
    }

    public static void checkLoginIp(String args) {
        // Looks up the current address asynchronously and answers with opCode 48. On success,
        // hasChanged tells whether it differs from the address markLoginFailed stored. On failure,
        // status is 0 and hasChanged is left out, so the game must check status first.
        PingUtils.getIp(new XinydInterface.onGetIpListener() {
            @Override
            public void onSuccessed(String newIp) {
                JSONObject result = new JSONObject();
                try {
                    boolean hasChanged = false;
                    // The stored value is the receiver of equals, so a null newIp counts as
                    // changed rather than throwing. Example: stored A and new A gives hasChanged
                    // 0, while stored A and new B gives 1.
                    if (!XinydSharedPreferencesUtils.getStringValue("local_ip").equals(newIp)) {
                        hasChanged = true;
                    }
                    result.put("opCode", 48);
                    result.put("status", 1);
                    // Booleans go to the game as integers 1 or 0, the same as every other flag
                    // this class sends.
                    result.put("hasChanged", hasChanged?1:0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strResult = result.toString();
                XinydUtils.logD("result1: " + strResult);
                UnityCallBack.unitySendMesage(strResult);
            }

            @Override
            public void onFailed() {
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 48);
                    result.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strResult = result.toString();
                XinydUtils.logD("result1: " + strResult);
                UnityCallBack.unitySendMesage(strResult);
            }
        });
    }

    /**
     * Answers through the callback rather than a return value, even though the work is
     * synchronous. status is always 1, and hasRestarted mirrors Constant.hasRestart as 1 or 0.
     */
    public static void checkRestart(String args) {
        JSONObject result = new JSONObject();
        try {
            result.put("opCode", 47);
            result.put("status", 1);
            result.put("hasRestarted", Constant.hasRestart?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strResult = result.toString();
        XinydUtils.logD("result1: " + strResult);
        UnityCallBack.unitySendMesage(strResult);
    }

    public static void checkVersion(String args) {
        // Replies with opCode 49: latestVersion on success, or status 0 with the SDK's errorCode
        // and errorMsg on failure.
        XinydUtils.getLatestVersion(new XinydInterface.onGetAppVersionListener() {
            @Override
            public void onSuccessed(String latestVersion) {
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 49);
                    result.put("status", 1);
                    result.put("latestVersion", latestVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String resultStr = result.toString();
                XinydUtils.logD("result1: " + resultStr);
                UnityCallBack.unitySendMesage(resultStr);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 49);
                    result.put("status", 0);
                    result.put("errorCode", errCode);
                    result.put("errorMsg", errMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String resultStr = result.toString();
                XinydUtils.logD("result1: " + resultStr);
                UnityCallBack.unitySendMesage(resultStr);
            }
        });
    }

    /**
     * Synchronous: the group string is returned directly. Missing keys become empty strings. Any
     * exception, from bad JSON or from devideGroup itself, is swallowed, and the initial empty
     * result is returned, so the caller cannot tell a failure from an empty assignment.
     */
    public static String devideGroups(String params) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            String groupsStr = jsonObject.optString("groups", "");
            String uniqueKey = jsonObject.optString("uniqueKey", "");
            // The device ID from Constant is the identity passed along with the group list and
            // key, so repeated calls on one device pass the same inputs.
            result = XinydExperiment.devideGroup(Constant.deviceID, groupsStr, uniqueKey);
        } catch (Exception e) {
        }
        return result;
    }

    public static void jumpToAppSetting(String params) {
        NotificationUtils.jumpToAppSettings();
    }

    public static void logProtoEvent(String params) {
        // The raw parameter string is forwarded unparsed, tagged with the protobuf data mode.
        BigDataTrack.logEvnets(params, DataMode.DATA_MODE_PROTOBUF);
    }

    public static void getFbFriendsList(String args) {
        // All outcomes go through UnityCallBack.getFbFriendsList with opCode 54, then status, then
        // a result code and message. Success is 1 with code 0. No bound account is 0 with code 1.
        // A general failure is 0 with code -1. A token failure is 0 with code 401. Only success
        // carries the array.
        FacebookHelper.getFbFriendsList(new XinydInterface.onGetFacebookFriendsListener() {
            @Override
            public void onSuccess(ArrayList<FacebookFriend> data) {
                try {
                    JSONArray arrData = new JSONArray();
                    // Each friend becomes an object with uid, name and picture; an empty friend
                    // list still succeeds, with an empty array.
                    for (FacebookFriend d: data) {
                        JSONObject j = new JSONObject();
                        j.put("uid", d.getUid());
                        j.put("name", d.getName());
                        j.put("picture", d.getPicture());
                        arrData.put(j);
                    }
                    UnityCallBack.getFbFriendsList(54, 1, 0,"", arrData);
                } catch (Exception e) {
                    UnityCallBack.getFbFriendsList(54, 0, -1,e.getMessage(), null);
                }
            }

            @Override
            public void onNoBind() {
                UnityCallBack.getFbFriendsList(54, 0, 1,"No bind FB", null);
            }

            @Override
            public void onFailed(String errorMsg) {
                UnityCallBack.getFbFriendsList(54, 0, -1, errorMsg, null);
            }

            @Override
            public void onTokenFailure() {
                UnityCallBack.getFbFriendsList(54, 0, 401,"Token Failure", null);
            }
        });
    }

    public static void getFbMePicture(String args) {
        // Replies with opCode 53; failure sends status 0 with an empty picture string instead of
        // null.
        FacebookHelper.getFbMePicture(new XinydInterface.onGetFacebookPictureListener() {
            @Override
            public void onSuccess(String picture) {
                UnityCallBack.getFbMePicture(53, 1, picture);
            }

            @Override
            public void onFailed() {
                UnityCallBack.getFbMePicture(53, 0, "");
            }
        });
    }

    public static String getOrientation(String args) {
        // Returns the Android Configuration orientation constant as decimal text, for example "1"
        // for portrait and "2" for landscape.
        return String.valueOf(Constant.activity.getResources().getConfiguration().orientation);
    }

    /**
     * Replies with opCode 41. The second value is 0 on success, the server's errCode on failure,
     * or 801 when the request hits its limit, in which case validTimeLimit is also passed. The
     * requested email is echoed back in every case. A parse error is only logged, and the game
     * gets no reply.
     */
    public static void bindUserEmail(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String playerId = jsonObject.optString("player_id");
            String email = jsonObject.optString("email");
            // email is captured by the anonymous listener, so each reply echoes the address of the
            // request it answers.
            Xinyd.bindUserEmail(playerId, email,new XinydInterface.onBindEmailListener() {
                @Override
                public void onSuccessed(String reponseStr) {
                    UnityCallBack.bindUserEmail(41, 0, reponseStr, email, 0);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    UnityCallBack.bindUserEmail(41, errCode, errMsg, email, 0);
                }

                @Override
                public void onTriggerLimit(String reponseStr, long validTimeLimit) {
                    UnityCallBack.bindUserEmail(41, 801, reponseStr, email, validTimeLimit);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void queryUserEmail(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String playerId = jsonObject.optString("player_id");
            // Replies with opCode 40. Success passes a code of 0 with the response and its status.
            // Failure passes the server error. 801 marks the limit case, with blank strings and
            // the valid time limit.
            Xinyd.queryUserEmail(playerId, new XinydInterface.onQueryEmailListener() {
                @Override
                public void onBound(String responseStr, int status) {
                    UnityCallBack.queryUserEmail(40, 0, "", responseStr, status, 0);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    UnityCallBack.queryUserEmail(40, errCode, errMsg, "", 0, 0);
                }

                @Override
                public void onTriggerLimit(String responseStr, long validTimeLimit) {
                    UnityCallBack.queryUserEmail(40, 801, "", "", 0, validTimeLimit);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void unbindUserEmail(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String playerId = jsonObject.optString("player_id");
            // Replies with opCode 42: 0 with the response on success, or the server errCode with
            // its message on failure.
            Xinyd.unbindUserEmail(playerId, new XinydInterface.onUnbindEmailListener() {
                @Override
                public void onSuccessed(String reponseStr) {
                    UnityCallBack.unbindUserEmail(42, 0, reponseStr);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    UnityCallBack.unbindUserEmail(42, errCode, errMsg);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void getPrivacyState(String args) {
        // Three possible replies share opCode 45. In a strict-privacy location, both cookie states
        // are sent as 1 or 0. Outside one, status is 1 but isPrivacyStrictLocation is 0 and the
        // cookie fields are absent. On failure, only status 0 is sent.
        PrivacyPolicyDialog.getPrivacyState(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                Log.d("xydSDK", "getPrivacyState Success");
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 45);
                    result.put("status", 1);
                    result.put("isPrivacyStrictLocation", 1);
                    // Each button's boolean status becomes 1 or 0.
                    result.put("performanceCookieState", privacyInfo.performance_cookie_button.button_status?1:0);
                    result.put("marketingCookieState", privacyInfo.marketing_cookie_button.button_status?1:0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strResult = result.toString();
                XinydUtils.logD(strResult);
                UnityCallBack.unitySendMesage(strResult);
            }

            @Override
            public void onNotPrivacyLocation() {
                Log.d("xydSDK", "getPrivacyState Success");
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 45);
                    result.put("status", 1);
                    result.put("isPrivacyStrictLocation", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strResult = result.toString();
                XinydUtils.logD(strResult);
                UnityCallBack.unitySendMesage(strResult);
            }

            @Override
            public void onFailed() {
                Log.d("xydSDK", "getPrivacyState failed");
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 45);
                    result.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strResult = result.toString();
                XinydUtils.logD(strResult);
                UnityCallBack.unitySendMesage(strResult);
            }
        });
    }

    /**
     * The argument is ignored; the dialog helper is called with no input.
     */
    public static void showPrivacyDialogView(String args) {
        PrivacyPolicyDialog.showPrivacyDialogView();
    }

    /**
     * Missing cookie keys read as 0 through optInt. The fixed label "ingame" is passed as the
     * third argument to updatePrivacyState.
     */
    public static void updatePrivacyState(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            int performanceCookieState = jsonObject.optInt("performanceCookieState");
            int marketingCookieState = jsonObject.optInt("marketingCookieState");

            PrivacyPolicyDialog.updatePrivacyState(performanceCookieState, marketingCookieState, "ingame");
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * All five fields default to empty strings, so a partial JSON object still uploads; only
     * unparseable JSON stops it, and that is logged.
     */
    public static void uploadTargetExperimentalLog(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String expID = jsonObject.optString("expID", "");
            String playerID = jsonObject.optString("playerID", "");
            String eventName = jsonObject.optString("eventName", "");
            String eventValue = jsonObject.optString("eventValue", "");
            String trackingGroup = jsonObject.optString("trackingGroup", "");

            XinydExperiment.uploadTargetExperimentalLog(expID, playerID, eventName, eventValue, trackingGroup);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * The three experiment-group queries differ only in their inputs and opCode (51 by user, 50 by
     * device, 52 by player). They share one listener class, so their replies have the same shape.
     */
    public static void getExperimentalGroupsByUserId(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String scene = jsonObject.optString("scene", "");
            XinydExperiment.getExperimentalGroupsByUserId(scene, new onGetExperimentGroupListenerImpl(51));
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void getExperimentalGroupsByDeviceId(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String scene = jsonObject.optString("scene", "");
            XinydExperiment.getExperimentalGroupsByDeviceId(scene, new onGetExperimentGroupListenerImpl(50));
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void getExperimentalGroupsByPlayerId(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String scene = jsonObject.optString("scene", "");
            String playerId = jsonObject.optString("playerID", "");
            String serverId = jsonObject.optString("serverID", "");
            String createTime = jsonObject.optString("createTime", "");
            String createCountryCode = jsonObject.optString("createCountryCode", "");
            // Missing player fields are passed as empty strings, not omitted.
            XinydExperiment.getExperimentalGroupsByPlayerId(scene, playerId, serverId, createTime, createCountryCode, new onGetExperimentGroupListenerImpl(52));
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Holds the opCode given at construction and stamps it on every reply, so one listener type
     * can answer all three experiment queries.
     */
    static class onGetExperimentGroupListenerImpl implements XinydInterface.onGetExperimentGroupListener {

        int opCode;
        public onGetExperimentGroupListenerImpl(int op) {
            opCode = op;
        }
        @Override
        public void onSuccessed(JSONArray jArr, String errorMsg) {
            JSONObject result = new JSONObject();
            try {
                result.put("opCode", opCode);
                result.put("status", 1);

                // The array is nested as a JSON array, not a string. With org.json, putting a null
                // value removes the key, so a null array leaves groupInfo out of the reply.
                result.put("groupInfo", jArr);
                // errorMsg is included even on success, carrying whatever text the SDK returned
                // with the groups.
                result.put("errorMsg", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strResult = result.toString();
            XinydUtils.logD("result1: " + strResult);
            UnityCallBack.unitySendMesage(strResult);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            JSONObject result = new JSONObject();
            try {
                result.put("opCode", opCode);
                result.put("status", 0);
                result.put("errorCode", errCode);
                result.put("errorMsg", errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strResult = result.toString();
            XinydUtils.logD("result1: " + strResult);
            UnityCallBack.unitySendMesage(strResult);
        }
    }

    public static void getImageFromCameraToPhotoWall(String args) {
        // Replies with opCode 27: width, height and path of the captured image on success, or
        // status 0 alone on failure.
        Xinyd.getImageFromCameraToPhotoWall(new XinydInterface.onSelectChatImageListener() {
            @Override
            public void onSuccess(int width, int height, String path) {
                Log.d("xydSDK", "getImageFromCameraToPhotoWall success, width: " + width + ", height: " + height + ", imagePath: " + path);
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 27);
                    result.put("status", 1);
                    result.put("width", width);
                    result.put("height", height);
                    result.put("path", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //得到结果，返回unity中
                UnityCallBack.unitySendMesage(result.toString());
            }

            @Override
            public void onFailed() {
                Log.d("xydSDK", "getImageFromCameraToPhotoWall failed");
                JSONObject result = new JSONObject();
                try {
                    result.put("opCode", 27);
                    result.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityCallBack.unitySendMesage(result.toString());
            }
        });
    }

    /**
     * compressorSize defaults to 1 and maxSize to 10 when absent. The callback's boolean is true
     * only for the exceeds-max outcome. Success fills in size and path, and a failure carries an
     * error message. A parse error only prints a trace, with no reply.
     */
    public static void compressorImageFromAlbum(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            int compressorSize = jsonObject.optInt("compressorSize", 1);
            int maxSize = jsonObject.optInt("maxSize", 10);
            LocalPictureHelper.compressorImageFromAlbum(compressorSize, maxSize, new XinydInterface.onCompressorImageFromAlbumListener() {
                @Override
                public void onSuccess(int width, int height, String path) {
                    UnityCallBack.compressorImageFromAlbumCallback(width, height, path, false, "");
                }

                @Override
                public void onFailed(String errMsg) {
                    UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", false, errMsg);
                }

                @Override
                public void onExceedsMaxValue() {
                    UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", true, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkPicAccess(String args) {
        // Below Android Q (API 29), WRITE_EXTERNAL_STORAGE is actually checked. On Q and later,
        // the reply is 1 at once without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The permission outcomes map to 1 when granted, 0 when refused once or when no tips
            // are shown, and -1 when the permission was never requested.
            XinydPermission.checkPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new XinydInterface.onCheckPermissionListener() {
                @Override
                public void onHasPermission() {
                    UnityCallBack.checkPicAccess(55, 1);
                }

                @Override
                public void onRefusedOnce() {
                    UnityCallBack.checkPicAccess(55, 0);
                }

                @Override
                public void onNotRequest() {
                    UnityCallBack.checkPicAccess(55, -1);
                }

                @Override
                public void onNoTips() {
                    UnityCallBack.checkPicAccess(55, 0);
                }
            });
        } else {
            UnityCallBack.checkPicAccess(55, 1);
        }
    }

    public static void requestPicAccess(String args) {
        // Replies through the same checkPicAccess callback but with opCode 56. Unlike
        // checkPicAccess, there is no version split, so the request is made on every Android
        // version.
        XinydPermission.requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new XinydInterface.onRequestPermissionListener() {
            @Override
            public void onSuccessed() {
                UnityCallBack.checkPicAccess(56, 1);
            }

            @Override
            public void onFailed(int errCode) {
                UnityCallBack.checkPicAccess(56, 0);
            }
        });
    }

    public static void registerNotification(String args) {
        XinydNotification.registerNotification();
    }

    /**
     * Returns "1" when the default time zone is in daylight saving time at the current moment,
     * otherwise "0".
     */
    public static String isDaylightSavingTime(String args) {
        boolean isTrue = false;
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        Date time = cal.getTime();
        boolean inDaylightTime = tz.inDaylightTime(time);
        isTrue = inDaylightTime;
        if (isTrue) {
            return "1";
        } else {
            return "0";
        }
    }

    public static void testSpeedFromUrls(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // optJSONArray yields null when urls is missing or not an array, and that null is
            // passed on unchanged.
            JSONArray jsonArrayUrl = jsonObject.optJSONArray("urls");
            XinydNetwork.testSpeedFromUrls(jsonArrayUrl, new XinydInterface.onTestCDNSpeedListener() {
                @Override
                public void onResult(JSONArray jsonArray) {
                    // Success sends the result array with an empty error; failure sends a null
                    // array with the message.
                    UnityCallBack.testSpeedFromUrlsCallback(jsonArray, "");
                }

                @Override
                public void onFailed(String errMsg) {
                    UnityCallBack.testSpeedFromUrlsCallback(null, errMsg);
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void recommendedCDN(String args) {
        // The third callback argument is 1 with the URL on success, or 0 with an empty URL and the
        // error on failure.
        XinydNetwork.recommendedCDN(new XinydInterface.onRecommendedCDNListener() {
            @Override
            public void onSuccessed(String url) {
                UnityCallBack.recommendedCDNCallback(url, "", 1);
            }

            @Override
            public void onFailed(String errMsg) {
                UnityCallBack.recommendedCDNCallback("", errMsg, 0);
            }
        });
    }

    public static String getSystemTotalMemory(String args) {
        // Returns the number as text, in whatever unit SystemInfoUtils uses.
        return String.valueOf(SystemInfoUtils.getSystemTotalMemory());
    }

    public static String getCpuType(String args) {
        return SystemInfoUtils.getCpuType();
    }

    public static String isEmulator(String args) {
        // Reads the flag cached in Constant, rather than running a new check as checkCpuType does.
        return String.valueOf(Constant.isEmulator?1:0);
    }

    /**
     * Returns "1" when the package manager reports the HPE_EXPERIENCE system feature, otherwise
     * "0".
     */
    public static String isGooglePlayGamesOnPC(String args) {
        PackageManager pm = Constant.activity.getPackageManager();
        String hpeExperience = "com.google.android.play.feature.HPE_EXPERIENCE";
        boolean hasHpeExperience = pm.hasSystemFeature(hpeExperience);
        return String.valueOf(hasHpeExperience?1:0);
    }

    public static void initContext(String args) {
        // The APM context result is reduced to 1 or 0; the failure message is not passed to the
        // game.
        ApmAgent.initContext(new XinydInterface.onAPMInitContextListener(){

            @Override
            public void onSuccess() {
                UnityCallBack.apmInitContext(1);
            }

            @Override
            public void onFailed(String errMsg) {
                UnityCallBack.apmInitContext(0);
            }
        });
    }

    /**
     * An absent sceneId becomes "", and an absent maxTime the 60 seconds of ApmAgent's default.
     */
    public static void markSceneLoadWithMaxTime(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String sceneId = jsonObject.optString("sceneId");
            int maxTime = jsonObject.optInt("maxTime", 60);
            ApmAgent.markSceneLoad(sceneId, maxTime);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * -1 marks a missing playerStateLength, so it is distinguishable from a real length of 0.
     * XydApm counts the player states itself, so the length is not passed on.
     */
    public static void markSceneFin(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            int playerStateLength = jsonObject.optInt("playerStateLength", -1);
            XydApm.getInstance().markSceneFin();
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * An absent timestamp is passed as -1, and absent state as "". The state belongs to the scene
     * XydApm is collecting, so sceneName is not passed on.
     */
    public static void addPlayerState(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String sceneName = jsonObject.optString("sceneName", "");
            long timestamp = jsonObject.optLong("timestamp", -1L);
            String state = jsonObject.optString("state", "");
            XydApm.getInstance().addPlayerState(timestamp, state);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Replies with opCode 46. On success, popType, loginType and two nested objects (gpgInfo and
     * lastUserByDevice) are sent; on failure, errorCode and errorMsg. A missing serverType reads
     * as an empty string.
     */
    public static void checkGpgPopup(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String serverType = jsonObject.optString("serverType");
            // The listener is built fully before checkGpgPopup is called, so any synchronous
            // callback from the helper already has it.
            XinydInterface.onCheckGpgListener callback = new XinydInterface.onCheckGpgListener() {
                @Override
                public void onSuccessed(String popType, String loginType, JSONObject gpgInfo, JSONObject lastUserByDevice) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("opCode", 46);
                        result.put("status", 1);
                        result.put("popType", popType);
                        result.put("loginType", loginType);
                        result.put("gpgInfo", gpgInfo);
                        result.put("lastUserByDevice", lastUserByDevice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strResult = result.toString();
                    XinydUtils.logD("result1: " + strResult);
                    UnityCallBack.unitySendMesage(strResult);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("opCode", 46);
                        result.put("status", 0);
                        result.put("errorCode", errCode);
                        result.put("errorMsg", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strResult = result.toString();
                    XinydUtils.logD("result1: " + strResult);
                    UnityCallBack.unitySendMesage(strResult);
                }
            };
            GooglePlayGamesHelperNew.checkGpgPopup(serverType, callback);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void openUrlWithLoginStatus(String args) {
        // The raw argument string is passed through without parsing.
        XinydLogin.openUrlWithLoginStatus(args);
    }

    public static void changeAppIcon(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String iconString = jsonObject.optString("icon", "");
            // The first argument to changeAppIcon is always true here; a missing icon key is
            // passed as an empty string.
            IconChangeUtils.changeAppIcon(true, iconString);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void showMinorAuthenticationView(String args) {
        // The close callback carries no data; it only tells the game the view was closed.
        XinydMinorUtils.showMinorAuthenticationView(args, new XinydMinorUtils.OnCloseMinorAutnenticationViewListener() {
            @Override
            public void onClosed() {
                UnityCallBack.showMinorAuthenticationViewCallback();
            }
        });
    }

    public static void shareLink(final String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String tp_code = jsonObject.optString("tpCode", "");
            String type = jsonObject.optString("type", "");
            String subType = jsonObject.optString("subType", "");
            String deeplinkValue = jsonObject.optString("deeplinkValue", "");
            String imgSrc = jsonObject.optString("imgSrc", "");
            String title = jsonObject.optString("title", "");
            String desc = jsonObject.optString("desc", "");
            String linkParams = jsonObject.optString("linkParams", "");
            // The third-party code is echoed back so the game can match replies: -1 for canceled,
            // 0 for failed, 1 for success. onFileNotExist sends nothing.
            XinydShareUtils.shareLink(tp_code, type, subType, deeplinkValue, imgSrc, title, desc, linkParams, new XinydInterface.onPhotoShareListener() {
                @Override
                public void onCanceled() {
                    UnityCallBack.shareLinkCallback(tp_code, -1);
                }

                @Override
                public void onFailed() {
                    UnityCallBack.shareLinkCallback(tp_code, 0);
                }

                @Override
                public void onSuccessed() {
                    UnityCallBack.shareLinkCallback(tp_code, 1);
                }

                @Override
                public void onFileNotExist() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAppBySDK(String args) {
        // The argument is ignored; the update runs with whatever state AutoUpdater already holds.
        AutoUpdater.updateApp();
    }

    public static void checkDiscordUserInServer(String args) {
        // The raw argument string goes to the helper. The reply carries the data object with an
        // empty error, or null data with the error message.
        XinydThirdPartyUtils.checkDiscordUserInServer(args, new XinydInterface.onCheckDiscordUserInServerListener() {
            @Override
            public void onSuccess(JSONObject data) {
                UnityCallBack.checkDiscordUserInServerCallback(data, "");
            }
            @Override
            public void onFailed(String errmsg) {
                UnityCallBack.checkDiscordUserInServerCallback(null, errmsg);
            }
        });
    }

    public static void getExternalPayUrl(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String giftbagId = jsonObject.optString("giftbagId", "");
            String playerId = jsonObject.optString("playerId", "");
            String serverId = jsonObject.optString("serverId", "");
            String extra = jsonObject.optString("extra", "");
            // The four fields, each defaulting to an empty string, go to the helper; no result is
            // sent back from this method.
            XinydUtils.getExternalPayUrl(giftbagId, playerId, serverId, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getSafeAreaPadding(String args) {
        // DisplayCutout exists only from API 28 (P); on older versions zero padding is reported at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View rootView = Constant.activity.getWindow().getDecorView();

            // insets are only available once the view is attached
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = rootView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            // Reports the cutout's safe insets in the order left, right, top,
                            // bottom. The early return keeps the zero fallback below from sending
                            // a second reply.
                            UnityCallBack.getSafeAreaPaddingCallback(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom());
                            return;
                        }
                    }
                    // Reached when there are no insets or no cutout, so the game always gets
                    // exactly one reply.
                    UnityCallBack.getSafeAreaPaddingCallback(0, 0, 0, 0);
                }
            });
        } else {
            UnityCallBack.getSafeAreaPaddingCallback(0, 0, 0, 0);
        }
    }

    /**
     * Generic form of gpgLoginNew for any third-party code. The JSON is parsed on the calling
     * thread, and only the login runs on the UI thread. tp_code is final so the Runnable can
     * capture it. A missing tpCode passes an empty string.
     */
    public static void tpLoginNew(String args) {
        try{
            JSONObject jsonObject = new JSONObject(args);
            final String tp_code = jsonObject.optString("tpCode");
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Xinyd.tpLoginNew(tp_code, new XinydInterface.onXinydLoginListener() {
                        @Override
                        public void onSuccessed(XinydUser user) {
                            String sessionId = user.getUserSession().getSID();
                            String token = user.getUserSession().getToken();
                            Log.e("xydSDK", "sessionID is " + sessionId);
                            JSONObject result = new JSONObject();
                            try {
                                result.put("opCode", 1);
                                result.put("sessionID", sessionId);
                                result.put("loginToken", token);
                                result.put("platformID", Integer.valueOf(Constant.platformID));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same opCode 1 payload as the other login entry points. As there,
                            // failure and cancel only log, and the game gets no reply.
                            UnityCallBack.unitySendMesage(result.toString());
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            Log.e("xydSDK", "onFailed");
                        }

                        @Override
                        public void onCanceled() {
                            Log.e("xydSDK", "onCanceled");
                        }
                    });
                }
            });
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void triggerDeeplinkCallback(String args) {
        XinydDeeplinkValueUtils.triggerDeeplinkCallback();
    }

    public static String testReturn(String args) {
        // Returns a fixed string no matter what the argument is.
        return "testtest";
    }

    public static void openApp(String args) {
        // Parse or open errors are swallowed without logging, so a bad call does nothing and
        // reports nothing.
        try {
            JSONObject jsonObject = new JSONObject(args);
            String appLink = jsonObject.optString("appLink", "");
            String url = jsonObject.optString("url", "");
            Xinyd.openApp(appLink, url);
        } catch (Exception e){

        }
    }

    public static void googleStorePay(String args) {

        try {
            JSONObject jsonObject = new JSONObject(args);
            String channelID = jsonObject.optString("channelID", "");
            String serverID = jsonObject.optString("serverID", "");
            String giftbagID = jsonObject.optString("giftbagID", "");
            String extra = jsonObject.optString("extra", "");
            // The SDK call takes serverID, giftbagID, channelID, extra in that order, which
            // differs from the order the fields are read here; keep this in mind when editing.
            Xinyd.googleStorePay(serverID, giftbagID, channelID, extra);
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    public static void checkCpuType(String args) {
        // Each call builds a new checker, and the result string it reports is forwarded to the
        // game unchanged.
        EmulatorChecker.CheckResult ckResult = new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(String result) {
                UnityCallBack.checkCpuTypeCallback(result);
            }
        };
        EmulatorChecker emulatorChecker = new EmulatorChecker();
        emulatorChecker.checkEmulator(ckResult);
    }
}
