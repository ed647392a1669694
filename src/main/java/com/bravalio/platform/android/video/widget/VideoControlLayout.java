/*
 * A transparent overlay of video controls (back, play/pause, centre play, elapsed and total time,
 * and a seek bar) that reports user actions to a single onVideoControlListener. The child views
 * are built only for certain game IDs. For all other games the layout stays empty, and null checks
 * skip every listener hookup. initVideoInfo sets the total time and the seek bar range in whole
 * seconds. changeVideoInfo then updates the elapsed time and progress as playback advances, and
 * videoPlayComplete resets the buttons at the end. The play and centre-play buttons toggle each
 * other's state on every click, so the two stay in step.
 */
package com.bravalio.platform.android.video.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * 视频播放控制视图集合
 */

public class VideoControlLayout extends RelativeLayout {
    private Activity mActivity;
    private VideoBackButton backButton;
    private VideoSeekBar videoSeekBar;
    private VideoPlayButton playButton;
    private VideoCenterPlayButton centerPlayButton;
    private VideoPlayTime videoPlayTime;
    private VideoTotalTime videoTotalTime;
    /**
     * Receives back, play, centre-play and seek-release events; while it is null, clicks still
     * toggle the buttons but report nothing.
     */
    private XinydInterface.onVideoControlListener mListener;
    private RelativeLayout seekBarLayout;

    /**
     * context must be an Activity, or the cast throws. Views are built before listeners because
     * initViewListener checks which of them exist.
     */
    public VideoControlLayout(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
        initViewListener();
    }

    private void initView() {
        // Only these game IDs get controls; for any other, every view field below stays null.
        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
            FrameLayout.LayoutParams videoFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(videoFrame);
            this.setBackgroundColor(Color.TRANSPARENT);
            // 添加返回按钮
            backButton = new VideoBackButton(mActivity);
            this.addView(backButton);
            // 添加播放/暂停按钮
            playButton = new VideoPlayButton(mActivity);
            this.addView(playButton);
            // 添加中间播放按钮
            centerPlayButton = new VideoCenterPlayButton(mActivity);
            this.addView(centerPlayButton);
            // 当前播放时间
            videoPlayTime = new VideoPlayTime(mActivity);
            this.addView(videoPlayTime);
            // 当前播放总时间
            videoTotalTime = new VideoTotalTime(mActivity);
            this.addView(videoTotalTime);
            // SeekBar滚动条
            RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 56));
            seekBarLayout = new RelativeLayout(mActivity);
            // The seek bar container spans between the sibling views with IDs 2 and 3. It sits 180
            // scaled units above the bottom, with 40 on each side.
            seekBarLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
            seekBarLayoutParams.addRule(RelativeLayout.LEFT_OF, 3);
            seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            seekBarLayoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 40), 0, XinydUtils.getPXHeight(mActivity, 40), XinydUtils.getPXHeight(mActivity, 180));
            seekBarLayout.setLayoutParams(seekBarLayoutParams);
            videoSeekBar = new VideoSeekBar(mActivity);
            seekBarLayout.addView(videoSeekBar);
            this.addView(seekBarLayout);
        }
    }


    private void initViewListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onTouchBack();
                    }
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are toggled together so the bottom and centre controls show the
                    // same state. The centre button exists whenever this one does, since initView
                    // creates them in the same block.
                    playButton.changeButtonBackground();
                    centerPlayButton.showOrHiddenButton();
                    if (mListener != null) {
                        mListener.onTouchPlay();
                    }
                }
            });
        }
        if (centerPlayButton != null) {
            centerPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playButton.changeButtonBackground();
                    centerPlayButton.showOrHiddenButton();
                    if (mListener != null) {
                        mListener.onTouchCenterPlay();
                    }
                }
            });
        }
        if (videoSeekBar != null) {
            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the final position on release is reported, in the whole seconds set by
                    // initVideoInfo and changeVideoInfo, so dragging does not seek continuously.
                    if (mListener != null) {
                        mListener.onSlideProgress(seekBar.getProgress());
                    }
                }
            });
        }

        // Enlarges the seek bar's touch target, so touches up to 500 px above or below the bar are
        // redirected onto it.
        if (seekBarLayout != null) seekBarLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekback = new Rect();
                videoSeekBar.getHitRect(seekback);
                if ( event.getY() < (seekback.top - 500)
                        || event.getY() > (seekback.bottom + 500)) {
                    // Returning false outside that band lets the touch pass through to views
                    // underneath.
                    return false;
                }
                // The event is moved to the bar's vertical centre, and x is made relative to the
                // bar's left edge and clamped to its width. For example, with the bar's left edge
                // at 40, a width of 600 and a touch x of 700, x becomes 600.
                float y = seekback.top
                        + seekback.height() / 2;
                float x = event.getX() - seekback.left;
                if (x < 0)
                    x = 0;
                else if (x > seekback.width())
                    x = seekback.width();
                MotionEvent e = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(), event.getAction(), x, y,
                        event.getMetaState());
                return videoSeekBar.onTouchEvent(e);
            }
        });
    }

    /**
     * Rounds milliseconds to the nearest second, half up: 12499 ms gives 12 and 12500 gives 13.
     * The label always shows 00 minutes and pads single digits, so 7 s shows "00:07".
     */
    public void changeVideoInfo(int msec) {
        int sec = msec / 1000;
        if (msec - sec * 1000 >= 500) {
            sec++;
        }
        if (sec > 9) {
            videoPlayTime.setText("00:" + sec);
        } else {
            videoPlayTime.setText("00:0" + sec);
        }
        // Progress is in seconds, matching the max that initVideoInfo sets.
        videoSeekBar.setProgress(sec);
    }

    /**
     * Uses the same half-up rounding, so a 9600 ms video shows "00:10" and gets a seek bar max of
     * 10.
     */
    public void initVideoInfo(int msec) {
        int msec_ = msec / 1000;
        if (msec - msec_ * 1000 >= 500) {
            msec_++;
        }
        if (msec_ > 9) {
            videoTotalTime.setText("00:" + msec_);
        } else {
            videoTotalTime.setText("00:0" + msec_);
        }
        videoSeekBar.setMax(msec_);
    }

    /**
     * Resets the controls at the end of playback by toggling both buttons once, without notifying
     * the listener.
     */
    public void videoPlayComplete(){
        playButton.changeButtonBackground();
        centerPlayButton.showOrHiddenButton();
    }

    public void setVideoControlListener(XinydInterface.onVideoControlListener listener) {
        mListener = listener;
    }
}
