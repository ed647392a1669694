/*
 * Pull-to-refresh header whose visible height is the height in its RecyclerView layout params,
 * starting at 0. move grows or shrinks that height by a drag distance and switches between NORMAL
 * and RELEASE_TO_REFRESH around triggerHeight. release either enters REFRESHING, returns true and
 * settles at triggerHeight, or animates back down. refreshComplete marks the header DONE and
 * collapses it to 0 after 200 ms.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class RefreshHeaderView extends LinearLayout {

    private Context mContext;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_RELEASE_TO_REFRESH = 1;

    public static final int STATE_REFRESHING = 2;

    public static final int STATE_DONE = 3;

    private int mState = STATE_NORMAL;

    private ProgressBar mProgressBar;

    /**
     * The same object that is set on the view. All height changes write lp.height and then reapply
     * it through setLayoutParams.
     */
    private RecyclerView.LayoutParams lp;

    /**
     * Pulling the header to this height arms a refresh, and the header is held at this height
     * while refreshing.
     */
    private int triggerHeight;

    private int showHeight;

    public RefreshHeaderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {

        // Height 0 keeps the header hidden until it is dragged.
        lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 20, 0, 20);
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(100));
        loadParams.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(loadParams);
        addView(mProgressBar);
        showHeight = ChatSystemUtils.ui2px(30);
        triggerHeight = ChatSystemUtils.ui2px(140);
    }

    private void smoothScrollTo(int destHeight) {

        if (getVisibleHeight() == destHeight)
            return;
        // Animates from the current height to destHeight over 300 ms, applying each frame through
        // setVisibleHeight, which clamps the height at 0.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public int getVisibleHeight() {
        return lp.height;
    }

    public void move(float dy) {
        // Upward drags are ignored while the header is fully collapsed; once it is visible, a
        // negative dy shrinks it. Height 100 with dy -30 gives 70, while height 0 with dy -5 stays
        // 0.
        if (getVisibleHeight() > 0 || dy > 0) {
            setVisibleHeight((int) dy + getVisibleHeight());
            // While refreshing, dragging changes the height but not the state.
            if (mState == STATE_REFRESHING) {
            } else {
                // With triggerHeight 140 px, pulling to 150 arms the refresh, and dragging back to
                // 120 returns the state to NORMAL.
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
        // The header stays DONE after this collapse until the next move sets NORMAL or
        // RELEASE_TO_REFRESH.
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
     * Returns true only on the step into REFRESHING, which is when the caller should start
     * loading.
     */
    public boolean release() {
        boolean isOnRefresh = false;
        if (mState == STATE_RELEASE_TO_REFRESH && getVisibleHeight() >= triggerHeight) {
            isOnRefresh = true;
            setState(STATE_REFRESHING);
        } else if (mState == STATE_REFRESHING) {
            // If the header is already refreshing and pulled past the trigger, it settles back to
            // triggerHeight; a shorter pull is left as it is.
            if (getVisibleHeight() >= triggerHeight) {
                smoothScrollTo(triggerHeight);
            }
        } else { // 未处于刷新状态，下拉return
            smoothScrollTo(0);
        }
        return isOnRefresh;
    }

    public void reset() {
        smoothScrollTo(0);
    }

    public void setState(int state) {
        // Setting the same state twice does nothing, so staying in REFRESHING does not restart the
        // animation.
        if (state == mState) return;
        if (state == STATE_REFRESHING) {
            smoothScrollTo(triggerHeight);
        }

        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, so a large upward drag fully collapses the header.
        if (height < 0)
            height = 0;
        lp.height = height;
        setLayoutParams(lp);

    }

}
