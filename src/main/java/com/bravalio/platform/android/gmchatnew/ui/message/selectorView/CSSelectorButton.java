/*
 * Builds a horizontal button row that starts hidden and holds, in order, a divider image, an icon
 * and a white text label, with every size computed through ChatSystemUtils.ui2px. Callers fill it
 * with setIcon and setText, reveal it with show (choosing whether the divider appears) and
 * collapse it again with hide.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSSelectorButton extends LinearLayout {

    /**
     * Kept so initView can create its child views with the same context that the constructor
     * received.
     */
    private Context mContext;
    /**
     * Public, so code outside the class can reach the label directly as well as through setText.
     */
    public TextView textView;
    private ImageView iconView;
    private ImageView splitImage;

    public CSSelectorButton(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Children are added as divider, icon, text, and the horizontal LinearLayout lays them out
     * left to right in that order. The constructor calls this, so calling it again would add a
     * second set of children.
     */
    public void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_VERTICAL);

        splitImage = new ImageView(mContext);
        // The divider is a thin strip, 5 by 50 ui units, with more room on its right (10) than its
        // left (5), which keeps it apart from the icon.
        LinearLayout.LayoutParams imageLL = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(50));
        imageLL.setMargins(ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10));
        splitImage.setLayoutParams(imageLL);
        splitImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_tb_line"));
        addView(splitImage);

        iconView = new ImageView(mContext);
        LinearLayout.LayoutParams imageView = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(41), ChatSystemUtils.ui2px(39));
        // There is 10 units of space before the icon and 15 after it, so the text starts 15 units
        // past the icon's 41-unit width.
        imageView.setMargins(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(imageView);
        addView(iconView);

        textView = new TextView(mContext);
        // The label's height is fixed at 80 units, and its gravity centers the text vertically
        // inside that box.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(80));
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(lp);
        textView.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX makes the already converted ui2px value count as raw pixels, so it is
        // not scaled a second time as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
        // The button starts GONE, so it takes no space in its parent until show is called.
        setVisibility(GONE);
    }

    /**
     * A null drawable collapses the icon slot, which moves the text left by the icon's width plus
     * its margins. A non-null drawable only sets the image and leaves the slot's visibility as it
     * was.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null)
            iconView.setVisibility(GONE);
        else
            iconView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The row becomes visible, and the divider is shown or collapsed depending on the argument.
     */
    public void show(boolean isShowSplitImage) {
        setVisibility(VISIBLE);
        splitImage.setVisibility(isShowSplitImage? VISIBLE: GONE);
        // The label is measured again with its current text now that the row is visible.
        textView.requestLayout();
    }
}
