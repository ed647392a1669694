package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageAvatarView;

/**
 * Avatar of the hollywood skin: the common avatar stack.
 */
public class HollywoodMessageAvatarView extends CSMessageAvatarView {

    public HollywoodMessageAvatarView(Context context) {
        super(context);
    }
}
