/*
 * A horizontal row holding a thin divider image, an icon and a white text label, built once when
 * constructed and kept hidden until show is called. Callers set the icon and text, then call show
 * with a flag that decides whether the divider appears; hide collapses the whole row with GONE so
 * it takes no space in its parent.
 */
package com.bravalio.platform.android.chatsystemlite.widget.selectorView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSSelectorButton extends LinearLayout {

    private Context mContext;

    private ImageView iconView;
    private TextView textView;
    private ImageView splitImage;

    public CSSelectorButton(Context context) {
        super(context);
        // Must be assigned before initView runs, because every child view is created from
        // mContext.
        this.mContext = context;
        initView();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Children are appended in the order divider, icon, text, which fixes their left-to-right
     * order; calling this a second time would append another full set.
     */
    public void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER_VERTICAL);


        //split view
        splitImage = new ImageView(mContext);
        LayoutParams params1 = new LayoutParams(ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(50));
        params1.setMargins(ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(10));
        splitImage.setLayoutParams(params1);
        splitImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_tb_line"));

        this.addView(splitImage);

        //icon
        iconView = new ImageView(mContext);
        LayoutParams params = new LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        params.setMargins(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(params);
        this.addView(iconView);

        //text
        textView = new ChatTextView(mContext);
        // The label is as tall as the bar CSSelectorView builds, so gravity centres its text
        // vertically within the whole bar.
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(80));
        params2.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(params2);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(textView);

        // The row starts hidden, so a button stays invisible until show is called.
        this.setVisibility(View.GONE);
    }

    public void setIcon(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    /**
     * Edits the icon's current params object in place rather than setting new params, so the new
     * width and height are used the next time the row is laid out.
     */
    public void setIconSize(int size) {
        LayoutParams params = (LayoutParams) this.iconView.getLayoutParams();
        params.width = size;
        params.height = size;
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    /**
     * The divider is drawn on the row's left edge, so a caller passes false for the first button
     * in a bar and true for the rest.
     */
    public void show(boolean isShowSplit) {
        this.setVisibility(View.VISIBLE);
        splitImage.setVisibility(isShowSplit ? View.VISIBLE : View.GONE);
    }
}
