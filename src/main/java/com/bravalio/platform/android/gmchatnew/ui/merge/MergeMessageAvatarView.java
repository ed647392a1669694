package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageAvatarView;

/**
 * Avatar of the merge skin: the common avatar stack.
 */
public class MergeMessageAvatarView extends CSMessageAvatarView {

    public MergeMessageAvatarView(Context context) {
        super(context);
    }
}
