/*
 * Shows incoming toasts in two stacked slots, and each slot hides itself three seconds after it
 * was last filled. registerMessage, the SHOW_TOAST_VIEW listener, drops a repeat of the last
 * accepted alert while the first slot is showing and posts every other toast to myHandler.
 * myHandler picks a slot and fills it. firstHandler and secondHandler each hide one slot when
 * their delayed message arrives.
 */
package com.bravalio.platform.android.chatsystemlite.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.chatToastView.CSToastSingleView;

import org.json.JSONObject;

public class ChatToastView extends LinearLayout implements EventBus.EventListener {
    private Context mContext;
    private Activity mActivity;
    private CSToastSingleView firstToastView;
    private CSToastSingleView secondToastView;
    /**
     * Records which slot, 1 or 2, was filled most recently. When both slots are showing, the
     * other, older slot is overwritten next.
     */
    private int lastUpdateView = 1;
    /**
     * Starts empty, so its alert_msg reads as the empty string until the first toast is accepted.
     */
    private JSONObject lastJSONObject = new JSONObject();

    public ChatToastView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;

        initView();
        initChildView();

        EventBus.getDefault().registerListener(EventCode.SHOW_TOAST_VIEW, this);
    }

    private void initChildView() {
        firstToastView = new CSToastSingleView(mActivity);
        addView(firstToastView);
        firstToastView.setVisibility(GONE);

        secondToastView = new CSToastSingleView(mActivity);
        addView(secondToastView);
        secondToastView.setVisibility(GONE);
    }

    private void initView() {
        FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity= Gravity.TOP;
        lp.setMargins(0,ChatSystemUtils.ui2px(460),0,0);
        setLayoutParams(lp);
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
    }

    /**
     * A Handler built with the no-argument constructor runs on the looper of the thread that
     * creates this view.
     */
    private Handler firstHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            firstToastView.setVisibility(GONE);
        }
    };

    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            secondToastView.setVisibility(GONE);
        }
    };

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;

            // Both messages keep the default what of 0, so removeMessages(0) cancels a slot's
            // pending hide and the three-second timer restarts from this update.
            Message msg1 = new Message();
            Message msg2 = new Message();

            // Example: A fills slot 1. B arrives while slot 1 is showing and fills slot 2. C
            // arrives with both showing and slot 2 newest, so it overwrites slot 1, and D then
            // overwrites slot 2. Whenever slot 1 is hidden, the next toast goes there.
            if (firstToastView.isShown()) {
                if (secondToastView.isShown()) {
                    if (lastUpdateView == 1) {
                        lastUpdateView = 2;
                        setSecondToastViewData(json);
                        secondHandler.removeMessages(msg2.what);
                        secondHandler.sendMessageDelayed(msg2, 3000);
                    } else if (lastUpdateView == 2) {
                        lastUpdateView = 1;
                        setFirstToastViewData(json);
                        firstHandler.removeMessages(msg1.what);
                        firstHandler.sendMessageDelayed(msg1, 3000);
                    }
                } else {
                    lastUpdateView = 2;
                    setSecondToastViewData(json);
                    secondHandler.sendMessageDelayed(msg2, 3000);
                }
            } else {
                lastUpdateView = 1;
                setFirstToastViewData(json);
                firstHandler.sendMessageDelayed(msg1, 3000);
            }
        }
    };

    private void setFirstToastViewData(JSONObject json) {
        firstToastView.setVisibility(VISIBLE);
        try {
            // A missing icon_url or alert_msg key becomes an empty string.
            String url = json.optString("icon_url", "");
            String alertMsg = json.optString("alert_msg", "");
            firstToastView.setContentViewData(url, alertMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSecondToastViewData(JSONObject json) {
        secondToastView.setVisibility(VISIBLE);
        try {
            String url = json.optString("icon_url", "");
            String alertMsg = json.optString("alert_msg", "");
            secondToastView.setContentViewData(url, alertMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerMessage(JSONObject jsonObject) {
        // In the test below, && binds tighter than ||, so a toast passes when slot 1 is hidden or
        // when its alert_msg differs from the last accepted one. Example: with "Saved" showing in
        // slot 1, another "Saved" is dropped and "Sent" is accepted.
        try {
            /**
             * 如果是同样的toast 且第一个toast正在显示 直接放弃显示
             */
            if (!lastJSONObject.optString("alert_msg", "").equals(jsonObject.optString("alert_msg", "")) && firstToastView.isShown() ||
                    !firstToastView.isShown()) {
                lastJSONObject = jsonObject;
                Message msg = new Message();
                msg.obj = jsonObject;
                // The slot choice runs later on myHandler's looper rather than inside this call.
                myHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
