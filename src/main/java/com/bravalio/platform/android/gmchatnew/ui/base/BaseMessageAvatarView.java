package com.bravalio.platform.android.gmchatnew.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Avatar beside a chat row. Subclasses fill it and place it on the sender's side.
 */
public abstract class BaseMessageAvatarView extends FrameLayout {

    public BaseMessageAvatarView(Context context) {
        super(context);
    }

    public abstract void setAvatarViewData(boolean fromUser);

    public abstract void setAvatarViewPosition(boolean fromUser);
}
