/*
 * Sets up the Unity view, then configures the SDK from the manifest meta-data and starts its
 * services in a fixed order, all within onCreate. Once the game package information call succeeds,
 * the privacy policy dialog is shown on the UI thread, and session tracking starts only after that
 * dialog closes. The other lifecycle callbacks pass new intents, activity results and permission
 * results on to the SDK helpers, and report pause and resume to tracking.
 */
package com.eldero.everlegion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.antispam.XinydAntiSpam;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.GoogleLoginHelperNew;
import com.bravalio.platform.android.google.utils.GooglePlayGamesHelperNew;
import com.bravalio.platform.android.headicon.LocalPictureHelper;
import com.bravalio.platform.android.login.XinydShareUtils;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialog;
import com.bravalio.platform.android.provider.PreferenceProviderHelper;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The game's activity: holds the Unity player, starts the SDK for this game and hands the
 * activity callbacks on to the SDK classes that wait for them. The SDK settings are the
 * manifest's meta-data; xyd.platform_url, when present, replaces the platform base URLs, and
 * xyd.ws_url the base of the login websocket.
 */
public class MainActivity extends Activity {
    protected UnityPlayerWrapper mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayerWrapper(this);
        setContentView(mUnityPlayer);
        // Focus goes to the Unity view so that it receives key input.
        mUnityPlayer.requestFocus();

        // Any missing meta-data key reads from the Bundle as 0, null or false.
        Bundle settings = getSettings();
        XinydConfig.initSDK(this, settings.getInt("xyd.game_id"), settings.getString("xyd.language"),
                settings.getInt("xyd.platform_id"), settings.getString("xyd.platform"),
                settings.getString("xyd.client_id"), settings.getString("xyd.client_secret"),
                settings.getBoolean("xyd.debug"), settings.getString("xyd.mode"), getPackageName(), getPackageName());
        String platformURL = settings.getString("xyd.platform_url");
        if (!TextUtils.isEmpty(platformURL)) {
            // These assignments run after initSDK, so they replace whatever those fields hold at
            // that point, and the same single URL serves all five.
            Constant.platformURL = platformURL;
            Constant.origPlatformURL = platformURL;
            Constant.balancePlatformURL = platformURL;
            Constant.shareURL = platformURL;
            Constant.payPlatformURL = platformURL;
            // one base URL leaves no other to retry on
            XinydNetwork.phpServerCanRetry();
        }
        if (!TextUtils.isEmpty(settings.getString("xyd.ws_url"))) {
            // An absent or empty xyd.ws_url leaves the current wsURL unchanged.
            Constant.wsURL = settings.getString("xyd.ws_url");
        }

        // Adjust is given the Application rather than the activity.
        XinydAdjust.init(getApplication());
        XinydAntiSpam.getInstance().init(this);
        GooglePlayGamesHelperNew.initGamsSDK(this);
        GooglePlayGamesHelperNew.initSignInClient(this);
        GoogleLoginHelperNew.initGoogleSignIn(this);
        FacebookHelper.initFacebookSDK();
        XinydConfig.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
                // runOnUiThread posts the dialog to the main thread when the callback arrives on
                // another thread, and runs it at once otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyPolicyDialog.checkAndShowPolicy(new XinydInterface.onCloseListener() {
                            @Override
                            public void onClosed() {
                                // Tracking starts only after the policy dialog has been closed.
                                BigDataTrack.trackStart();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private Bundle getSettings() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and an empty Bundle lets each
            // getter in onCreate fall back to its default.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        XinydThirdPartyUtils.onNewIntent(intent);
        if (intent.getData() != null) {
            // Only intents that carry a data Uri reach the Adjust deep-link handling.
            XinydAdjust.handleDeeplink(intent.getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all five handlers in this order, whatever its request code.
        XinydThirdPartyUtils.onActivityResult(requestCode, resultCode, data);
        XinydShareUtils.onActivityResult(requestCode, resultCode, data);
        LocalPictureHelper.onActivityResult(requestCode, resultCode, data);
        ChatSystem.onActivityResult(requestCode, resultCode, data);
        XinydUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on after the framework's own handling.
        XinydPermission.xinydOnRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BigDataTrack.trackOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BigDataTrack.trackOnResume();
        // This runs on every resume, including the first one right after onCreate.
        PreferenceProviderHelper.uploadOtherAppDeviceIdWhenBack();
    }
}
