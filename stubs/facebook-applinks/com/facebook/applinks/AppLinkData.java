/*
 * Stand-in for Facebook's app-links library (com.facebook.android:facebook-applinks), which no
 * registry serves. Deferred app links are attribution data that only Facebook's server knows;
 * it is not rebuilt, so a fetch answers that there is no deferred link (null), as the real one
 * does for an install that came from no ad.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
