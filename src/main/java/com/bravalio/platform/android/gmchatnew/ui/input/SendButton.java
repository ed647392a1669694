/*
 * Image button at the end of the input bar, 84 by 86 ui units, showing the local
 * "gm_chat_send_btn" drawable.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Send button at the end of the input bar.
 */
public class SendButton extends ImageView {

    public SendButton(Context context) {
        super(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(84), ChatSystemUtils.ui2px(86));
        // Right margin 25 and bottom margin 27 mirror the emoji button's left and bottom margins,
        // so the bar is symmetric.
        lp.setMargins(0, 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27));
        setLayoutParams(lp);
        // FIT_XY stretches the drawable to the exact button size, whatever its own proportions.
        setScaleType(ScaleType.FIT_XY);
        setImageDrawable(ChatSystemUtils.getLocalDrawable("gm_chat_send_btn"));
    }
}
