/*
 * Badge strip shown under a chat message's avatar, with a season image as background and a colored
 * label on top. setChatMessage takes the badge data from the local user's avatar for the user's
 * own messages, and from the sender's avatar otherwise. It then aligns the strip to the right or
 * left edge to match the avatar side.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSMessageBadgeView extends FrameLayout {
    TextView textView;
    RelativeLayout.LayoutParams layoutParams;

    public CSMessageBadgeView(Context context){
        super(context);

        layoutParams = new RelativeLayout.LayoutParams(
                ChatSystemUtils.ui2px(190), ChatSystemUtils.ui2px(60));
        // Anchored below the avatar view id, so that view must share the same RelativeLayout
        // parent for the rule to resolve.
        layoutParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
        setLayoutParams(layoutParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(19));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        textView.setTextColor(Color.WHITE);

        addView(textView);
    }

    public void setChatMessage(ChatMessage info){
        // The user's own messages take badge data from ChatConst.getChatAvatar rather than from
        // the message.
        boolean user = info.isFromUser();

        ChatAvatar avatarData = user
                ? ChatConst.getChatAvatar()
                : info.getChatAvatar();

        String imgUrl = avatarData.getBadgeSeasonImg();
        // The background image arrives asynchronously, so the previous background can show until
        // it loads.
        AsyncImageLoader.getInstance().setBackgroundAsync(this, imgUrl);

        String text = avatarData.getBadgeSeasonContent();

        textView.setText(text);
        int color = avatarData.getBadgeColor();
        // Replaces the white set in the constructor with the badge's own color on every call.
        textView.setTextColor(color);

        if(user){
            // Removing the opposite rule keeps ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT from both
            // being set when one view shows messages from both sides. Both branches use the same
            // 4-unit top margin.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, ChatSystemUtils.ui2px(4), 0, 0);
        }else{

            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(0, ChatSystemUtils.ui2px(4), 0, 0);

        }

        setLayoutParams(layoutParams);
    }
}
