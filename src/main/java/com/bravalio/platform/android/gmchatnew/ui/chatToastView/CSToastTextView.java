/*
 * Lays out one toast row: an alert icon followed by HTML-formatted text, padded away from the
 * leading edge. For the ar_SA language the row switches to right-to-left layout, and the padding
 * and the text margin move to the right side. All sizes pass through ui2px, and setData reloads
 * the icon and parses the string on every call.
 */
package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSToastTextView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;
    private ImageView icon;
    private TextView content;

    public CSToastTextView(Context context) {
        super(context);
        this.mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) mContext;
        initView();
        initChildView();
    }

    private void initChildView() {
        icon = new ImageView(mActivity);
        icon.setLayoutParams(new LayoutParams(ui2px(80), ui2px(80)));
        addView(icon);
        content = new TextView(mActivity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In right-to-left layout the icon sits to the right of the text, so the gap between them
        // goes on the text's right margin; otherwise it goes on the left margin.
        if (Constant.language.equals("ar_SA")) {
            lp.setMargins(0, 0, ui2px(20), 0);
        } else {
            lp.setMargins(ui2px(20), 0, 0, 0);
        }
        content.setLayoutParams(lp);
        // Capping the width at 750 design units makes long messages wrap instead of widening the
        // row.
        content.setMaxWidth(ui2px(750));
        content.setTextColor(0xFFFCE579);
        // ui2px already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
        // second time as sp.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(36));
        addView(content);
    }

    private void initView() {
        if (Constant.language.equals("ar_SA")) {
            // Mirrors the child order so the icon stays on the leading (right) side for Arabic.
            this.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            this.setPadding(0,0,ui2px(190),0);
        }else {
            this.setPadding(ui2px(190),0,0,0);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,XinydUtils.getPXWidth(mActivity,2), 0, XinydUtils.getPXWidth(mActivity,2));
        this.setLayoutParams(lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(String data) {
        // The icon is looked up by resource name on each setData call, not once in the
        // constructor.
        icon.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"grand_chat_alert"));
        // The string is parsed as HTML, so markup inside an alert shows as styling rather than
        // literal text.
        content.setText(Html.fromHtml(data));
    }
}
