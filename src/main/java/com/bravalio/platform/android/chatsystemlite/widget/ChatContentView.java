/*
 * Builds the full-screen chat content screen: a CSChatPanelLayout in a frame, with a padded
 * RelativeLayout over it that holds the name, menu, message, input and post views. The constructor
 * builds the views, wires the EventBus listeners and then registers itself with ChatViewManager.
 * SHOW_CHANNEL_VIEW hides this view and HIDE_CHANNEL_VIEW shows it, so this view and the channel
 * list take turns. The guild post view follows the current channel, and setHeight resizes the
 * RelativeLayout.
 */
package com.bravalio.platform.android.chatsystemlite.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatViewManager;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSChatContentLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSGuildPostView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSPersonalNameView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSSecondaryMenuView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSTopPostView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.CSChatPanelLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputLayout;

import org.json.JSONObject;

public class ChatContentView extends FrameLayout {
    private Context mContext;
    private Activity mActivity;
    private int translateWidth = 0;
    private CSChatPanelLayout mPanelLayout;
    private CSGuildPostView csGuildPostView;

    public ChatContentView(Context context) {
        super(context);

        mActivity = (Activity) context;
        mContext = context;

        translateWidth = ChatSystemUtils.ui2px(560);

        // initView must run before initChildView, because it creates the mLayout that the children
        // are added to.
        initView();
        initChildView();
        initEvents();

        // Registration comes last, so ChatViewManager only receives a fully built view.
        ChatViewManager.bindView(this);
    }

    /**
     * Makes this view visible again if it is gone. It runs on HIDE_CHANNEL_VIEW, so hiding the
     * channel list brings the content back.
     */
    private void hideChannelView() {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    private RelativeLayout mLayout;
    private LayoutParams mLp;

    /**
     * In a RelativeLayout, later children draw over earlier ones, so this order puts the top post
     * and guild post views above the message and input views.
     */
    private void initChildView() {
        CSPersonalNameView csPersonalNameView = new CSPersonalNameView(mContext);
        mLayout.addView(csPersonalNameView);

        CSSecondaryMenuView csSecondaryMenuView = new CSSecondaryMenuView(mContext);
        mLayout.addView(csSecondaryMenuView);

        CSChatContentLayout csChatContentLayout = new CSChatContentLayout(mContext);
        mLayout.addView(csChatContentLayout);

        CSChatInputLayout csChatInputLayout = new CSChatInputLayout(mContext);
        mLayout.addView(csChatInputLayout);

        CSTopPostView csTopPostView = new CSTopPostView(mContext);
        mLayout.addView(csTopPostView);

        csGuildPostView = new CSGuildPostView(mContext);
        mLayout.addView(csGuildPostView);
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.SHOW_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                showChannelView();
            }
        });

        EventBus.getDefault().registerListener(EventCode.HIDE_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                hideChannelView();
            }
        });

        EventBus.getDefault().registerListener(EventCode.SHOW_OR_HIDE_GUILD_POST_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                showOrHidePostView();
            }
        });
    }

    private void initView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(lp);
        setClickable(true);
        setClipChildren(false);
        setBackgroundColor(0xff283749);

        // The panel is added first, so mLayout, added after it, sits on top of it in the frame.
        mPanelLayout = new CSChatPanelLayout(mContext);
        addView(mPanelLayout);
        mLp= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(mLp);
        // Because mLayout is clickable, it consumes the touches on it instead of letting them fall
        // through to the panel beneath.
        mLayout.setClickable(true);
        mLayout.setPadding(0, ChatSystemUtils.ui2px(193), 0, 0);
        addView(mLayout);
    }

    /**
     * Hides this view if it is visible. It runs on SHOW_CHANNEL_VIEW, so showing the channel list
     * removes the content from the layout.
     */
    private void showChannelView() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    private void showOrHidePostView() {
        // With no current channel nothing changes. Otherwise the guild post view is told whether
        // that channel is in the chat view.
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();

        if (curChannel != null) {
            csGuildPostView.showOrHideView(curChannel.isInChatView());
        }
    }

    /**
     * height is in pixels. Setting mLp on mLayout again makes the new height take effect and
     * triggers a new layout.
     */
    public void setHeight(int height) {
        ChatSystemUtils.log("Position: " + height);
        mLp.height= height;
        mLayout.setLayoutParams(mLp);
    }
}
