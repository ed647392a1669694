package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Time header of a chat row, id 1, which the avatar and bubble are placed below.
 */
public class CSMessageTimeView extends ChatTextView {

    public CSMessageTimeView(Context context) {
        super(context, 34, 0xFF738E9E);
        setId(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(lp);
    }

    /**
     * Shown when the message is more than five minutes after the previous one.
     */
    public void setTime(ChatMessage message, long preTime) {
        boolean show = message.getSendTime() - preTime > 5 * 60;
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            setText(ChatSystemUtils.timeFormat(message.getSendTime()));
        }
    }
}
