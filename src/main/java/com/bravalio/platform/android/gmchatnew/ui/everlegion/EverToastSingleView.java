/*
 * Wraps one EverToastContentView in a FrameLayout with its own background, forming a single toast
 * entry that implements ToastView. setContentViewData just forwards the text to the inner view.
 * The context must be an Activity because the constructor casts it.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.getLocalDrawable;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.ui.chatToastView.ToastView;
import com.bravalio.platform.android.utils.XinydUtils;

public class EverToastSingleView extends FrameLayout implements ToastView {
    private Context mContext;
    private Activity mActivity;

    private EverToastContentView contentView;

    public EverToastSingleView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initChildView();
    }

    private void initChildView(){
        contentView = new EverToastContentView(mActivity);
        addView(contentView);
    }


    private void initView(){
        // LinearLayout params with a bottom margin, so this toast expects a LinearLayout parent
        // and leaves a gap below each entry.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,XinydUtils.getPXWidth(mActivity,10));
        this.setLayoutParams(lp);
        this.setBackground(getLocalDrawable("projectg_chat_tip_bg"));
    }


    @Override
    public void setContentViewData(String text) {
        contentView.setContentViewData(text);
    }
}
