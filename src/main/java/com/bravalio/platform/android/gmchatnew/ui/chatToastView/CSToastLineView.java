package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Gold line above and below a toast's text, two ui units high.
 */
public class CSToastLineView extends View {

    public CSToastLineView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(2)));
        setBackgroundColor(Color.rgb(168, 154, 99));
    }
}
