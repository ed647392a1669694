/*
 * Wraps one CSToastContentView in a FrameLayout with a tip background to form a single toast
 * entry, and setContentViewData passes the icon and text straight to that inner view.
 */
package com.bravalio.platform.android.chatsystemlite.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSToastSingleView extends FrameLayout {
    private Context mContext;
    private Activity mActivity;

    private CSToastContentView contentView;

    public CSToastSingleView(Context context) {
        super(context);
        mContext = context;
        // This cast throws ClassCastException unless the context is an Activity.
        mActivity = (Activity) mContext;
        initView();
        initChildView();
    }

    private void initChildView() {
        contentView = new CSToastContentView(mActivity);
        addView(contentView);
    }

    private void initView() {
        // These LinearLayout params only take effect inside a LinearLayout parent, where the
        // bottom margin adds space below this entry.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, XinydUtils.getPXWidth(mActivity, 10));
        setLayoutParams(layoutParams);
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_tip_bg"));
    }

    public void setContentViewData(String icon, String content) {
        contentView.setData(icon, content);
    }
}
