/*
 * Builds a WebView from one UI JSON node, taking its view id from the node's name and its layout
 * from the node.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

/**
 * WebView configured from one JSON node; "url" is the page it shows, inside the view.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, JSONObject jsonObject, String jsonName) {
        super(context);

        //设置id
        setId(UIViewIdUtils.generateViewId(jsonName));
        //配置布局
        try {
            // A node whose layout cannot be parsed still yields a view, only without layout
            // params.
            setLayoutParams(RelativeLayoutHelper.getRelativeLayoutParamsByJSON(jsonObject));
        } catch (Exception ignored) {
        }
        setWebViewClient(new WebViewClient());
        // optString returns "" when there is no url, and then nothing is loaded.
        String url = jsonObject.optString("url", "");
        if (!url.isEmpty()) {
            loadUrl(url);
        }
    }
}
