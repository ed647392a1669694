/*
 * Builds an EditText from a JSON description and can outline its text in a switchable colour. The
 * constructor clears the default background and padding, sets input-method flags for landscape
 * games, loads a per-game font, assigns an id derived from the name, applies RelativeLayout
 * params, and then passes every JSON key to the key dispatcher. The font must load before the keys
 * are applied, because the bold key reuses the stored typeface. The s_c key fills the stroke
 * colour list and picks its first entry; changeStrokeColorByIndex later switches entries, and
 * onDraw paints the text twice, outline first and fill second.
 */
package xyd.platform.android.uianalysis.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;
import xyd.platform.android.uianalysis.utils.PXConvertUtils;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {

    /**
     * Game font loaded by setTextViewFont, or null when the game id has none; the t_b key applies
     * bold on top of it, so bolding keeps the game font.
     */
    private Typeface typeface = null;
    private Context mContext = null;

    /**
     * Stroke colours from the s_c key in their listed order; changeStrokeColorByIndex picks from
     * this list.
     */
    private ArrayList<String> strokeColors = new ArrayList<>();
    /**
     * Colour string currently used for the outline; while it is empty, onDraw draws the text
     * normally.
     */
    private String strokeColor = "";

    public CustomEditText(Context context, JSONObject jsonObject, String jsonName) {
        super(context);

        mContext = context;

        //去掉 EditText 默认背景
        setBackground(null);
        //去除 EditText 自带 padding
        setPadding(0, 0, 0, 0);
        //横屏游戏下输入法不使用全屏编辑界面
        if (XinydUtils.isLandscapeGame()) {
            // setImeOptions replaces the whole option value, so only these two flags are set here.
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }
        //设置字体【重要】
        setTextViewFont();
        //设置id
        setId(UIViewIdUtils.generateViewId(jsonName));
        //配置布局
        handleLayoutParams(jsonObject);
        //配置属性
        handleMethodCalled(jsonObject);
    }

    /**
     * On any exception the error is logged and the view keeps whatever layout params it had, so
     * construction still completes.
     */
    private void handleLayoutParams(JSONObject mJsonObject) {
        try {
            setLayoutParams(RelativeLayoutHelper.getRelativeLayoutParamsByJSON(mJsonObject));
        } catch (Exception exception) {
            XinydUtils.logE("CustomTextView handleLayoutParams: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Applies one JSON key; keys not listed in either switch are ignored. Colour values go through
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse, and
     * nothing here catches it.
     */
    private void handleMethodCalled(String methodKey, JSONObject mJsonObject) {

//        h_c: hint_text_color
//        m_h: 最大高度
//        s_c: |竖线分隔(字符串)；设置描边色(HTML色值)
//        s_l: 单行
//        t_a: 文本对齐(center / left)
//        t_b: 加粗
//        t_c: 文字颜色
//        t_f: 文字大小
//        t_t: 文字内容
//        shadow: 阴影颜色

        String htmlValue;

        switch (methodKey) {
            case "h_c":
                htmlValue = mJsonObject.optString(methodKey, "");
                if (!htmlValue.isEmpty()) {
                    setHintTextColor(Color.parseColor(htmlValue));
                }
                break;

            case "m_h":
                int maxHeight = mJsonObject.optInt(methodKey, 0);
                // Zero, negative or missing values leave the maximum height unchanged; positive
                // ones are converted from UI units with ui2px.
                if (maxHeight > 0) {
                    setMaxHeight(PXConvertUtils.ui2px(maxHeight));
                }
                break;

            case "s_c":
                htmlValue = mJsonObject.optString(methodKey, "");
                // For example "#FF0000|#000000" gives two entries with the first active. An empty
                // value splits into one empty entry, so strokeColor becomes empty and no outline
                // is drawn.
                String[] strokeColorList = htmlValue.split("\\|");
                strokeColors = new ArrayList<>(Arrays.asList(strokeColorList));
                if (!strokeColors.isEmpty()) {
                    strokeColor = strokeColors.get(0);
                    this.invalidate();
                }
                break;

            case "s_l":
                int singleLine = mJsonObject.optInt(methodKey, 0);
                // Only the value 1 enables single-line mode; any other number calls
                // setSingleLine(false).
                setSingleLine(singleLine == 1);
                break;

            case "t_a":
                htmlValue = mJsonObject.optString(methodKey, "");
                if (!htmlValue.isEmpty()) {
                    // Values other than center and left leave the gravity unchanged. Gravity.LEFT
                    // already carries the horizontal bits, so LEFT | CENTER gives left alignment
                    // with vertical centring.
                    if (htmlValue.equals("center")) {
                        setGravity(Gravity.CENTER);
                    }
                    if (htmlValue.equals("left")) {
                        setGravity(Gravity.LEFT | Gravity.CENTER);
                    }
                }
                break;

            case "t_b":
                int style = Typeface.NORMAL;
                if (mJsonObject.optBoolean(methodKey, false)) {
                    style = Typeface.BOLD;
                }
                // A false or missing value yields NORMAL, which also removes bold; without a game
                // font the platform default face of that style is used.
                if (typeface == null) {
                    setTypeface(Typeface.defaultFromStyle(style));
                } else {
                    setTypeface(typeface, style);
                }
                break;

            case "t_c":
                htmlValue = mJsonObject.optString(methodKey, "");
                if (!htmlValue.isEmpty()) {
                    setTextColor(Color.parseColor(htmlValue));
                }
                break;

            case "t_f":
                int textSize = mJsonObject.optInt(methodKey, 0);
                if (textSize != 0) {
                    // The size is given in raw pixels after ui2px, so the system applies no
                    // further scaling; zero is skipped.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, PXConvertUtils.ui2px(textSize));
                }
                break;

            case "t_t":
                setText(mJsonObject.optString(methodKey, ""));
                break;

        }

        switch (methodKey) {
            // Radius 1 and a 3-pixel offset right and down, in the parsed colour.
            case "shadow":
                String shadowHTML = mJsonObject.optString("shadow", "");
                if (!shadowHTML.isEmpty()) {
                    setShadowLayer(1, 3, 3, Color.parseColor(shadowHTML));
                }
                break;
        }
    }

    /**
     * Visits every key of the object and hands each to the single-key dispatcher, in the
     * JSONObject's iteration order.
     */
    private void handleMethodCalled(JSONObject mJsonObject) {
        Iterator<String> keys = mJsonObject.keys();
        while (keys.hasNext()) {
            String methodKey = keys.next();
            handleMethodCalled(methodKey, mJsonObject);
        }
    }

    // ***** other function *****

    private void setTextViewFont() {
        // 按游戏设置字体
        switch (Constant.gameID) {
            // The font comes from the assets of Constant.activity, not from the constructor's
            // context; game ids without a case keep the platform font and leave typeface null.
            case 133:
                Typeface tf = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
                typeface = tf;
                this.setTypeface(tf);
                break;

            case 168:
                Typeface tf1 = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf");
                typeface = tf1;
                this.setTypeface(tf1);
                break;

            case 138:
                Typeface tf2 = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf");
                typeface = tf2;
                this.setTypeface(tf2);
                break;

            case 173:
                Typeface tf3 = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf");
                typeface = tf3;
                this.setTypeface(tf3);
                break;

            default:
                break;
        }
        //去除字体额外的上下内边距
        setIncludeFontPadding(false);
    }

    /**
     * An index at or past the list size is ignored, so before s_c is applied every non-negative
     * index does nothing; a negative index makes ArrayList.get throw. With ["#FFFFFF", "#000000"],
     * index 1 selects black and requests a redraw.
     */
    public void changeStrokeColorByIndex(int index) {
        if (index >= strokeColors.size()) {
            return;
        }
        strokeColor = strokeColors.get(index);
        this.invalidate();
    }

    // ***** 方法覆写 *****

    // 有描边颜色时先绘制描边，再绘制文字
    @Override
    protected void onDraw(Canvas canvas) {

        // No outline colour or no text means a single ordinary pass.
        if (strokeColor.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        if (getText().toString().isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // The paint belongs to the TextView, so its style and stroke width are saved here and
        // restored after both passes.
        TextPaint paint = getPaint();
        int baseColor = getCurrentTextColor();
        Paint.Style baseStyle = paint.getStyle();
        float baseWidth = paint.getStrokeWidth();

        //设置描边
        paint.setStyle(Paint.Style.STROKE);
        // The outline width is 10% of the text size, so 40 px text gets a 4 px stroke centred on
        // the glyph edges.
        paint.setStrokeWidth(0.1f * getTextSize());
        int strokeColorValue = Color.parseColor(strokeColor);
        // The text colour is swapped so the first super.onDraw pass paints the outlines in the
        // stroke colour.
        super.setTextColor(strokeColorValue);//描边颜色
        //绘制描边
        super.onDraw(canvas);

        //填充内容
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // The second pass fills the glyphs in the saved colour over the stroke, hiding its inner
        // half and leaving a visible border.
        super.setTextColor(baseColor);
        //绘制内部字体
        super.onDraw(canvas);

        //恢复
        paint.setStyle(baseStyle);
        // Restoring style and width leaves the paint as it was for measuring and later draws.
        paint.setStrokeWidth(baseWidth);

    }

}
