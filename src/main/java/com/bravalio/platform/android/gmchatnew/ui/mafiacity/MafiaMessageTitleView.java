package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageTitleView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Name row of a chat row (the GM badge or the player's name), placed under the time as id 7 on
 * the sender's side; the bubble of some games sits below it.
 */
public class MafiaMessageTitleView extends CSMessageTitleView {

    private final RelativeLayout.LayoutParams mRelativeLp;

    public MafiaMessageTitleView(Context context) {
        super(context);
        setId(7);
        mRelativeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(40));
        mRelativeLp.addRule(RelativeLayout.BELOW, 1);
        setLayoutParams(mRelativeLp);
    }

    @Override
    public void setTitleViewData(ChatMessage message) {
        super.setTitleViewData(message);
        int side = ChatSystemUtils.ui2px(190);
        mRelativeLp.removeRule(message.isFromUser() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeLp.addRule(message.isFromUser() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeLp.setMargins(message.isFromUser() ? 0 : side, 0, message.isFromUser() ? side : 0, 0);
        setLayoutParams(mRelativeLp);
    }
}
