/*
 * Shows a short message in a banner that grows vertically into view, stays about one second and
 * then shrinks away. showToast sets the text and runs a 200 ms scale-in. Its end listener calls
 * closeViewAnimation, which waits 1000 ms, runs a 200 ms scale-out and then sets the view GONE, so
 * the banner is visible for about 1.4 s in all.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class SSToastView extends LinearLayout {

    private TextView content;

    private Context mContext;
    private Activity mActivity;

    public SSToastView(Context context) {
        super(context);
        //初始化 view
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        initView();
        initChildView();
    }

    private void initChildView() {
        content = new TextView(mActivity);
        LayoutParams c_layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        c_layoutParams.setMargins(0, 0, 0, 0);
        content.setLayoutParams(c_layoutParams);
        // Caps the width at 800 units, so long messages wrap onto more lines instead of widening
        // past that.
        content.setMaxWidth(ChatSystemUtils.ui2px(800));
        content.setTextColor(0xFFEADB9A);
        // Unit 0 means raw pixels, so the ui2px result is not scaled again.
        content.setTextSize(0, ChatSystemUtils.ui2px(40));
        this.addView(content);
    }

    private void initView() {
        // These are FrameLayout parameters, so the margins and gravity below take effect only
        // inside a FrameLayout parent; the banner is full width and 124 units tall.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(124));
        //其中top，bottom属性代表距离屏幕顶部和底部的距离
        //居中显示
        int top = XinydUtils.getPXWidth(mActivity, 2);
        int bottom = XinydUtils.getPXWidth(mActivity, 2);
        layoutParams.setMargins(0, top, 0, bottom);
        // 17 is Gravity.CENTER, which is CENTER_HORIZONTAL 1 combined with CENTER_VERTICAL 16.
        layoutParams.gravity = 17;

        this.setLayoutParams(layoutParams);
        setBackground(ChatSystemUtils.getLocalDrawable("ss_gm_chat_toast_bg"));
        setPadding(0, ChatSystemUtils.ui2px(5), 0, ChatSystemUtils.ui2px(5));
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

    }

    /**
     * Works on any view it is given: after a 1000 ms delay it scales the height from 1 to 0 over
     * 200 ms around the default center pivot, then hides the view.
     */
    public void closeViewAnimation(final View v) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator oa_start = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1f, 0});
                oa_start.setDuration(200);
                oa_start.setInterpolator(new LinearInterpolator());
                oa_start.start();
                oa_start.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE takes the view out of layout; scaleY stays at 0 until the next
                        // showToast starts again from 0.
                        v.setVisibility(GONE);
                    }
                });
            }
        }, 1000);
    }

    public void showToast(String msg) {
        this.setVisibility(VISIBLE);
        content.setText(msg);
        // Starting from 0 makes the banner grow every time, even after a previous close has left
        // its scale at 0.
        ObjectAnimator oa_start = ObjectAnimator.ofFloat(this, "scaleY", new float[]{0f, 1f});
        oa_start.setDuration(200);

        //可以理解为速度控制器，当前控制的是匀速
        oa_start.setInterpolator(new LinearInterpolator());
        oa_start.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeViewAnimation(SSToastView.this);
            }
        });
        oa_start.start();
    }
}
