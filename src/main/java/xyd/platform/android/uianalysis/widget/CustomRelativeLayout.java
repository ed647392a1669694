/*
 * Builds a RelativeLayout container from a JSON description. It gets an id derived from the name
 * and its own RelativeLayout params, then a background taken from the image or backgroundColor
 * key. Names from the image key stay stored, so changeImageByIndex can switch the background
 * afterwards.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

public class CustomRelativeLayout extends RelativeLayout {

    private Context mContext = null;
    /**
     * Pipe-separated resource names from the image key, in listed order; index 0 is shown at
     * construction.
     */
    private ArrayList<String> images = new ArrayList<>();

    public CustomRelativeLayout(Context context, JSONObject jsonObject, String jsonName) {
        super(context);

        mContext = context;

        //设置id
        setId(UIViewIdUtils.generateViewId(jsonName));
        //配置布局
        handleLayoutParams(jsonObject);
        //配置属性
        handleMethodCalled(jsonObject);
    }

    /**
     * Any exception is dropped silently, and construction goes on with no params set from the
     * JSON.
     */
    private void handleLayoutParams(JSONObject mJsonObject) {
        try {
            setLayoutParams(RelativeLayoutHelper.getRelativeLayoutParamsByJSON(mJsonObject));
        } catch (Exception ignored) {
        }
    }

    private void handleMethodCalled(String methodKey, JSONObject mJsonObject) {

//        image: |竖线分隔的图片资源名，默认使用第一张
//        backgroundColor: 背景色(HTML色值)

        String htmlValue;

        switch (methodKey) {

            case "image":
                htmlValue = mJsonObject.optString(methodKey, "");
                // "bg_a|bg_b" yields ["bg_a", "bg_b"], and bg_a becomes the background drawable.
                String[] imageList = htmlValue.split("\\|");
                images = new ArrayList<>(Arrays.asList(imageList));
                if (images.size() > 0) {
                    Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(0));
                    setBackground(drawable);
                }
                break;

            // The image and backgroundColor keys both set the background, so the one visited last
            // wins.
            case "backgroundColor":
                htmlValue = mJsonObject.optString(methodKey, "");
                if (!htmlValue.isEmpty()) {
                    setBackgroundColor(Color.parseColor(htmlValue));
                }
                break;

        }
    }

    private void handleMethodCalled(JSONObject mJsonObject) {
        Iterator<String> keys = mJsonObject.keys();
        while (keys.hasNext()) {
            String keyStr = keys.next();
            handleMethodCalled(keyStr, mJsonObject);
        }
    }

    /**
     * An index equal to or above the list size is a no-op; a negative one makes ArrayList.get
     * throw.
     */
    public void changeImageByIndex(int index) {
        if (index >= images.size()) {
            return;
        }
        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(index));
        setBackground(drawable);
    }

}
