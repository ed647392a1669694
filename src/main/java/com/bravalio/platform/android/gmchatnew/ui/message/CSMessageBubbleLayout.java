/*
 * Wraps a message bubble in a RelativeLayout whose placement depends on the game and the sender
 * side. initView anchors it below a sibling, id 7 for some games and id 1 for others, and stores a
 * game-specific top margin. updatePosition then places it left or right of the sibling with id 2.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSMessageBubbleLayout extends RelativeLayout {

    private RelativeLayout.LayoutParams mLp;

    private boolean mInit = false;
    private boolean mFromUser;
    /**
     * Top margin in pixels, chosen once in initView and reused by every updatePosition call.
     */
    private int marginTop = 0;

    public CSMessageBubbleLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Constant.gameID == 133 || Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 141 || Constant.gameID == 169) {
            mLp.addRule(RelativeLayout.BELOW, 7);
        } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            mLp.addRule(RelativeLayout.BELOW, 1);
            marginTop = ChatSystemUtils.ui2px(20);
        } else {
            mLp.addRule(RelativeLayout.BELOW, 1);
            marginTop = ChatSystemUtils.ui2px(30);
        }
        setLayoutParams(mLp);
        setClipChildren(false);
    }

    public void updatePosition(boolean fromUser) {
        // Returns early when the side is unchanged, so binding same-side messages again skips the
        // re-layout.
        if (mFromUser == fromUser && mInit) {
            return ;
        }

        mInit = true;
        mFromUser = fromUser;
        if (fromUser)
        {
            // The rule for the other side is removed first because mLp is reused across calls.
            mLp.removeRule(RelativeLayout.RIGHT_OF);
            mLp.addRule(RelativeLayout.LEFT_OF, 2);
            if (Constant.gameID == (138) || Constant.gameID==(170)) {
                // The negative right margin lets the bubble extend 44 units past the id-2 view. On
                // both sides, the -4 bottom margin pulls the bottom edge in by 4 units.
                mLp.setMargins(0, marginTop, -ChatSystemUtils.ui2px(44), -ChatSystemUtils.ui2px(4));
            } else {
                mLp.setMargins(0, marginTop, ChatSystemUtils.ui2px(20), -ChatSystemUtils.ui2px(4));
            }
        }
        else
        {
            mLp.removeRule(RelativeLayout.LEFT_OF);
            mLp.addRule(RelativeLayout.RIGHT_OF, 2);
            mLp.setMargins(ChatSystemUtils.ui2px(20), marginTop, 0, -ChatSystemUtils.ui2px(4));
        }
        setLayoutParams(mLp);
    }

}
