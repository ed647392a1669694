package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.ChatViewManager;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.StrokeTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatUnread.CSUnreadNumberView;

import org.json.JSONObject;

public class CSSecondaryMenuView extends FrameLayout {
    private Context mContext;
    private StrokeTextView leftLayout;
    private StrokeTextView rightLayout;
    private CSUnreadNumberView unreadNumberView;
    private ChatChannel channel;
    boolean inChatView;

    public CSSecondaryMenuView(Context context) {
        super(context);
        mContext = context;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(1044),
                ChatSystemUtils.ui2px(69));
        layoutParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.PERSONAL_NAME_VIEW);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(12), 0, 0);
        setLayoutParams(layoutParams);
        setId(ChatSystemViewID.SECONDARY_MENU_VIEW);
        setVisibility(GONE);

        initChildView();
        initEvents();
    }

    private void changeTab(final JSONObject data) {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if(channel == null)
            return;

        channel.setInChatView(inChatView = !inChatView);
        channel.setPostUnreadTotal(0);
        selectedMenu(channel);
        EventBus.getDefault().postMessage(EventCode.SHOW_OR_HIDE_GUILD_POST_VIEW, data);
        ChatViewManager.hideInput();
    }

    private void initChildView() {
        leftLayout = new StrokeTextView(mContext);
        leftLayout.setStrokeWidth(2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(522), LayoutParams.MATCH_PARENT);
        leftLayout.setLayoutParams(lp);
        leftLayout.setGravity(Gravity.CENTER);
        leftLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        leftLayout.setText(ChatSystemUtils.getMessage("guild_chat"));
        leftLayout.setPadding(0, 0, 0, ChatSystemUtils.ui2px(5));
        addView(leftLayout);

        rightLayout = new StrokeTextView(mContext);
        rightLayout.setStrokeWidth(2);
        lp = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(522), LayoutParams.MATCH_PARENT);
        lp.setMargins(ChatSystemUtils.ui2px(522), 0, 0, 0);
        rightLayout.setLayoutParams(lp);
        rightLayout.setGravity(Gravity.CENTER);
        rightLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        rightLayout.setText(ChatSystemUtils.getMessage("guild_post"));
        rightLayout.setPadding(0, 0, 0, ChatSystemUtils.ui2px(5));
        addView(rightLayout);

        unreadNumberView = new CSUnreadNumberView(mContext);
        unreadNumberView.setPosition(ChatSystemUtils.ui2px(1000), 0);
        addView(unreadNumberView);
        unreadNumberView.setVisibility(GONE);
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                showAndSelectMenu(data);
            }
        });
        EventBus.getDefault().registerListener(EventCode.UDPATE_POST_UNREAD_TOTAL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                showOrHideUnreadView(data);
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_CHANNEL_NO_DISTURB, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                if(channel == null)
                    return;
                showOrHideUnreadView(channel);
            }
        });
        EventBus.getDefault().registerListener(EventCode.SCROLL_POST_BY_MESSAGE, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                if(inChatView == false)
                    return;
                changeTab(data);
            }
        });

        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inChatView)
                    return;
                changeTab(null);
            }
        });
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inChatView == false)
                    return;
                changeTab(null);
            }
        });
    }

    private void selectedMenu(ChatChannel channel) {
        if(channel == null)
            return;
        if(channel.isSecondaryMenu() == false)
            return;

        this.channel = channel;
        inChatView = channel.isInChatView();
        leftLayout.setBackground(ChatSystemUtils.getLocalDrawable(inChatView ? "el_secondary_menu_selected" : "el_secondary_menu_unselected"));
        rightLayout.setBackground(ChatSystemUtils.getLocalDrawable(inChatView ? "el_secondary_menu_unselected" : "el_secondary_menu_selected"));
        leftLayout.setTextColor(inChatView ? 0xFFFFF5B0 : 0xFF75A1C4);
        rightLayout.setTextColor(inChatView ? 0xFF75A1C4 : 0xFFFFF5B0);
        leftLayout.setStrokeColor(inChatView ? 0xFF246993 : 0xFF266094);
        rightLayout.setStrokeColor(inChatView ? 0xFF266094 : 0xFF246993);

        showOrHideUnreadView(channel);
    }

    private void showAndSelectMenu(JSONObject data) {
        try {
            setVisibility(GONE);
            ChatChannel channel = ChatChannelUtils.getChatChannel(data.optInt("channel_id", -1));
            showOrHideView(channel);
            selectedMenu(channel);
        } catch (Exception e) {}
    }

    private void showOrHideUnreadView(ChatChannel channel) {
        unreadNumberView.setVisibility(GONE);
        if(channel == null)
            return;
        try {
            if(channel.isSecondaryMenu() == false)
                return;
            if(channel.isInChatView() == false)
                return;
            if(channel.getPostUnreadTotal() <= 0)
                return;

            unreadNumberView.setBgColor(!channel.isPostNoDisturb());
            unreadNumberView.setNumber(channel.getPostUnreadTotal());
            unreadNumberView.setVisibility(VISIBLE);
        } catch (Exception e) {}
    }

    private void showOrHideUnreadView(JSONObject data) {
        try {
            showOrHideUnreadView(ChatChannelUtils.getChatChannel(data.optInt("channel_id", -1)));
        } catch (Exception e) {}
    }

    private void showOrHideView(ChatChannel channel) {
        if(channel == null)
            return;
        if(channel.isSecondaryMenu() == false)
            return;
        setVisibility(VISIBLE);
    }
}
