/*
 * Shows a full-screen blocking dialog, but only for one game ID, whose only action sends the user
 * to the home screen and ends the process. showWindow moves the work to the UI thread. There
 * createWindow builds a dimmed root layout once and caches it, and setUIAnalysisHelper asks
 * UIAnalysisHelper to build the named child views into that root, binds the exit listener through
 * clickListenerMap, and fills in the texts given to the constructor. The finished view is added as
 * an application panel with immersive flags and, on newer devices, cutout handling.
 */
package com.bravalio.platform.android.antispam.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

import xyd.platform.android.uianalysis.UIAnalysisHelper;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;

public class ErrorSignatureWindow {
    /**
     * Keys here are the names handed to UIAnalysisHelper.initClickListenersToView, so
     * initListeners must fill the map before that call.
     */
    public HashMap<String, View.OnClickListener> clickListenerMap;

    private Activity mActivity;
    private View mWindow;
    private UIAnalysisHelper uiAnalysisHelper;

    private String title;
    private String content;
    private String btnTip;

    private CustomRelativeLayout okBtn;
    private CustomTextView titleView;
    private CustomTextView contentView;
    private CustomTextView okBtnTitle;

    /**
     * Only stores the texts and the current activity; no views are built until showWindow runs.
     */
    public ErrorSignatureWindow(String t, String c, String b){
        clickListenerMap = new HashMap<>();

        XinydUtils.logE("ErrorSignatureWindow");

        mActivity = Constant.activity;

        title = t;
        content = c;
        btnTip = b;
    }

    /**
     * Returns the cached root on later calls, so views, listeners and texts are bound only on the
     * first build.
     */
    private View createWindow(){
        if(mWindow != null){
            return mWindow;
        }
        RelativeLayout mView = new RelativeLayout(mActivity);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ARGB color with partial alpha, giving a translucent dark backdrop over the activity.
        mView.setBackgroundColor(Color.parseColor("#55000000"));

        setUIAnalysisHelper(mView);

        mWindow = mView;

        return mView;
    }

    private void initListeners(){
        // Starts the home intent first so the user lands on the launcher, then System.exit(0) ends
        // the whole process, not just this activity.
        View.OnClickListener exitGame = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Constant.activity.startActivity(intent);
                System.exit(0);
            }
        };

        clickListenerMap.put("exitGame", exitGame);
    }

    /**
     * Each text is applied only when its view was found by name and the string is non-empty;
     * otherwise the view's text is left unchanged.
     */
    private void loadData(){
        if(titleView != null && !title.isEmpty()){
            titleView.setText(title);
        }
        if(contentView != null && !content.isEmpty()){
            contentView.setText(content);
        }
        if(okBtnTitle != null && !btnTip.isEmpty()){
            okBtnTitle.setText(btnTip);
        }
    }

    /**
     * Order matters: views are looked up only after createViewsFromJson has built them, the
     * listener map is filled before initClickListenersToView reads it, and loadData runs last so
     * it sees the looked-up views.
     */
    private void setUIAnalysisHelper(RelativeLayout mView){
        // The layout key is the game ID plus a fixed suffix, so the layout is chosen per game.
        uiAnalysisHelper = new UIAnalysisHelper(mActivity, Constant.gameID + "_error_signature_window");
        uiAnalysisHelper.createViewsFromJson(mView);

        // The casts expect these names to resolve to these view types; a mismatch throws
        // ClassCastException inside showWindow's try block, where it is only printed.
        okBtn = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("okBtn");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("titleView");
        contentView = (CustomTextView) uiAnalysisHelper.getViewByName("contentView");
        okBtnTitle = (CustomTextView) uiAnalysisHelper.getViewByName("okBtnTitle");

        initListeners();
        uiAnalysisHelper.initClickListenersToView(clickListenerMap);
        loadData();
    }

    public void showWindow() {
        // Any other game ID makes this call a no-op.
        if(Constant.gameID != 138){
            return;
        }
        // Building views and calling WindowManager.addView must happen on the UI thread, so the
        // work is posted there.
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            XinydUtils.logE("ErrorSignatureWindow showWindow");

                            View window = createWindow();

                            WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    PixelFormat.TRANSLUCENT);
                            // Hides status and navigation bars; sticky immersive lets a swipe show
                            // them briefly without clearing these flags.
                            int visibility =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  |
                                    View.SYSTEM_UI_FLAG_FULLSCREEN;
                            window.setSystemUiVisibility(visibility);
                            // Re-applies the same flags whenever the system changes visibility, so
                            // bars that come back are hidden again.
                            window.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int newVisibility) {
                                    window.setSystemUiVisibility(visibility);
                                }
                            });

                            // Cutout mode exists only from API 28; short-edges lets the panel draw
                            // into the cutout area.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                layoutParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                // In landscape games the root is padded by the safe insets so the
                                // dialog content stays clear of the cutout while the backdrop
                                // still covers it.
                                if (XinydUtils.isLandscapeGame()) {
                                    DisplayCutout displayCutout = Constant.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                                    if (displayCutout != null) {
                                        window.setPadding(
                                                displayCutout.getSafeInsetLeft(),
                                                displayCutout.getSafeInsetTop(),
                                                displayCutout.getSafeInsetRight(),
                                                displayCutout.getSafeInsetBottom());
                                    }
                                }
                            }

                            layoutParam.gravity = Gravity.CENTER;

                            // Exceptions from building or adding the view are caught and printed,
                            // so a failure leaves no window instead of crashing.
                            mActivity.getWindowManager().addView(window, layoutParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
