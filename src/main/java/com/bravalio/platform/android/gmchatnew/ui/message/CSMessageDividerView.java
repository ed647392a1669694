/*
 * A thin grey line, 2 ui units high and full width, that follows the message's translate status on
 * each bind.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Line between a message and its translation, shown only while the translation is.
 */
public class CSMessageDividerView extends View {

    public CSMessageDividerView(Context context) {
        super(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(2));
        lp.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(lp);
        // Opaque grey line colour.
        setBackgroundColor(0xFF8C8C8C);
        // Hidden until a bound message has its translation shown.
        setVisibility(GONE);
    }

    public void setMessage(ChatMessage message) {
        // Uses the same SHOW test as the translation line in CSMessageContent, so the line and the
        // translation appear and disappear together.
        setVisibility(message.getTranslateStatus() == CSMessageTranslateButton.SHOW ? VISIBLE : GONE);
    }
}
