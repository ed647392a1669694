/*
 * Shows chat alert toasts near the top of a ConstraintLayout, choosing a toast view from
 * Constant.gameID and subscribing to MsgListViewModel.alertString. Games with their own single
 * view get each alert through that view's showToast. The remaining IDs handled by the switch use
 * two stacked slots: the observer drops a repeated alert while the first slot is visible, then
 * posts the text to myHandler. myHandler fills a free slot or alternates between slots, and a
 * per-slot handler hides each slot 3000 ms later. All three handlers use the main looper, so the
 * slot bookkeeping in myHandler runs on the main thread.
 */
package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaToastView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSToastView;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class ChatToastView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;
    private MafiaToastView toastView;
    private ViewGroup firstToastView;
    private ViewGroup secondToastView;
    private HollywoodToastSingleView hToastView;
    private SSToastView ssToastView;

    private DinoToastSingleView dToastView;
    private MergeToastSingleView mToastView;
    /**
     * This is the same object passed to setLayoutParams in initView, so the margins set in
     * initChildView change this view's own placement.
     */
    ConstraintLayout.LayoutParams lp;
    /**
     * Records which slot (1 for first, 2 for second) received the latest text; when both slots are
     * visible, the other slot is overwritten.
     */
    private int lastUpdateView = 1;
    /**
     * Hides the first slot on any message it receives; myHandler cancels a pending hide and queues
     * a new one to restart the timer.
     */
    private Handler firstHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            firstToastView.setVisibility(GONE);
        }
    };
    private Handler secondHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            secondToastView.setVisibility(GONE);
        }
    };
    // Shows the text in a free slot, or in the slot not updated last when both are visible
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            // New Messages carry what 0, so removeMessages(0) clears every pending hide on that
            // handler.
            Message firstMsg = new Message();
            Message secondMsg = new Message();
            // Example: both slots hidden, so alert A goes to slot 1. B arrives within 3 s and goes
            // to slot 2. C arrives while both are showing with lastUpdateView 2, so it replaces A
            // in slot 1.
            if (firstToastView.isShown()) {
                if (secondToastView.isShown()){
                    if (lastUpdateView == 1) {
                        lastUpdateView = 2;
                        setSecondToastViewData(content);
                        // Cancelling the earlier hide lets the refreshed slot stay for a full 3000
                        // ms from this update.
                        secondHandler.removeMessages(secondMsg.what);
                        secondHandler.sendMessageDelayed(secondMsg, 3000);
                    }else if (lastUpdateView == 2){
                        lastUpdateView = 1;
                        setFirstToastViewData(content);
                        firstHandler.removeMessages(firstMsg.what);
                        firstHandler.sendMessageDelayed(firstMsg, 3000);
                    }
                }else {
                    lastUpdateView = 2;
                    setSecondToastViewData(content);
                    secondHandler.sendMessageDelayed(secondMsg, 3000);
                }
                
            } else {
                lastUpdateView = 1;
                setFirstToastViewData(content);
                firstHandler.sendMessageDelayed(firstMsg, 3000);
            }
        }
    };
    
    /**
     * The most recent alert handed to myHandler, compared against new alerts to drop repeats.
     */
    private String lastMsg = "";

    public ChatToastView(Context context) {
        super(context);
        this.mContext = context;
        this.mActivity = (Activity)mContext;
        initView();
        initChildView();
    }

    private void initChildView() {
        // Each case creates this game's toast view, hidden until an alert arrives, and some cases
        // replace the default top margin and center the children.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                lp.setMargins(0, ui2px(660), 0, 0);
                toastView = new MafiaToastView(mActivity);
                toastView.setVisibility(GONE);
                this.addView(toastView);
                break;
            case 133:
                // Assigning inside addView keeps the reference that myHandler and the setters use.
                addView(firstToastView = new EverToastSingleView(mActivity));
                firstToastView.setVisibility(GONE);
                addView(secondToastView = new EverToastSingleView(mActivity));
                secondToastView.setVisibility(GONE);
                break;
            case 170:
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(460), 0, 0);
                mToastView = new MergeToastSingleView(mActivity);
                mToastView.setVisibility(GONE);
                this.addView(mToastView);
                break;
            case 138:
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(460), 0, 0);
                hToastView = new HollywoodToastSingleView(mActivity);
                hToastView.setVisibility(GONE);
                this.addView(hToastView);
                break;
            case 144:
            case 168:
            case 173:
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(360), 0, 0);
                dToastView = new DinoToastSingleView(mActivity);
                dToastView.setVisibility(GONE);
                this.addView(dToastView);
                break;
            case 141:
                lp.setMargins(0, ui2px(660), 0, 0);
                ssToastView = new SSToastView(mActivity);
                ssToastView.setVisibility(GONE);
                this.addView(ssToastView);
                break;
            case 127:
            case 140:
            case 172:
                // Same two-slot setup as case 133, using CSToastSingleView, which implements
                // ToastView for the cast in the setters.
                addView(firstToastView = new CSToastSingleView(mActivity));
                firstToastView.setVisibility(GONE);
                addView(secondToastView = new CSToastSingleView(mActivity));
                secondToastView.setVisibility(GONE);
                break;
        }
        // The observer is registered each time this view is constructed.
        MsgListViewModel.alertString.observe(new Observer<String>() {
            @Override
            public void onChanged(String content) {
                // These branches repeat the game IDs from the switch, so each single-view game
                // reaches the field that its case created.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
                    toastView.showToast(content);
                }else if (Constant.gameID == 138) {
                    hToastView.showToast(content);
                }else if (Constant.gameID == 170) {
                    mToastView.showToast(content);
                } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    dToastView.showToast(content);
                }else if (Constant.gameID == 141) {
                    ssToastView.showToast(content);
                }
                else  {
                    // && binds tighter than ||, so this passes when the first slot is hidden, or
                    // when the text differs from lastMsg while that slot is visible. Example: "A"
                    // then "A" while slot 1 shows, and the second is dropped; once slot 1 hides,
                    // "A" passes again.
                    if (!lastMsg.equals(content) && firstToastView.isShown()|| !firstToastView.isShown()) {
                        lastMsg = content;
                        Message msg = new Message();
                        msg.obj = lastMsg;
                        // Hands the text to myHandler so slot selection and view updates run on
                        // the main looper.
                        myHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    private void initView() {
        // Anchored to the parent's top, left and right, so this view works as a full-width band at
        // the top of a ConstraintLayout.
        lp = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        this.setLayoutParams(lp);
        // Default top offset of 460 design units; some game cases in initChildView overwrite it.
        lp.setMargins(0, ui2px(460), 0, 0);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(VERTICAL);
    }

    private void setFirstToastViewData(String content) {
        // The slot is made visible before its content is set; the cast needs the slot to implement
        // ToastView.
        firstToastView.setVisibility(VISIBLE);
        ((ToastView) firstToastView).setContentViewData(content);
    }
    
    private void setSecondToastViewData(String content) {
        secondToastView.setVisibility(VISIBLE);
        ((ToastView) secondToastView).setContentViewData(content);
    }
}
