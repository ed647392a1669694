/*
 * Builds the fixed title bar for the channel list: a ui2px(117)-high FrameLayout with a background
 * drawable, a localized title centred in it, and a decorative line image below the middle.
 * Everything is created once in the constructor and never changed afterwards.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getMessage;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSChannelTitle extends FrameLayout {

    TextView textView;
    ImageView imageView;
    private Context mContext;
    private Activity mActivity;

    public CSChannelTitle(Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before the view is built.
        mActivity = (Activity) context;
        mContext = context;
        initView();
    }

    private void initView() {
        // The bar uses LinearLayout params, so it expects a LinearLayout parent; it spans the full
        // width at a fixed height.
        setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ui2px(117)));
        setBackground(getLocalDrawable("projectg_chat_channel_title_bg"));


        textView = new ChatTextView(mContext);
        textView.setText(getMessage("channel_title"));
        textView.setTextColor(0xffb7dcec);
        textView.setGravity(Gravity.CENTER);
        // The size is in pixels from ui2px, so the text scales with the layout rather than with
        // the system font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(40));
        textView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        addView(textView);

        imageView = new ImageView(mContext);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ui2px(424), ui2px(34));
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        // With a 65 top margin, the 34-high line runs from 65 to 99, inside the 117-high bar and
        // under the centred title.
        params1.setMargins(0, ui2px(65), 0, 0);
        imageView.setLayoutParams(params1);
        imageView.setBackground(getLocalDrawable("projectg_chat_channel_title_line"));
        addView(imageView);

    }

}
