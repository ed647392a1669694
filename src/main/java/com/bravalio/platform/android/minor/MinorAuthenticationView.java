/*
 * Shows a full-screen age-verification overlay inside the current activity's root layout, made of
 * eight child panels, and reveals the panel or panels that match the server's "windows_type".
 * showWindow first rebinds to a new activity if needed, builds the layout once per activity,
 * attaches it if it is not already attached, and then dispatches to showChildView. A tap on the
 * overlay background logs a tracking event for the current type and calls removeWindow.
 * removeWindow detaches only when canHide is true or the game id is 143. Detaching clears isShow
 * and notifies XinydMinorUtils so that its close listener fires.
 */
package com.bravalio.platform.android.minor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class MinorAuthenticationView {
    /**
     * Overlay root; null until createWindow builds it, and set back to null when the activity
     * changes so that it is rebuilt there.
     */
    private View mWindow;
    private Activity mActivity;
    /**
     * True while the overlay is attached to the content view; it keeps showWindow from adding the
     * same layout twice.
     */
    private boolean isShow = false;
    /**
     * Last windows_type received; the background click handler switches on it.
     */
    private String currentType;
    /**
     * Whether a background tap or removeWindow may detach the overlay; hideAllChildView sets it
     * back to true on every dispatch.
     */
    private boolean canHide=true;

    private AgeConfirmationView ageConfirmationView;
    private AgeSecondaryComfirmationView ageSecondaryComfirmationView;
    private AgeMissingView ageMissingView;
    private AgeAuthenticationView ageAuthenticationView;
    private AgeAuthFailedView ageAuthFailedView;
    private AgeAuthSuccessView ageAuthSuccessView;
    private AgeMailConfirmView ageMailConfirmView;
    private AgeMailSecondaryConfirmView ageMailSecondaryConfirmView;

    public MinorAuthenticationView(){
        // Captures whichever activity is current at construction; XinydMinorUtils creates the
        // single instance statically, so showWindow checks again each time.
        mActivity = Constant.activity;
    }

    public void showWindow(JSONObject data, String from){
        XinydUtils.logD("age showWindow -> " + data.toString());
        XinydUtils.logD("age showWindow from -> " + from);
        // The overlay belongs to the activity it was built in; a new activity gets a new one.
        if (mActivity != Constant.activity) {
            mActivity = Constant.activity;
            mWindow = null;
            isShow = false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    createWindow();
                    if (!isShow) {
                        // The overlay goes into the first child of android.R.id.content, the
                        // activity's own root layout, not into the content frame itself.
                        ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                        ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);
                        contentView.addView(mWindow);
                    }
                    // Set before showChildView: for an unknown type it removes the overlay at once
                    // (runOnUiThread runs inline here) and clears isShow again.
                    isShow = true;

                    // 处理数据
                    showChildView(data, from);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds only while mWindow is null, so the panels keep their state across repeated showWindow
     * calls in the same activity.
     */
    private void createWindow(){
        if(mWindow != null){
            return;
        }

        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 适配竖屏游戏
        if(!XinydUtils.isLandscapeGame())
            relativeParams.setMargins(0, XinydUtils.ui2px(200), 0, 0);

        relativeLayout.setLayoutParams(relativeParams);
        // Taps that reach the layout itself log a per-type dismissal event and then try
        // removeWindow; types that cleared canHide stay on screen unless the game id is 143.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentType) {
                    case "third_review_failed":
                        break;
                    case "third_review":
                        BigDataTrack.logMinorEvent("verify_kill","");
                        break;
                    case "birthday_double_check":
                        break;
                    case "delay_birthday":
                        break;
                    case "birthday":
                        BigDataTrack.logMinorEvent("fill_birthday_kill","");
                        break;
                    case "is_adult":
                        BigDataTrack.logMinorEvent("success_pass","blank");
                        break;
                    case "email":
                        // 添加隐藏键盘事件
                        if(ageMailConfirmView!=null) {
                            ageMailConfirmView.hideKeyboard();
                        }
                        break;
                    case "email_double_check":
                        break;

                }
                removeWindow();
            }
        });

        initChildView(relativeLayout);
        mWindow = relativeLayout;
    }

    /**
     * Each panel is attached to the shared layout under a name made of Constant.gameID plus a
     * fixed suffix, then all are hidden so nothing shows until showChildView picks one.
     */
    private void initChildView(RelativeLayout rl){
        ageConfirmationView = new AgeConfirmationView(mActivity, rl, Constant.gameID + "_age_confirmation");
        ageMissingView = new AgeMissingView(mActivity, rl, Constant.gameID + "_age_missing");
        ageSecondaryComfirmationView = new AgeSecondaryComfirmationView(mActivity,rl,Constant.gameID+"_age_secondary_confirmation");
        ageAuthenticationView = new AgeAuthenticationView(mActivity, rl, Constant.gameID + "_age_authentication");
        ageAuthFailedView = new AgeAuthFailedView(mActivity, rl, Constant.gameID + "_age_auth_failed");
        ageAuthSuccessView = new AgeAuthSuccessView(mActivity, rl, Constant.gameID + "_age_auth_success");
        ageMailConfirmView = new AgeMailConfirmView(mActivity, rl, Constant.gameID + "_age_mail_confirmation");
        ageMailSecondaryConfirmView = new AgeMailSecondaryConfirmView(mActivity,rl,Constant.gameID+"_age_mail_secondary_confirmation");

        hideAllChildView();
    }

    /**
     * The closing reset of canHide means every dispatch starts out tap-dismissible, and only the
     * types that lower it block dismissal.
     */
    private void hideAllChildView(){
        if(ageConfirmationView!=null){
            ageConfirmationView.showOrHide(false);
        }
        if(ageSecondaryComfirmationView!=null){
            ageSecondaryComfirmationView.showOrHide(false);
        }
        if(ageMissingView!=null){
            ageMissingView.showOrHide(false);
        }
        if(ageAuthenticationView!=null){
            ageAuthenticationView.showOrHide(false);
        }
        if(ageAuthFailedView!=null){
            ageAuthFailedView.showOrHide(false);
        }
        if(ageAuthSuccessView!=null){
            ageAuthSuccessView.showOrHide(false);
        }
        if(ageMailConfirmView!=null){
            ageMailConfirmView.showOrHide(false);
        }
        if(ageMailSecondaryConfirmView!=null){
            ageMailSecondaryConfirmView.showOrHide(false);
        }
        canHide=true;
    }

    /**
     * Keeps mWindow after removing it, so the next showWindow in the same activity re-adds the
     * same layout; the callback fires and clears the one-shot close listener.
     */
    private void removeAndCallback() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);
                contentView.removeView(mWindow);
                isShow = false;
                XinydMinorUtils.closeWindowAndCallback();
            }
        });
    }

    private void showChildView (JSONObject data, String from) {
        hideAllChildView();
        try {
            // A missing windows_type becomes "", which reaches the default branch and closes the
            // overlay.
            currentType=data.optString("windows_type", "");
            switch (currentType) {
                case "third_review_failed":
                    BigDataTrack.logMinorEvent("ban_show","");
                    canHide = false;
                    ageAuthFailedView.loadData(data);
                    break;
                case "third_review":
                    BigDataTrack.logMinorEvent("verify_show","");
                    ageAuthenticationView.loadData(data);
                    break;
                case "birthday":
                    BigDataTrack.logMinorEvent("fill_birthday_show","");
                    ageConfirmationView.loadData(data);
                    break;
                case "delay_birthday":
                    BigDataTrack.logMinorEvent("delay_birthday_show","");
                    canHide=false;
                    ageMissingView.loadData(data);
                    break;
                case "birthday_double_check":
                    BigDataTrack.logMinorEvent("check_birthday_show","");
                    canHide=false;
                    ageSecondaryComfirmationView.loadData(data);
                    ageSecondaryComfirmationView.setFrom(from);
                    // The double check also shows the panel that led to it, taken from `from`, so
                    // a request made with "birthday" keeps the birthday panel visible beside the
                    // confirmation.
                    if("birthday".equals(from)){
                        ageConfirmationView.showOrHide(true);
                    }
                    if("delay_birthday".equals(from)){
                        ageMissingView.showOrHide(true);
                    }
                    break;
                case "is_adult":
                    BigDataTrack.logMinorEvent("success_show","");
                    ageAuthSuccessView.loadData(data);
                    break;
                case "email":
                    BigDataTrack.logMinorEvent("collect_email_show","");
                    canHide=false;
                    ageMailConfirmView.loadData(data);
                    break;
                case "email_double_check":
                    BigDataTrack.logMinorEvent("collect_double_check_show","");
                    canHide=false;
                    ageMailSecondaryConfirmView.loadData(data);
                    // The mail double check likewise keeps the mail entry panel visible with it.
                    ageMailConfirmView.showOrHide(true);
                    break;
                default:
                    // Any unrecognised type detaches the overlay and fires the close listener.
                    removeAndCallback();
                    break;
            }
        }catch(Exception ex){}
    }

    /**
     * Does nothing before the overlay has first been built, and it does not check isShow, so it
     * still runs removeAndCallback when the overlay is not attached.
     */
    public void removeWindow() {
        if(mWindow != null && mActivity != null) {
            if(Constant.gameID==143||canHide){
                removeAndCallback();
            }
        }
    }

    // 可以改变点击自动隐藏的控制
    public boolean isShowing() {
        // Set to true before the child dispatch and to false on detach; XinydMinorUtils reads it
        // after a failed request.
        return isShow;
    }

    public void setCanHide(boolean canHide){
        // Holds only until the next showChildView, because hideAllChildView resets it.
        this.canHide=canHide;
    }
}
