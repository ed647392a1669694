/*
 * Builds an ImageView from a JSON description. It takes an id derived from the name and
 * RelativeLayout params, then sets a background from the image or backgroundColor key. The image
 * key keeps a pipe-separated list of resource names, so changeImageByIndex can swap the background
 * later.
 */
package xyd.platform.android.uianalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;

public class CustomImageView extends ImageView {

    private Context mContext = null;
    /**
     * Resource names from the image key, in order; the first is applied at construction.
     */
    private ArrayList<String> images = new ArrayList<>();

    public CustomImageView(Context context, JSONObject jsonObject, String jsonName) {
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
     * Layout failures are swallowed, leaving the view without params from the JSON.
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
                // For example "btn_on|btn_off" gives two names and shows btn_on; the drawable is
                // set as the background, not as the image source.
                String[] imageList = htmlValue.split("\\|");
                images = new ArrayList<>(Arrays.asList(imageList));
                if (images.size() > 0) {
                    Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(0));
                    setBackground(drawable);
                }
                break;

            // When both keys are present, whichever comes later in key order decides the
            // background.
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
     * Indexes at or beyond the list size are ignored; a negative index makes ArrayList.get throw.
     */
    public void changeImageByIndex(int index) {
        if (index >= images.size()) {
            return;
        }
        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mContext, images.get(index));
        setBackground(drawable);
    }

}
