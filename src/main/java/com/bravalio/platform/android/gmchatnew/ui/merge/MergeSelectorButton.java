/*
 * A horizontal icon-plus-label button used in the message selector popup. It starts hidden and
 * appears only after show; hide and show switch it between GONE and VISIBLE.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class MergeSelectorButton extends LinearLayout {
    private Context mContext;
    /**
     * Public so that owners can change its layout params; MergeSelectorView uses this to clear its
     * margins.
     */
    public TextView textView;

    private ImageView iconView;

    public MergeSelectorButton(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x00000000);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new ImageView(mContext);
        LinearLayout.LayoutParams iconViewLayoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(50),
                ChatSystemUtils.ui2px(50));
        // The icon is 50 x 50, with 36 units before it and 15 after it as the gap before the
        // label.
        iconViewLayoutParams.setMargins(ChatSystemUtils.ui2px(36), 0, ChatSystemUtils.ui2px(15), 0);
        iconView.setLayoutParams(iconViewLayoutParams);
        iconView.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_selector_copy_icon"));
        addView(iconView);

        textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(90));
        params.setMargins(0, 0, ChatSystemUtils.ui2px(15), 0);
        textView.setLayoutParams(params);
        textView.setTextColor(0xFFFFFFFF);
        // The size is set in raw pixels, so the 34-unit text scales through ui2px like the rest of
        // the layout.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                "fonts/hollywood.otf"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 添加 TextView 到线性布局中
        addView(textView);

        // Hidden by default; callers must call show before the button becomes visible.
        setVisibility(GONE);
    }

    /**
     * A null drawable hides the icon. A non-null one is set as the image over the default
     * background icon, without changing visibility.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * requestLayout on the label makes its wrap-content width get measured again for text that was
     * set while the button was GONE.
     */
    public void show() {
        setVisibility(VISIBLE);
        textView.requestLayout();
    }
}
