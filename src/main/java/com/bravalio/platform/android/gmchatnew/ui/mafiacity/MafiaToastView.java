/*
 * Displays a short text toast that grows in vertically, stays about a second, then collapses and
 * hides. showToast sets the text and runs a 200 ms scaleY animation from 0 to 1. When that ends,
 * closeViewAnimation waits 1000 ms, runs a 200 ms scaleY animation from 1 to 0, and then sets the
 * view GONE. One toast takes about 1.4 s in all. The constructor casts its Context to Activity, so
 * it must be given an Activity.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class MafiaToastView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;

    private ImageView icon;
    private TextView content;

    public MafiaToastView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initChildView();
    }

    private void initChildView(){
        content = new TextView(mActivity);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0,0,0,0);
        content.setLayoutParams(layoutParams2);
        // Text wraps once it passes 800 units, while the bar's height stays fixed at 124 units.
        content.setMaxWidth(ChatSystemUtils.ui2px(800));
        content.setTextColor(0xFFEADB9A);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatSystemUtils.ui2px(40));
        addView(content);
    }

    private void initView() {
        // The bar is 124 units high and centered in a FrameLayout parent, with vertical margins
        // from XinydUtils.getPXWidth(mActivity, 2).
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(124));
        frameLayoutParams.setMargins(0, XinydUtils.getPXWidth(mActivity, 2), 0, XinydUtils.getPXWidth(mActivity, 2));
        frameLayoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(frameLayoutParams);
        this.setBackground(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_toast_bg"));
        this.setPadding(0, ChatSystemUtils.ui2px(5), 0, ChatSystemUtils.ui2px(5));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * Works on whichever view is passed. postDelayed starts the collapse after 1000 ms, and GONE
     * is set only once that 200 ms animation finishes.
     */
    public void closeViewAnimation(View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
                anim.setDuration(200);
                anim.setInterpolator(new LinearInterpolator());
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(GONE);
                    }
                });
            }
        }, 1000);

    }

    public void showToast(String string) {
        this.setVisibility(VISIBLE);
        content.setText(string);
        // Starting from scale 0 each time replays the grow-in, even though the previous toast left
        // the view at scale 0 and GONE.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeViewAnimation(MafiaToastView.this);
            }
        });
        animator.start();
    }
}
