/*
 * Builds a centered horizontal row with an icon and then a text label, used as the body of a chat
 * toast. The constructor sets the row's own layout and then adds both children. setData fills them
 * later: a non-empty icon string goes to AsyncImageLoader, and null or empty shows a bundled
 * drawable.
 */
package com.bravalio.platform.android.chatsystemlite.widget.chatToastView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSToastContentView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;

    private ImageView icon;
    private TextView content;

    public CSToastContentView(Context context) {
        super(context);
        mContext = context;
        // The cast needs an Activity, so any other Context makes the constructor throw
        // ClassCastException.
        mActivity = (Activity) mContext;

        initView();
        initChildView();
    }

    private void initChildView() {
        icon = new ImageView(mActivity);
        // The icon is a fixed square of ui2px(70) on each side, so every image is fitted into the
        // same box.
        icon.setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(70), ChatSystemUtils.ui2px(70)));
        addView(icon);

        content = new ChatTextView(mActivity);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ChatSystemUtils.ui2px(10), 0, 0, 0);
        content.setLayoutParams(layoutParams);
        // The width cap makes long messages wrap onto more lines instead of widening the row.
        content.setMaxWidth(ChatSystemUtils.ui2px(800));
        content.setTextColor(0xFFFFA63E);
        // COMPLEX_UNIT_PX makes the ui2px result count as raw pixels, with no further sp scaling.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(38));
        addView(content);
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, XinydUtils.getPXWidth(mActivity, 2), 0, XinydUtils.getPXWidth(mActivity, 2));
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, ChatSystemUtils.ui2px(5), 0, ChatSystemUtils.ui2px(5));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setData(String icon, String content) {
        // TextUtils.isEmpty treats null and "" alike, so both take the fallback branch.
        if (!TextUtils.isEmpty(icon)) {
            AsyncImageLoader.getInstance().setImageBitmapAsync(this.icon, icon);
        } else {
            this.icon.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "projectg_chat_alert"));
        }
        // The text is set in both branches, and a null string shows as empty text.
        this.content.setText(content);
    }
}
