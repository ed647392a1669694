package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.StrokeTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost.GuildPostListView;

import org.json.JSONObject;

/**
 * The guild posts tab of a channel with a secondary menu: the post list above a publish button
 * (id 32). It covers the chat below the secondary menu (id 25) while the channel is out of its
 * chat view.
 */
public class CSGuildPostView extends RelativeLayout {

    public CSGuildPostView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, ChatSystemViewID.SECONDARY_MENU_VIEW);
        setLayoutParams(lp);
        setClickable(true);
        setClipChildren(false);
        setBackgroundColor(0xff283749);
        setVisibility(GONE);

        StrokeTextView publishButton = new StrokeTextView(context);
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(ui2px(300), ui2px(90));
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLp.setMargins(0, 0, 0, ui2px(30));
        publishButton.setLayoutParams(buttonLp);
        publishButton.setId(ChatSystemViewID.GUILD_POST_TEXT_VIEW);
        publishButton.setStrokeWidth(2);
        publishButton.setStrokeColor(0xFF246993);
        publishButton.setGravity(Gravity.CENTER);
        publishButton.setTextColor(0xFFFFF5B0);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(40));
        publishButton.setText(ChatSystemUtils.getMessage("post_publish"));
        publishButton.setBackground(ChatSystemUtils.getLocalDrawable("el_secondary_menu_selected"));
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystem.openPostEditingCallUnity();
            }
        });
        addView(publishButton);

        GuildPostListView listView = new GuildPostListView(context);
        addView(listView);
        ChatMessageUtils.bindView(listView);

        // A channel switch shows the new channel's tab; event 110 shows its posts.
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                if (channel != null && channel.isSecondaryMenu() && !channel.isInChatView()) {
                    EventBus.getDefault().postMessage(EventCode.SHOW_OR_HIDE_GUILD_POST_VIEW, null);
                } else {
                    showOrHideView(true);
                }
            }
        });
    }

    public void showOrHideView(boolean inChatView) {
        setVisibility(inChatView ? GONE : VISIBLE);
    }
}
