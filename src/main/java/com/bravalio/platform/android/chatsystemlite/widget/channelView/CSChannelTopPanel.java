/*
 * Shows the action strip revealed when a channel row slides open: three icon buttons for pinning,
 * deleting and muting that channel. CSChannelView creates it with itself as owner and calls
 * updateStatus each time it binds a channel. That call stores the channel id, which all three
 * click handlers use to look the channel up again through ChatChannelUtils. Each handler changes
 * or removes the channel and reports it through a ChatSystem call; the pin and mute handlers then
 * call setShowTopId(-1, ...) on ChatChannelUtils. The mute handler also refreshes its own icon and
 * the owner row's mute tag and badge.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;

public class CSChannelTopPanel extends RelativeLayout {

    /**
     * This is the strip width in pixels; CSChannelView shifts its row left by this amount to
     * reveal the strip.
     */
    public static final int DEFAULT_WIDTH = ui2px(350);

    private ImageView topIcon;
    private ImageView deleteIcon;
    private ImageView disturbIcon;
    private LinearLayout.LayoutParams mLp;
    private int channelId;
    private CSChannelView csChannelView;

    public CSChannelTopPanel(Context context, CSChannelView csChannelView) {
        super(context);
        this.csChannelView = csChannelView;
        initView();
        initChildView(context);
        initEvents();
    }

    /**
     * Returns DEFAULT_WIDTH whatever isRemovable is, so every channel opens by the same distance.
     */
    public static int getPanelWidth(boolean isRemovable) {
        return DEFAULT_WIDTH;
    }

    private void initChildView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ui2px(81), ui2px(81));
        // The icons are 81 wide at left margins 30, 142 and 253; the last ends at 334, inside the
        // 350-wide strip.
        params.setMargins(ui2px(30), ui2px(45), 0, 0);
        topIcon = new ImageView(context);
        topIcon.setLayoutParams(params);
        addView(topIcon);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ui2px(81), ui2px(81));
        params1.setMargins(ui2px(142), ui2px(45), 0, 0);
        deleteIcon = new ImageView(context);
        deleteIcon.setLayoutParams(params1);
        deleteIcon.setImageDrawable(getLocalDrawable("projectg_chat_channel_delete_icon"));
        addView(deleteIcon);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ui2px(81), ui2px(81));
        params2.setMargins(ui2px(253), ui2px(45), 0, 0);
        disturbIcon = new ImageView(context);
        disturbIcon.setLayoutParams(params2);
        // This image is a placeholder until updateStatus calls setNoDisturbImg with the channel's
        // own flag.
        disturbIcon.setImageDrawable(getLocalDrawable("projectg_chat_btn_cancelmute"));
        addView(disturbIcon);
    }

    private void initEvents() {
        topIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatChannel channel =  ChatChannelUtils.getChatChannel(channelId);
                // Flips the 0/1 pin flag: abs(1 - 1) gives 0 and abs(0 - 1) gives 1.
                channel.setIsTop(Math.abs(channel.getIsTop() - 1));
                ChatSystem.setTopChannelCallUnity(channel);
                ChatChannelUtils.setShowTopId(-1,  false);
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel object is fetched and reported before removeChannel drops it from
                // ChatChannelUtils.
                ChatSystem.deleteChannelCallUnity(ChatChannelUtils.getChatChannel(channelId));
                ChatChannelUtils.removeChannel(channelId);
            }
        });

        disturbIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatChannel channel =  ChatChannelUtils.getChatChannel(channelId);
                channel.setNoDisturb(!channel.isNoDisturb());
                setNoDisturbImg(channel.isNoDisturb());
                ChatSystem.noDisturbChannelCallUnity(channel);
                ChatChannelUtils.setShowTopId(-1, true);

                // The UPDATE_TAB_UNREAD event is posted with no payload right after the mute flag
                // changes.
                EventBus.getDefault().postMessage(EventCode.UPDATE_TAB_UNREAD, null);
                // csChannelView can be null when the panel is built without an owner row, so the
                // refresh is skipped then.
                if(csChannelView != null) csChannelView.updateMute();
            }
        });
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(DEFAULT_WIDTH, LayoutParams.MATCH_PARENT);
        setLayoutParams(mLp);
    }

    /**
     * false shows the mute button and true shows the cancel-mute button, so the icon offers the
     * opposite of the current state.
     */
    public void setNoDisturbImg(boolean isNoDisturb) {
        String imgName;
        if (!isNoDisturb) {
            imgName = "projectg_chat_btn_mute";
        } else {
            imgName = "projectg_chat_btn_cancelmute";
        }
        disturbIcon.setImageDrawable(getLocalDrawable(imgName));
    }

    public void updateStatus(ChatChannel channel) {
        // This must run before any click, because until then channelId is 0 and the handlers look
        // up that id.
        channelId = channel.getChannelId();
        if (topIcon != null) {
            String resId;
            if(channel.getIsTop() == 1) {
                resId = "projectg_chat_channel_top_icon";
            } else {
                resId = "projectg_chat_channel_cancel_top_icon";
            }
            topIcon.setImageDrawable(getLocalDrawable(resId));
        }

        // Each bind resets the strip width to DEFAULT_WIDTH and makes the delete icon visible,
        // whatever the channel.
        mLp.width = DEFAULT_WIDTH;
        deleteIcon.setVisibility(View.VISIBLE);

        setNoDisturbImg(channel.isNoDisturb());

    }
}
