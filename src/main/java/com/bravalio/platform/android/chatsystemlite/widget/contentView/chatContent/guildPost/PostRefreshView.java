/*
 * Pull-to-refresh header for a RecyclerView; its visible size is the height in its own
 * RecyclerView.LayoutParams, starting at 0. A caller feeds drag distance to move, calls release
 * when the finger lifts, and calls refreshComplete when loading ends. Meanwhile the state goes
 * from NORMAL to RELEASE_TO_REFRESH once the height reaches triggerHeight, to REFRESHING on
 * release, and to DONE on completion. Height changes go either straight through setVisibleHeight
 * or through a 300 ms animation, with at most one animation running.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class PostRefreshView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private Context mContext;
    private int mState = STATE_NORMAL;
    private int showHeight;
    private int triggerHeight;
    private ProgressBar mProgressBar;
    private RecyclerView.LayoutParams lp;
    private ValueAnimator mAnimator;


    public PostRefreshView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        // 初始情况，设置下拉刷新view高度为0
        lp = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 20, 0, 20);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(100));
        lp1.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(lp1);
        addView(mProgressBar);

        showHeight = ChatSystemUtils.ui2px(30);
        triggerHeight = ChatSystemUtils.ui2px(140);
    }

    /**
     * Cancels any running animation first so two animators never write the height at once; if the
     * header is already at the target, it stops after that cancel.
     */
    private void smoothScrollTo(int destHeight) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if(getVisibleHeight() == destHeight){
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setVisibleHeight((int) animator.getAnimatedValue());
            }
        });
        mAnimator = animator;
        animator.start();
    }

    public int getVisibleHeight() {
        return lp.height;
    }

    // 按滑动距离调整高度
    public void move(float move){
        // A collapsed header ignores upward drags, because at height 0 only a positive move grows
        // it. Outside REFRESHING the state follows the height, so pulling past triggerHeight arms
        // a refresh and pushing back below disarms it.
        if(getVisibleHeight() > 0 || move > 0){
            setVisibleHeight((int) move + getVisibleHeight());
            if(mState != STATE_REFRESHING){
                if (getVisibleHeight() >= triggerHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        // Looper.myLooper() ties the delayed collapse to the calling thread's looper, so this must
        // be called from a thread that has one, such as the main thread. The state stays DONE
        // after collapsing until the next move sets it again.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    public void refreshing() {
        setState(STATE_REFRESHING);

    }

    /**
     * Returns true only when this call starts a refresh, after which the header animates to
     * triggerHeight. During a refresh, a header pulled past triggerHeight snaps back to it and a
     * shorter one is left as is; every other state collapses to 0.
     */
    public boolean release(){
        boolean show = false;
        if(mState == STATE_RELEASE_TO_REFRESH && getVisibleHeight() >= triggerHeight){
            setState(STATE_REFRESHING);
            show = true;
        }else if(mState == STATE_REFRESHING){
            if(getVisibleHeight() >= triggerHeight){
                smoothScrollTo(triggerHeight);
            }
        }else {
            smoothScrollTo(0);
        }
        return show;
    }

    public void reset() {
        smoothScrollTo(0);
    }

    public void setState(int state) {
        // Repeating the current state is ignored, so a second REFRESHING call does not restart the
        // animation.
        if (state == mState){
            return;
        }

        if(state == STATE_REFRESHING){
            smoothScrollTo(triggerHeight);
        }
        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0, so height 10 with a move of -25 becomes 0 rather than -15;
        // setting the params again makes the parent lay the header out at the new height.
        height = height < 0 ? 0 : height;
        lp.height = height;
        setLayoutParams(lp);
    }
}
