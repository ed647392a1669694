package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getMessage;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

import org.json.JSONObject;

/**
 * The current channel's messages, between the secondary menu (id 25) and the input (id 3): the
 * channel tip (id 16) above the message list, a button that jumps to the first unread or @me
 * message, one that scrolls down to new messages, the channel's response tip and the picked
 * image waiting to be sent.
 */
public class CSChatContentLayout extends RelativeLayout {
    private Context mContext;
    private CSMessageListView mListView;
    private ChatTextView tipView;
    private ChatTextView unreadButton;
    private ChatTextView newMsgButton;
    private LinearLayout responseView;
    private ImageView responseIcon;
    private ChatTextView responseText;
    private boolean scrolledUp = false;

    public CSChatContentLayout(Context context) {
        super(context);
        mContext = context;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, ChatSystemViewID.SECONDARY_MENU_VIEW);
        lp.addRule(RelativeLayout.ABOVE, ChatSystemViewID.CS_CHAT_INTPUT_LAYOUT_ID);
        setLayoutParams(lp);
        setId(ChatSystemViewID.CS_CHAT_CONTENT_LAYOUT_ID);
        setClipChildren(false);

        initChildView();
        initEvents();
    }

    private ChatTextView newButton(int verb, int anchor) {
        ChatTextView button = new ChatTextView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(70));
        lp.addRule(verb, anchor);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, ui2px(20), ui2px(30), ui2px(20));
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setPadding(ui2px(30), 0, ui2px(30), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(32));
        button.setTextColor(0xFFFFF5B0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0246993);
        bg.setCornerRadius(ui2px(35));
        button.setBackground(bg);
        button.setVisibility(GONE);
        return button;
    }

    private void initChildView() {
        tipView = new ChatTextView(mContext);
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tipView.setLayoutParams(tipLp);
        tipView.setId(ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(ui2px(40), ui2px(20), ui2px(40), ui2px(20));
        tipView.setTextColor(0xFF738E9E);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(34));
        tipView.setVisibility(GONE);
        addView(tipView);

        mListView = new CSMessageListView(mContext);
        addView(mListView);
        ChatMessageUtils.bindView(mListView);
        mListView.setIRefreshListener(new CSMessageListView.IRefreshListener() {
            @Override
            public void onRefresh() {
                ChatSystem.pullMessagesCallUnity(ChatSystemStatus.getCurChannelId());
            }
        });

        unreadButton = newButton(RelativeLayout.BELOW, 16);
        addView(unreadButton);
        unreadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                if (channel != null) {
                    mListView.jumpToRef(false, channel.hasAt() ? channel.getAtId() : channel.getUnreadId(), -1);
                }
            }
        });

        newMsgButton = newButton(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(newMsgButton);
        newMsgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postMessage(EventCode.SCROLL_TO_BOTTOM, null);
            }
        });

        responseView = new LinearLayout(mContext);
        RelativeLayout.LayoutParams responseLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(80));
        responseLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        responseLp.setMargins(ui2px(30), 0, 0, ui2px(20));
        responseView.setLayoutParams(responseLp);
        responseView.setGravity(Gravity.CENTER_VERTICAL);
        responseView.setPadding(ui2px(20), 0, ui2px(30), 0);
        responseView.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_tip_bg"));
        responseView.setVisibility(GONE);
        responseIcon = new ImageView(mContext);
        responseIcon.setLayoutParams(new LinearLayout.LayoutParams(ui2px(60), ui2px(60)));
        responseView.addView(responseIcon);
        responseText = new ChatTextView(mContext);
        responseText.setPadding(ui2px(15), 0, 0, 0);
        responseText.setTextColor(0xFFB7DCEC);
        responseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(32));
        responseView.addView(responseText);
        addView(responseView);
        responseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystem.respondChannelCallUnity(ChatSystemStatus.getCurChannelId());
            }
        });

        addView(new CSChatSendImageView(mContext));
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                updateTip();
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_CURRENT_UNREAD, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                updateUnread();
            }
        });
        EventBus.getDefault().registerListener(EventCode.SHOW_SCROLL_BOTTOM_ICON, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                scrolledUp = data != null && data.optBoolean("ifShow", false);
                updateUnread();
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_RESPONSE_TIP, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                updateResponseTip();
            }
        });
    }

    /**
     * -255 (no private chat yet) and a guild channel without a guild have their own tips.
     */
    private void updateTip() {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        String tip = "";
        if (channel != null) {
            if (channel.getChannelId() == ChatSystemStatus.DEFAULT_PRIVATE_ID) {
                tip = getMessage("private_list_tip");
            } else if (channel.isAlliance() && ChatConst.getAllianceId() <= 0) {
                tip = getMessage("no_bang_list_tip");
            } else {
                tip = channel.getChannelTip();
            }
        }
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    /**
     * The top button names the @me or first unread message above; the bottom one counts the
     * unread messages below while the list is scrolled up.
     */
    private void updateUnread() {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel != null && (channel.hasAt() || channel.getUnreadId() != -1)) {
            unreadButton.setText(channel.hasAt() ? getMessage("at_me") : channel.getUnreadTotal() + " " + getMessage("unread_tip"));
            unreadButton.setVisibility(VISIBLE);
        } else {
            unreadButton.setVisibility(GONE);
        }
        int unreadNew = channel == null ? 0 : channel.getUnreadNew();
        newMsgButton.setText(unreadNew + " " + getMessage("unread_tip"));
        newMsgButton.setVisibility(scrolledUp && unreadNew > 0 ? VISIBLE : GONE);
    }

    private void updateResponseTip() {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel == null || TextUtils.isEmpty(channel.getResponseTip())) {
            responseView.setVisibility(GONE);
            return;
        }
        String icon = channel.getResponseIcon();
        responseIcon.setVisibility(TextUtils.isEmpty(icon) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(icon)) {
            AsyncImageLoader.getInstance().setImageBitmapAsync(responseIcon, icon.matches("^https?://(.*)") ? icon : ChatResources.getResURL() + icon);
        }
        responseText.setText(channel.getResponseTip());
        responseView.setVisibility(VISIBLE);
    }
}
