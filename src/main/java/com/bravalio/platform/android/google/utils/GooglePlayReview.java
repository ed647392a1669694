package com.bravalio.platform.android.google.utils;

import android.app.Activity;

import com.bravalio.platform.android.utils.XinydUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play in-app review.
 */
public class GooglePlayReview {

    /**
     * Asks Play for a review flow and shows it over the activity. Play decides whether the card
     * really appears; a failed request is only logged.
     */
    public static void launchGoogleReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    manager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            XinydUtils.logD("google review flow finished");
                        }
                    });
                } else {
                    XinydUtils.logE("google review request failed: " + task.getException());
                }
            }
        });
    }
}
