/*
 * Builds the 110-unit bar pinned to the top of a ConstraintLayout parent. Its only child is a
 * close button at the right edge, and a tap on it calls GMChatSystem.hideChatView. The icon is
 * chosen by Constant.gameID.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Top bar, id 8, of the games whose chat covers the whole screen: its button closes the chat.
 */
public class TitleLayout extends FrameLayout {

    public TitleLayout(Context context) {
        super(context);
        // The fixed id lets sibling views in the same ConstraintLayout constrain themselves to
        // this bar.
        setId(8);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(110));
        // Pinning to the parent's top, left and right makes the bar span the full width at the
        // top; it is not tied to any sibling.
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);

        ImageView closeView = new ImageView(context);
        LayoutParams closeLp = new LayoutParams(ChatSystemUtils.ui2px(96), ChatSystemUtils.ui2px(96));
        closeLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        closeLp.setMargins(0, 0, ChatSystemUtils.ui2px(20), 0);
        closeView.setLayoutParams(closeLp);
        // Game 170 gets the hm_ icon, and every other game gets the el_ icon; the name is resolved
        // when the view is built.
        closeView.setImageDrawable(ChatSystemUtils.getLocalDrawable(Constant.gameID == 170 ? "hm_chat_notice_close" : "el_notice_close"));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GMChatSystem.hideChatView("");
            }
        });
        addView(closeView);
    }
}
