package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Bottom bar holding the "original image" check box and the send button (and, in some games,
 * the back button). The context must be an Activity, and the parent a RelativeLayout.
 */
public class GameImageBottomLayout extends RelativeLayout {
    public GameImageBottomLayout(Context context) {
        super(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth((Activity) context, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
    }
}
