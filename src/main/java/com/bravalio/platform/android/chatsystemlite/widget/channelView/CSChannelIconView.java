/*
 * Shows a channel's icon by switching between three child views: an image loaded from a URL, a
 * single avatar, or a CSChannelChatRoomView grid. updateViewData stores the channel and picks the
 * view by channel type. Each set method first calls hideAllViews, so only one child is visible and
 * the scale is reset.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatConst;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageAvatarView;

public class CSChannelIconView extends RelativeLayout {
    private Context mContext;
    ImageView iconView;
    CSMessageAvatarView avatarView;
    CSChannelChatRoomView chatRoomView;

    // 数据
    private ChatChannel channel;

    public CSChannelIconView(Context context) {
        super(context);
        mContext = context;

        initView();
        initChildView();
    }

    /**
     * Also resets the scale, which setAllianceIcon raises to 1.155.
     */
    private void hideAllViews() {
        setBackgroundColor(Color.TRANSPARENT);
        iconView.setBackground(null);
        iconView.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        chatRoomView.setVisibility(GONE);

        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    private void initChildView() {
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));

        // Each child is created only once, even if initChildView runs again.
        if (iconView == null) {
            iconView = new ImageView(mContext);
            lp.addRule(CENTER_IN_PARENT);
            iconView.setLayoutParams(lp);
            addView(iconView);
        }

        if (avatarView == null) {
            avatarView = new CSMessageAvatarView(mContext, 100);
            avatarView.layoutParams.addRule(CENTER_IN_PARENT);
            avatarView.setSize(ChatSystemUtils.ui2px(110), -1);
            addView(avatarView);
        }

        if (chatRoomView == null) {
            chatRoomView = new CSChannelChatRoomView(mContext);
            addView(chatRoomView);
        }
    }

    private void initView() {
        // A 136-unit square, 58 units from the left and centered vertically. clipChildren is off
        // so content can draw past these bounds when scaled.
        LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(136), ChatSystemUtils.ui2px(136));

        lp.setMargins(ChatSystemUtils.ui2px(58), 0, 0, 0);
        lp.addRule(CENTER_VERTICAL);

        setLayoutParams(lp);
        setClipChildren(false);
    }

    private void setAllianceIcon() {
        hideAllViews();

        iconView.setVisibility(VISIBLE);

        // The icon and the background both come from the resource base URL and load
        // asynchronously. The whole view is then enlarged by 15.5%.
        String iconUrl = ChatResources.getResURL() + ChatConst.getAllianceIcon();
        String bgUrl = ChatResources.getResURL() + ChatConst.getAllianceBg();

        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, iconUrl);
        AsyncImageLoader.getInstance().setBackgroundAsync(iconView, bgUrl);

        setScaleX(1.155f);
        setScaleY(1.155f);
    }

    private void setChatRoomIcon() {
        hideAllViews();
        chatRoomView.updateViewData(channel.getChatRoom());
        chatRoomView.setVisibility(VISIBLE);
    }

    private void setPrivateIcon() {
        hideAllViews();

        avatarView.setVisibility(VISIBLE);
        ChatAvatar avatar = channel.getChatAvatar();
        avatarView.setAvatarViewData(avatar);
    }

    private void setPublicIcon() {
        hideAllViews();
        iconView.setVisibility(VISIBLE);
        // The URL is taken from the channel as is, and the scale stays at 1.
        AsyncImageLoader.getInstance().setImageBitmapAsync(iconView, channel.getChannelImgUrl());
    }

    public void updateViewData(ChatChannel chatChannel) {
        // The channel is stored before the switch because the set methods read it. chatChannel
        // must not be null.
        this.channel = chatChannel;

        int type = chatChannel.getChannelType();

        // Type 1 shows the channel image, type 3 the chat room grid, and types 2 and 4 the avatar.
        // Any other type leaves the previous icon as it was.
        switch (type) {
            case 1:
            {   setPublicIcon();    break;  }
            case 3:
            {   setChatRoomIcon();  break;  }
            case 2:
            case 4:
            {   setPrivateIcon();   break;  }
        }
    }
}
