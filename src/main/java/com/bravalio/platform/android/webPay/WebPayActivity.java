package com.bravalio.platform.android.webPay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.forum.AndroidBug5497Workaround;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayActivity extends Activity {

    /**
     * Address from the launching intent, loaded once at the end of initWebView.
     */
    private String mUrl = null;

    private RelativeLayout mBackBtnLayout = null;
    private ImageButton mBackButton = null;
    private RelativeLayout mCloseBtnLayout = null;
    private ImageButton mCloseButton = null;
    private TextView mTitleText = null;
    private FrameLayout bodyLayout = null;
    private LinearLayout mainLayout = null;
    /**
     * Overlay stacked above the WebView; it stays visible until the page calls closeLoadingView.
     */
    private LinearLayout loadingLayout = null;
    private WebView mWebView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A landscape game opened while the device is in portrait is forced to sensor landscape.
        if (XinydUtils.isLandscapeGame() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // sdk适配
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28+ this hides the navigation and status bars in sticky immersive mode and
            // keeps content out of the display cutout; older versions only set the fullscreen
            // window flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mUrl = getIntent().getStringExtra("url");

        // Returns before any view is built, so none of the view fields are set on this path.
        if(TextUtils.isEmpty(mUrl)){
            XinydToastUtil.showMessage(this,"Invalid Url");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViewCompat.setImportantForAutofill(mainLayout, View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        // From API 35 the root view applies system-window insets, so the title bar is not drawn
        // under the system bars.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            mainLayout.setFitsSystemWindows(true);
        }
        setContentView(mainLayout);
        AndroidBug5497Workaround.assistActivity(this);

        // Order matters: the title, then the body, are added top to bottom in the vertical
        // mainLayout, and initListener needs the buttons that initTitleView creates.
        initTitleView();
        initBodyView();
        initListener();
    }

    private void initTitleView(){
        RelativeLayout titleLayout = new RelativeLayout(this);
        // Every size goes through ui2px; the bar is 144 design units tall with a dark grey
        // background.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ui2px(144)));
        titleLayout.setBackgroundColor(Color.rgb(42, 42, 42));
        mainLayout.addView(titleLayout);

        // The 144-unit transparent containers around the small back and close icons enlarge their
        // tap areas. initListener gives each container and its icon the same click behaviour.
        mBackBtnLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams backbtnParams = new RelativeLayout.LayoutParams(ui2px(144),ui2px(144));
        backbtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backbtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBackBtnLayout.setLayoutParams(backbtnParams);
        mBackBtnLayout.setBackgroundColor(Color.TRANSPARENT);
        titleLayout.addView(mBackBtnLayout);

        mBackButton = new ImageButton(this);
        RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams(ui2px(23),ui2px(40));
        button1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        button1Params.addRule(RelativeLayout.CENTER_VERTICAL);
        button1Params.setMargins(ui2px(40),0,0,0);
        mBackButton.setLayoutParams(button1Params);
        mBackButton.setBackground(XinydPictureUtils.getDrawableFromResource(this,"web_pay_back"));
        mBackBtnLayout.addView(mBackButton);

        mCloseBtnLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(ui2px(144),ui2px(144));
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCloseBtnLayout.setLayoutParams(closeBtnParams);
        mCloseBtnLayout.setBackgroundColor(Color.TRANSPARENT);
        titleLayout.addView(mCloseBtnLayout);

        mCloseButton = new ImageButton(this);
        RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams(ui2px(39),ui2px(39));
        button2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button2Params.addRule(RelativeLayout.CENTER_VERTICAL);
        button2Params.setMargins(0,0,ui2px(40),0);
        mCloseButton.setLayoutParams(button2Params);
        mCloseButton.setBackground(XinydPictureUtils.getDrawableFromResource(this,"web_pay_close"));
        mCloseBtnLayout.addView(mCloseButton);

        mTitleText = new TextView(this);
        // The title is 900 units wide and centred, and is set from the "web_pay_activity_title"
        // message until the page changes it.
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ui2px(900), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleText.setLayoutParams(tvParams);
        mTitleText.setText(XinydUtils.getMessage("web_pay_activity_title"));
        mTitleText.setTextColor(Color.rgb(245, 245, 245));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(35));
        mTitleText.setGravity(Gravity.CENTER);
        titleLayout.addView(mTitleText);
    }

    private void initBodyView(){
        bodyLayout = new FrameLayout(this);
        // Fills the space below the title bar. The WebView goes in first and the loading overlay
        // second, so the overlay covers the page.
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        bodyLayout.setBackgroundColor(Color.rgb(18, 18, 18));
        mainLayout.addView(bodyLayout);

        initWebView();
        initLoadingView();
    }

    private void initWebView(){
        mWebView = new WebView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        // A wide viewport with overview mode fits the page to the screen width, and zoom is off.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must be on for the bridge registered below; DOM storage lets the page keep
        // local state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);

        // Remote WebView debugging is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (Build.VERSION.SDK_INT >= 22) {
            // HTTP resources requested by an HTTPS page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Hands this same WebView back as the new window's target, so a popup loads in
                // place instead of in a separate view.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        };
        WebChromeClient client2 = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        };
        // Only webChromeClient is attached to the WebView.
        mWebView.setWebChromeClient(webChromeClient);// WebViewClient帮助WebView去处理一些页面控制和请求通知。
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) { }
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                PackageManager packageManager = getPackageManager();
                                ResolveInfo info = packageManager.resolveActivity(intent,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                                if (info != null) {
                                    startActivity(intent);
                                } else {
                                    XinydUtils.logE("[WebView]App is not installed");
                                }
                            }
                        } catch (URISyntaxException e) {
                            XinydUtils.logE("Can't resolve url:" + request.getUrl());
                        }
                        return true;
                    }else if (url.startsWith("fb://")){
                        return true;
                    }else{
                        // All other URLs load normally in the WebView.
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        bodyLayout.addView(mWebView);
        // Registered before loadUrl, so the first page can already call window.android.
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        mWebView.loadUrl(mUrl);
    }

    private void initLoadingView(){
        loadingLayout = new LinearLayout(this);
        loadingLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        loadingLayout.setBackgroundColor(Color.rgb(18, 18, 18));
        loadingLayout.setGravity(Gravity.CENTER);
        bodyLayout.addView(loadingLayout);

        ImageView loading = new ImageView(this);
        loading.setLayoutParams(new LinearLayout.LayoutParams(ui2px(87),ui2px(87)));
        loading.setBackground(XinydPictureUtils.getDrawableFromResource(this,"web_pay_loading"));
        // The loading animation is looked up by name in the package given by
        // Constant.resPackageName.
        loading.startAnimation(AnimationUtils.loadAnimation(this,getResources().getIdentifier("loading_animation", "anim", Constant.resPackageName)));
        loadingLayout.addView(loading);
    }

    private void initListener(){
        // Back steps through the WebView history and cancels the activity only when no earlier
        // page remains.
        mBackBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWebView != null){
                    if(mWebView.canGoBack()){
                        mWebView.goBack();
                    }else{
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        // Same behaviour as the container, so tapping the icon itself also works.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWebView != null){
                    if(mWebView.canGoBack()){
                        mWebView.goBack();
                    }else{
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // Close always cancels, whatever the WebView history holds.
        mCloseBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Converts a design size to pixels through XinydUtils.getPXWidth, so every dimension on this
     * screen uses the same scale.
     */
    private int ui2px(int uiPx) {
        return XinydUtils.getPXWidth(this, uiPx);
    }

    public class JavaScriptinterface {
        Context context;
        public JavaScriptinterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void googleStorePay(final String giftbagId) {
            if (TextUtils.isEmpty(giftbagId)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("giftbagId", giftbagId);
                    setResult(1020, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeLoadingView(String param) {
            XinydUtils.logD("======closeLoadingView=======");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeTitle(final String title){
            if(TextUtils.isEmpty(title)){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTitleText.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void closeAndJumpTo(final String params){
            Intent intent = new Intent();
            intent.putExtra("params", params);
            setResult(1018,intent);
            finish();
        }
        @JavascriptInterface
        public void openApp(String params) {
            JSONObject openAppParams = null;
            try {
                openAppParams = new JSONObject(params);
                Xinyd.openApp(openAppParams.optString("app_link"), openAppParams.optString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
