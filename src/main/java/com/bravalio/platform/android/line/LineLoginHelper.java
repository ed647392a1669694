package com.bravalio.platform.android.line;

import android.content.Intent;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;

/**
 * LINE login of the games that log in to LINE themselves (game 115). LINE's own app SDK is not
 * part of this build, so the login goes through the platform's browser login, as it does for the
 * other games; its answer comes back through XinydThirdPartyUtils.onNewIntent.
 */
public class LineLoginHelper {

    public static void login(XinydInterface.onThirdPartyLoginListener listener) {
        XinydThirdPartyUtils.tpLoginInBrowser("line", listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The browser login starts no activity for a result, so no result is waited for here.
    }
}
