/*
 * RelativeLayout that wraps a message bubble, placed below the message title and beside the
 * avatar. updatePosition puts it left of the avatar for the user's own messages and right of it
 * otherwise, re-applying params only when the side changes or on the first call.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSMessageBubbleLayout extends RelativeLayout {

    private RelativeLayout.LayoutParams mLp;
    private boolean mFromUser;
    private boolean mInit = false;

    public CSMessageBubbleLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLp.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGAE_TITLE_ID);

        setLayoutParams(mLp);
    }

    public void updatePosition(boolean fromUser) {

        // mInit makes the first call apply even when fromUser equals the default false.
        if (mFromUser == fromUser && mInit) {
            return;
        }

        mInit = true;

        mFromUser = fromUser;
        if (fromUser) {
            // Passing anchor 0 clears the opposite RIGHT_OF rule. Without it, both side rules
            // would remain after a row switches sides.
            mLp.addRule(RelativeLayout.RIGHT_OF, 0);
            mLp.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            // The negative 4-unit bottom margin pulls whatever sits below the bubble up by that
            // amount. A 20-unit gap is kept on the avatar side.
            mLp.setMargins(0, 0, ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));
        } else {
            mLp.addRule(RelativeLayout.LEFT_OF, 0);
            mLp.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            mLp.setMargins(ChatSystemUtils.ui2px(20), 0, 0, -ChatSystemUtils.ui2px(4));
        }

        setLayoutParams(mLp);
    }
}
