/*
 * Builds a TextView from a JSON description, with optional outlined text, switchable text and
 * stroke colours, and uniform auto-sizing. The constructor loads a per-game font, assigns an id
 * derived from the name, applies RelativeLayout params, passes every JSON key to the key
 * dispatcher, and finally sets up auto-sizing. Font loading comes first because t_b reuses the
 * stored typeface. Auto-sizing comes last because it needs both the a_r flag and the final text
 * size. The t_c and s_c keys keep pipe-separated colour lists that changeTextColorByIndex and
 * changeStrokeColorByIndex switch between, and onDraw paints an outline pass before the fill pass.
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
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import xyd.platform.android.uianalysis.RelativeLayoutHelper;
import xyd.platform.android.uianalysis.UIViewIdUtils;
import xyd.platform.android.uianalysis.utils.PXConvertUtils;

@SuppressLint({"AppCompatCustomView", "ResourceAsColor"})
public class CustomTextView extends TextView {

    // Game font from setTextViewFont, or null for game ids without one; t_b applies bold on top of
    // it.
    private Typeface typeface = null;
    private Context mContext = null;

    // Text colours from the t_c key, in order; the first is applied at construction.
    private ArrayList<String> textColors = new ArrayList<>();

    // Stroke colours from the s_c key; strokeColor holds the active one, and an empty value means
    // no outline.
    private ArrayList<String> strokeColors = new ArrayList<>();
    private String strokeColor = "";

    // Set only by the a_r key, and read once by applyAutoSizeIfNeed at the end of the constructor.
    private boolean enableAutoSize = false;

    public CustomTextView(Context context, JSONObject jsonObject, String jsonName) {
        super(context);

        mContext = context;

        //设置字体【重要】
        setTextViewFont();
        //设置id
        setId(UIViewIdUtils.generateViewId(jsonName));
        //配置布局
        handleLayoutParams(jsonObject);
        //配置属性
        handleMethodCalled(jsonObject);

        // Runs after all keys, so a_r and t_f have both been read whatever their order in the
        // JSON.
        applyAutoSizeIfNeed();
    }

    // 开启自动缩放时，字号在 ui2px(15) 与配置字号之间自动调整
    private void applyAutoSizeIfNeed() {
        if (!enableAutoSize) {
            return;
        }
        // The lower bound is ui2px(15). If the configured size is not above it, the upper bound is
        // raised to one step above, as auto-size needs max above min, and the text stays near that
        // size. For example, ui2px(12) gives a range of ui2px(15) to ui2px(15) + 1. The step is 1 px.
        int min = PXConvertUtils.ui2px(15);

        // getTextSize returns pixels, here the size from t_f if present, truncated to an int.
        int configuredSize = (int) getTextSize();
        int autoMax = configuredSize <= min ? min + 1 : configuredSize;
        // Auto-size bounds and the step are all in pixels, matching the values from ui2px.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, autoMax, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    private void handleLayoutParams(JSONObject mJsonObject) {
        try {
            setLayoutParams(RelativeLayoutHelper.getRelativeLayoutParamsByJSON(mJsonObject));
        } catch (Exception exception) {
            XinydUtils.logE("CustomTextView handleLayoutParams: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    private void handleMethodCalled(String methodKey, JSONObject mJsonObject) {

//        a_r: 自动缩放字号
//        m_h: 最大高度
//        s_c: |竖线分隔(字符串)；设置描边色(HTML色值)
//        s_l: 单行
//        t_a: 文本对齐(center / left)
//        t_b: 加粗
//        t_c: |竖线分隔 (字符串)；文字颜色
//        t_f: 文字大小
//        t_t: 字符串
//        shadow: 阴影颜色

        String htmlValue;

        switch (methodKey) {
            case "s_l":
                // The value is not read: the key's presence alone limits the text to one line,
                // even when it is 0.
                setMaxLines(1);
                break;

            case "a_r":
                // Only 1 turns auto-sizing on; any other value turns it off.
                enableAutoSize = mJsonObject.optInt(methodKey, 0) == 1;
                break;

            case "m_h":
                int maxHeight = mJsonObject.optInt(methodKey, 0);
                if (maxHeight > 0) {
                    // Positive values become a maximum height through ui2px; others leave it
                    // unchanged.
                    setMaxHeight(PXConvertUtils.ui2px(maxHeight));
                }
                break;

            case "s_c":
                htmlValue = mJsonObject.optString(methodKey, "");
                // An empty value gives one empty entry, which leaves strokeColor empty and the
                // outline off; "#000000|#FFFFFF" outlines in black first.
                String[] strokeColorList = htmlValue.split("\\|");
                strokeColors = new ArrayList<>(Arrays.asList(strokeColorList));
                if (!strokeColors.isEmpty()) {
                    strokeColor = strokeColors.get(0);
                    this.invalidate();
                }
                break;

            case "t_a":
                htmlValue = mJsonObject.optString(methodKey, "");
                if (!htmlValue.isEmpty()) {
                    //对齐
                    if (htmlValue.equals("center")) {
                        setGravity(Gravity.CENTER);
                    }
                    if (htmlValue.equals("left")) {
                        // LEFT | CENTER means left-aligned and vertically centred; when
                        // Constant.language is ar_SA, this is replaced by right alignment.
                        setGravity(Gravity.LEFT | Gravity.CENTER);
                        if (Constant.language.equals("ar_SA")) {
                            setGravity(Gravity.RIGHT | Gravity.CENTER);
                        }
                    }

                }
                break;

            case "t_b":
                int style = Typeface.NORMAL;
                if (mJsonObject.optBoolean(methodKey, false)) {
                    style = Typeface.BOLD;
                }
                // A false or missing value gives NORMAL, which also clears bold; with no game
                // font, the platform default face of that style is used.
                if (typeface == null) {
                    setTypeface(Typeface.defaultFromStyle(style));
                } else {
                    setTypeface(typeface, style);
                }
                break;

            case "t_c":
                htmlValue = mJsonObject.optString(methodKey, "");
                // Unlike the stroke list, an empty value yields an empty list, so no colour is set
                // and changeTextColorByIndex ignores every index. "#FFFFFF|#FFD700" shows white
                // now and gold at index 1.
                String[] textColorList = htmlValue.isEmpty() ? new String[0] : htmlValue.split("\\|");
                textColors = new ArrayList<>(Arrays.asList(textColorList));
                if (!textColors.isEmpty()) {
                    setTextColor(Color.parseColor(textColors.get(0)));
                }
                break;

            case "t_f":
                int textSize = mJsonObject.optInt(methodKey, 0);
                if (textSize != 0) {
                    // The converted size is set in raw pixels, so no further scaling applies; 0 is
                    // skipped.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, PXConvertUtils.ui2px(textSize));
                }
                break;

            case "t_t":
                setText(mJsonObject.optString(methodKey, ""));
                break;

        }

        switch (methodKey) {
            case "shadow":
                String shadowHTML = mJsonObject.optString("shadow", "");
                if (!shadowHTML.isEmpty()) {
                    // Radius 1 with a 3-pixel right and down offset, in the parsed colour; an
                    // unparseable colour makes Color.parseColor throw.
                    setShadowLayer(1, 3, 3, Color.parseColor(shadowHTML));
                }
                break;
        }
    }

    // Hands each key to the single-key dispatcher, in the JSONObject's iteration order.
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
            // Ids 138 and 170 share one font, and 173 and 174 use the same file as 168. Fonts load
            // from the assets of Constant.activity, and unlisted ids keep typeface null.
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
            case 170:
                Typeface tf2 = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/hollywood.otf");
                typeface = tf2;
                this.setTypeface(tf2);
                break;

            case 173:
            case 174:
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

    // Indexes at or past the list size are ignored, and negative ones make ArrayList.get throw; a
    // valid one changes the outline colour and requests a redraw.
    public void changeStrokeColorByIndex(int index) {
        if (index >= strokeColors.size()) {
            return;
        }
        strokeColor = strokeColors.get(index);
        this.invalidate();
    }

    // Parses the stored string on each call; out-of-range indexes are ignored the same way as for
    // stroke colours.
    public void changeTextColorByIndex(int index) {
        if (index >= textColors.size()) {
            return;
        }
        setTextColor(Color.parseColor(textColors.get(index)));
    }

    // ***** 方法覆写 *****

    // 有描边颜色时先绘制描边，再绘制文字
    @Override
    protected void onDraw(Canvas canvas) {

        // Without an outline colour or text, a single normal pass is enough.
        if (strokeColor.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        if (getText().toString().isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // The TextView's own paint is changed for the two passes, so its style and stroke width
        // are saved first.
        TextPaint paint = getPaint();
        int baseColor = getCurrentTextColor();
        Paint.Style baseStyle = paint.getStyle();
        float baseWidth = paint.getStrokeWidth();

        //设置描边
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is a tenth of the current text size; for example, 30 px text gives a 3
        // px stroke.
        paint.setStrokeWidth(0.1f * getTextSize());
        int strokeColorValue = Color.parseColor(strokeColor);
        // The first pass draws only glyph outlines in the stroke colour.
        super.setTextColor(strokeColorValue);//描边颜色
        //绘制描边
        super.onDraw(canvas);

        //填充内容
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // The fill pass paints the saved colour over the stroke's inner half, leaving a border
        // around each glyph.
        super.setTextColor(baseColor);
        //绘制内部字体
        super.onDraw(canvas);

        //恢复
        paint.setStyle(baseStyle);
        // Putting back the saved style and width leaves the paint unchanged for measuring and
        // later draws.
        paint.setStrokeWidth(baseWidth);

    }

}
