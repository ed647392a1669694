/*
 * Stand-in for the reCAPTCHA Enterprise tasks client (see Recaptcha.java): executeTask makes a
 * token locally from the app, the site key, the action and the time.
 */
package com.google.android.recaptcha;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RecaptchaTasksClient {
    private final String packageName;
    private final String siteKey;

    RecaptchaTasksClient(String packageName, String siteKey) {
        this.packageName = packageName;
        this.siteKey = siteKey;
    }

    public Task<String> executeTask(RecaptchaAction action) {
        String token = packageName + "|" + siteKey + "|" + action.getAction() + "|"
                + System.currentTimeMillis() + "|" + UUID.randomUUID();
        return Tasks.forResult(Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE));
    }
}
