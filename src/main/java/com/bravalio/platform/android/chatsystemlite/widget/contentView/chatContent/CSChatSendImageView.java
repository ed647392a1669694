package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

/**
 * Thumbnail of the picked or photographed image above the input, with the send tip. A tap sends
 * it to the current channel; ChatImageHelper shows and hides it.
 */
public class CSChatSendImageView extends LinearLayout {
    private static final int THUMB_SIZE = 200;
    private ImageView thumbView;

    public CSChatSendImageView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, ui2px(30), ui2px(110));
        setLayoutParams(lp);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(ui2px(15), ui2px(15), ui2px(15), ui2px(15));
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_tip_bg"));

        ChatTextView tipView = new ChatTextView(context);
        tipView.setTextColor(0xFFB7DCEC);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(28));
        tipView.setText(ChatSystemUtils.getMessage("send_image_tip"));
        addView(tipView);

        thumbView = new ImageView(context);
        LinearLayout.LayoutParams thumbLp = new LinearLayout.LayoutParams(ui2px(THUMB_SIZE), ui2px(THUMB_SIZE));
        thumbLp.setMargins(0, ui2px(10), 0, 0);
        thumbView.setLayoutParams(thumbLp);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatImageHelper.sendImage();
            }
        });
        setVisibility(GONE);
        ChatImageHelper.bindSendImageView(this);
    }

    public void show(String imgPath) {
        thumbView.setImageBitmap(ChatImageHelper.getChatImage(imgPath, ui2px(THUMB_SIZE), ui2px(THUMB_SIZE)));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        thumbView.setImageBitmap(null);
    }
}
