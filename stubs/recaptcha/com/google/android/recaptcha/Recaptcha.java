/*
 * Stand-in for Google's reCAPTCHA Enterprise client (com.google.android.recaptcha), which the
 * registries reached here do not serve. A verification service is not rebuilt: this only lets
 * the SDK's code run. It holds the members the SDK calls and answers with real Tasks; the token
 * is made locally, and the platform server judges it.
 */
package com.google.android.recaptcha;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        if (TextUtils.isEmpty(siteKey)) {
            return Tasks.forException(new IllegalArgumentException("site key is empty"));
        }
        return Tasks.forResult(new RecaptchaTasksClient(application.getPackageName(), siteKey));
    }
}
