/*
 * Builds the title label for the chat channel panel. The constructor keeps the context and then
 * calls initView once, which fixes the label's size, margins, background, localized title text,
 * text color, centering and text size through ChatSystemUtils helpers.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSChannelTitleTextView extends AppCompatTextView {
    private Context mContext;
    private Activity mActivity;

    public CSChannelTitleTextView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is created with an Activity context.
        mActivity = (Activity) context;
        mContext = context;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(480), ChatSystemUtils.ui2px(60));
        lp.setMargins(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(18), 0, ChatSystemUtils.ui2px(15));
        setLayoutParams(lp);
        setBackgroundColor(Color.rgb(67, 60, 51));
        // This drawable replaces the solid color set just above as the view's background.
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_channel_title_bg"));
        setText(ChatSystemUtils.getMessage("channel_title"));
        setTextColor(0xFFEEE7D3);
        setGravity(Gravity.CENTER);
        // The size is given in raw pixels so the value from ui2px is not scaled again as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setPadding(0,0,0,0);
    }
}
