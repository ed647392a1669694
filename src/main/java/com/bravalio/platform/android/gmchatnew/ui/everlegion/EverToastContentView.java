/*
 * Builds the body of a chat toast: a centred horizontal row with an alert icon followed by a text
 * label. The constructor casts its context to Activity, so it must be given an Activity.
 * setContentViewData fills both the icon and the text each time it is called.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class EverToastContentView extends LinearLayout {
    private Context mContext;

    private ImageView icon;
    private TextView content;

    private Activity mActivity;

    public EverToastContentView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initChildView();
    }

    private void initChildView() {
        icon = new ImageView(mActivity);
        // The icon is a fixed 70-unit square; the text after it is capped at 800 units wide and
        // wraps beyond that.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ui2px(70), ui2px(70));
        icon.setLayoutParams(lp);
        addView(icon);

        content = new TextView(mActivity);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.setMargins(ui2px(10),0,0,0);
        content.setLayoutParams(lp2);
        content.setMaxWidth(ui2px(800));
        content.setTextColor(0xffffa63e);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(38));
        addView(content);
    }

    private void initView(){
        // Full-width FrameLayout params centre the row inside the toast frame that holds it, with
        // small vertical margins taken from XinydUtils.getPXWidth.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, XinydUtils.getPXWidth(mActivity,2), 0, XinydUtils.getPXWidth(mActivity,2));
        lp.gravity = Gravity.CENTER;
        this.setLayoutParams(lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0, ui2px(5), 0, ui2px(5));
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    public void setContentViewData(String text) {
        // The icon drawable is loaded from resources again on every call rather than once in
        // initChildView.
        icon.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"projectg_chat_alert"));
        content.setText(text);
    }
}
