/*
 * A toast bubble that pops in, stays, then shrinks away. showToast sets the text and scales the
 * view from 0 to 1 on both axes over 200 ms. When that ends, closeViewAnimation waits 1000 ms,
 * scales the view back to 0 over 200 ms and sets it GONE, about 1.4 s in all. The constructor
 * casts its context to Activity, so it must be given an Activity.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class MergeToastSingleView extends LinearLayout {
    private TextView content;
    private Activity mActivity;
    public MergeToastSingleView(Context context) {
        super(context);
        mActivity = (Activity) context;

        initView();
        initChildView();
    }

    private void initChildView(){
        content = new TextView(mActivity);
        // Height is fixed at 100 units; width wraps the text up to 996, and the bubble adds 60
        // units of padding on each side.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(100));

        content.setLayoutParams(layoutParams);
        content.setMaxWidth(ChatSystemUtils.ui2px(996));
        content.setTextColor(0xFFF8F9FC);
        content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        content.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                "fonts/hollywood.otf"));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX,ChatSystemUtils.ui2px(40));
        content.setGravity(Gravity.CENTER);
        addView(content);
    }
    private void initView(){
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(100));
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_toast_bg"));
        setPadding(ChatSystemUtils.ui2px(60),0,ChatSystemUtils.ui2px(60),0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);
    }
    /**
     * Takes the view to shrink as an argument, and showToast passes itself. The delay is posted on
     * that view, so the shrink starts on the UI thread.
     */
    public void closeViewAnimation(View view){
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                //缩小
                ObjectAnimator zoomServiceIn = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0);
                ObjectAnimator zoomServiceOut = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0);
                AnimatorSet s = new AnimatorSet();
                s.playTogether(zoomServiceIn, zoomServiceOut);
                s.setDuration(200);
                s.setInterpolator(new LinearInterpolator());
                s.start();
                s.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set GONE only once the shrink ends, so until then the view stays laid
                        // out at scale 0.
                        view.setVisibility(GONE);
                    }
                });
            }
        },1000);
    }
    /**
     * Each call starts again from scale 0 and schedules its own close, so overlapping calls each
     * run a separate pop-in and delayed shrink.
     */
    public void showToast(String msg){
        setVisibility(VISIBLE);
        content.setText(msg);

        ObjectAnimator zoomServiceIn = ObjectAnimator.ofFloat(this, View.SCALE_X, 0, 1);
        ObjectAnimator zoomServiceOut = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(zoomServiceIn, zoomServiceOut);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new LinearInterpolator());
        // Starting the close from the pop-in's end makes the 1000 ms delay count from the moment
        // the view reaches full size.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                closeViewAnimation(MergeToastSingleView.this);
            }
        });
        if(mActivity!=null){
            // runOnUiThread runs the start immediately when already on the UI thread, and
            // otherwise posts it there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();
                }
            });
        }
    }
}
