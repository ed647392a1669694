/*
 * Draws a thin colored horizontal divider for the chat toast panel, with its size and color set
 * once in the constructor.
 */
package com.bravalio.platform.android.chatsystemlite.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSToastLineView extends View {
    private Context mContext;
    private Activity mActivity;

    public CSToastLineView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        // Spans the parent's full width and is two scaled units tall, so it only works inside a
        // LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(2)));
        setBackgroundColor(Color.rgb(168, 154, 99));
    }
}
