/*
 * Static entry points fetch the adult-verification window description from the server and pass it
 * to one shared MinorAuthenticationView. showWindow sends its params plus the user id to
 * "account/adult_verification" on a background thread. Back on the UI thread it shows the returned
 * data, or, after a failure with nothing on screen, fires the close listener. The listener is
 * one-shot: showMinorAuthenticationView sets it, and closeWindowAndCallback, which the view calls
 * when it detaches, invokes and clears it.
 */
package com.bravalio.platform.android.minor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class XinydMinorUtils {
    /**
     * A single static slot: a later showMinorAuthenticationView replaces an earlier listener that
     * never fired.
     */
    private static OnCloseMinorAutnenticationViewListener onCloseMinorAutnenticationViewListener;

    // minor 新弹窗
    private static MinorAuthenticationView minorView=new MinorAuthenticationView();

    public static void showMinorAuthenticationView(String rPlayerID, OnCloseMinorAutnenticationViewListener listener){
        // A player id of "" or "-1" leaves Constant.currentPlayerID unchanged.
        if(!rPlayerID.isEmpty()&&!rPlayerID.equals("-1")){
            Constant.currentPlayerID=rPlayerID;
        }
        onCloseMinorAutnenticationViewListener = listener;
        // With empty params the request carries only uid, and the view receives a null `from`.
        showWindow(new HashMap<>());
    }

    // 供外部调用
    public static void changeViewCanHide(boolean canHide){
        minorView.setCanHide(canHide);
    }

    public static void removeWindow() {
        minorView.removeWindow();
    }

    public static void showGMView(){
        UnityCallBack.showGMViewByMinorAuthenticationViewCallback();
        if(Constant.gameID==143){
            minorView.removeWindow();
        }
    }

    public static void closeWindowAndCallback(){
        if(onCloseMinorAutnenticationViewListener!=null){
            onCloseMinorAutnenticationViewListener.onClosed();
            onCloseMinorAutnenticationViewListener=null;
        }
    }

    //访问网络 显示弹窗
    public static void showWindow(HashMap<String,String> params) {
        try {
            params.put("uid",Constant.currentUser.getUserID());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonResult commonResult = XinydNetwork.makeNewApiRequestLoadBalance(params, "account/adult_verification");
                    XinydUtils.logE(commonResult.toString());
                    if (commonResult.isSuccess()) {
                        JSONObject data = commonResult.getData();
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // `from` is the windows_type the caller asked for, e.g.
                                // "third_review" from a deep link.
                                XinydMinorUtils.minorView.showWindow(data,params.get("windows_type"));
                            }
                        });
                    } else {
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed refresh of a window on screen leaves it, and its
                                // listener, in place.
                                if (!XinydMinorUtils.minorView.isShowing()) {
                                    XinydMinorUtils.closeWindowAndCallback();
                                }
                            }
                        });
                    }
                }
            }).start();
        }catch(Exception ex){}
    }

    public interface OnCloseMinorAutnenticationViewListener {
        public void onClosed();
    }

    public static void deeplinkValueCallback(String tag){
        if( tag==null||tag.isEmpty()) return;
        // Only tags containing "tag=adult_verification" open the window, and they request the
        // third_review panel.
        if(!tag.contains("tag=adult_verification")) return;
        try{
            HashMap<String,String> paramSing = new HashMap<>();
            paramSing.put("windows_type","third_review");
            showWindow(paramSing);
        }catch(Exception ex){}
    }

    public static void ageAuthByUrl(String ageAuthUrl){
        Xinyd.openBrowser(ageAuthUrl);
    }
}
