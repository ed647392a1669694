package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageBadgeView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageBubbleLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageBubbleView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageContentView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageSendStatusView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageSystemView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTimeView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTitleView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;

import java.util.ArrayList;

/**
 * Rows of the current channel's messages. Each row is built for its chat type: system messages
 * (5) are a centred notice, the others an avatar, title and bubble around a content view of that
 * type. Binding a row marks its message read.
 */
public class CSMessageListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A copy, so the channel's list can change before the refresh event arrives.
     */
    private ArrayList<ChatMessage> mList;

    public CSMessageListAdapter(Context context, ArrayList<ChatMessage> list) {
        mContext = context;
        mList = new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ChatMessage.getTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return Math.max(mList.get(position).getChatType(), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = mList.get(position);
        MessageRow row = convertView instanceof MessageRow ? (MessageRow) convertView : new MessageRow(mContext, getItemViewType(position));
        row.setMessage(message, position > 0 ? mList.get(position - 1).getTimeStamp() : 0);
        // a message sent here has no chat id before Unity acknowledges it
        if (ChatMessageUtils.testValidMessage(message)) {
            message.setRead();
        }
        return row;
    }

    public int getListSize() {
        return mList.size();
    }

    /**
     * While a quote's message is searched for (ChatSystemStatus.refChatId, set by jumpToRef), a
     * refresh that brings more messages continues the jump; one that brings none ends the search.
     */
    public void updateList(ArrayList<ChatMessage> list) {
        int oldSize = mList.size();
        setList(list);
        CSMessageListView listView = ChatMessageUtils.getListView();
        if (ChatSystemStatus.refChatId != -1 && listView != null) {
            if (list.size() > oldSize) {
                listView.jumpToRef(false, ChatSystemStatus.refChatId, -1);
            } else {
                ChatSystemStatus.refChatId = -1;
            }
        }
    }

    public void setList(ArrayList<ChatMessage> list) {
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row of message when it is on screen.
     */
    public void updateItem(ListView listView, ChatMessage message) {
        int index = mList.indexOf(message);
        if (index == -1) {
            return;
        }
        int position = index + listView.getHeaderViewsCount();
        if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
            getView(index, listView.getChildAt(position - listView.getFirstVisiblePosition()), listView);
        }
    }

    private static class MessageRow extends RelativeLayout {
        private CSMessageTimeView timeView;
        private CSMessageSystemView systemView;
        private CSMessageAvatarView avatarView;
        private CSMessageBadgeView badgeView;
        private CSMessageTitleView titleView;
        private CSMessageBubbleLayout bubbleLayout;
        private CSMessageSendStatusView statusView;
        private CSMessageBubbleView bubbleView;
        private CSMessageContentView contentView;
        private CSMessageTranslateButton translateButton;
        private ChatMessage mMessage;

        MessageRow(Context context, int type) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
            setClipChildren(false);

            timeView = new CSMessageTimeView(context);
            addView(timeView);
            if (type == ChatMessage.SYSTEM) {
                systemView = new CSMessageSystemView(context);
                addView(systemView);
                return;
            }

            // ids 4, 8, 9 and 5 are the anchors the message views place themselves by
            avatarView = new CSMessageAvatarView(context, 150);
            avatarView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID);
            addView(avatarView);
            badgeView = new CSMessageBadgeView(context);
            addView(badgeView);
            titleView = new CSMessageTitleView(context);
            addView(titleView);

            bubbleLayout = new CSMessageBubbleLayout(context);
            bubbleLayout.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID);
            addView(bubbleLayout);
            statusView = new CSMessageSendStatusView(context);
            statusView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_SEND_STATUS_ID);
            bubbleLayout.addView(statusView);
            bubbleView = new CSMessageBubbleView(context);
            bubbleView.setId(ChatSystemViewID.CS_CHAT_MESSAGE_BUBBLE_ID);
            bubbleLayout.addView(bubbleView);
            contentView = new CSMessageContentView(context, type);
            bubbleView.addView(contentView);
            translateButton = new CSMessageTranslateButton(context);
            bubbleLayout.addView(translateButton);

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatSystem.onAvatarClickCallUnity(mMessage, false);
                }
            });
            avatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChatSystem.onAvatarClickCallUnity(mMessage, true);
                    return true;
                }
            });
        }

        void setMessage(ChatMessage message, long preTime) {
            mMessage = message;
            timeView.setTime(message.getTimeStamp(), preTime);
            if (systemView != null) {
                systemView.setMessage(message);
                return;
            }
            boolean fromUser = message.isFromUser();
            avatarView.setAvatarViewPosition(fromUser);
            avatarView.setAvatarViewData(message.getChatAvatar());
            // the badge reads the same avatar as CSMessageBadgeView
            ChatAvatar badgeAvatar = fromUser ? ChatConst.getChatAvatar() : message.getChatAvatar();
            if (badgeAvatar != null && !TextUtils.isEmpty(badgeAvatar.getBadgeSeasonContent())) {
                badgeView.setVisibility(VISIBLE);
                badgeView.setChatMessage(message);
            } else {
                badgeView.setVisibility(GONE);
            }
            titleView.setTitleViewData(message);
            bubbleLayout.updatePosition(fromUser);
            statusView.setStatus(message.getSendStatus(), message);
            bubbleView.setChatBubble(message, fromUser);
            contentView.setChatMessage(message);
            translateButton.setStatus(message);
        }
    }
}
