/*
 * Builds one toast entry: a dark vertical strip holding a CSToastTextView between two
 * CSToastLineView separators, with a bottom margin so stacked entries are spaced apart. Text
 * passed to setContentViewData is forwarded to the inner text view.
 */
package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

public class CSToastSingleView extends LinearLayout implements ToastView {

    private CSToastTextView contentView;
    private String alertMsg;
    private Context mContext;
    private Activity mActivity;

    public CSToastSingleView(Context context) {
        super(context);
        this.mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity)mContext;
        initView();
        initChildView();
    }

    private void initChildView() {
        this.addView(new CSToastLineView(mContext));
        // Kept as a field so setContentViewData can reach the middle child later.
        contentView = new CSToastTextView(mContext);
        this.addView(contentView);
        this.addView(new CSToastLineView(mContext));
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, XinydUtils.getPXWidth(mActivity,10));
        this.setLayoutParams(lp);
        this.setBackgroundColor(Color.rgb(0x2B,0x2B,0x2B));
        this.setOrientation(VERTICAL);
    }

    @Override
    public void setContentViewData(String viewData) {
        contentView.setData(viewData);
    }
}
