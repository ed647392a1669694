/*
 * Declares a frame-layout dialog whose subclasses must attach click listeners for an accept action
 * and the privacy policy and service terms links.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseDialogView extends FrameLayout {
    public BaseDialogView(Context context) {
        super(context);
    }

    public abstract void setOnAcceptClickListener(OnClickListener listener);
    public abstract void setOnPrivacyPolicyClickListener(OnClickListener listener);
    public abstract void setOnServiceTermClickListener(OnClickListener listener);
}
