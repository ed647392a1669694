/*
 * Builds the bar in the constructor, and rebuilds the tab cells whenever updateTabs receives a
 * list. mTabs, mButtons and mBadges stay index-aligned, one entry per tab. The channel-change and
 * tab-unread events both trigger refresh, which recolors the tabs, points the changeable tab at
 * the current private channel and updates the badges. A tab click switches the current channel
 * through ChatSystemStatus and then shows or hides the channel list.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.ChatTabManager;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatTab;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatUnread.CSUnreadNumberView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Top bar of the chat: the channel-list button, then one tab per ChatTab with its unread badge.
 * A changeable tab stands for the private chat: it follows the private channel or chat room last
 * opened, and without one it opens the channel list (channel -255).
 */
public class CSChannelTabLayout extends RelativeLayout {
    private Context mContext;
    private LinearLayout tabsLayout;
    private ArrayList<ChatTab> mTabs = new ArrayList<>();
    private ArrayList<CSChannelButton> mButtons = new ArrayList<>();
    private ArrayList<CSUnreadNumberView> mBadges = new ArrayList<>();

    public CSChannelTabLayout(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ui2px(193)));
        setId(ChatSystemViewID.CS_CHANNEL_TAB_LAYOUT_ID);
        setClickable(true);
        setBackgroundColor(0xff1b2533);

        addView(new CSShowChannelButton(context));
        tabsLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Starts the tabs 160 design units from the left edge, past the space used by the
        // channel-list button.
        lp.setMargins(ui2px(160), 0, 0, 0);
        tabsLayout.setLayoutParams(lp);
        addView(tabsLayout);

        // One listener serves both events, so either event leads to the same full refresh.
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                refresh();
            }
        };
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, listener);
        EventBus.getDefault().registerListener(EventCode.UPDATE_TAB_UNREAD, listener);
        ChatTabManager.bindView(this);
    }

    public void updateTabs(ArrayList<ChatTab> tabs) {
        // Keeps the caller's list itself, so when refresh retargets the changeable tab, it changes
        // those same ChatTab objects.
        mTabs = tabs;
        mButtons.clear();
        mBadges.clear();
        tabsLayout.removeAllViews();
        for (final ChatTab tab : tabs) {
            if (tab.isChangeable()) {
                // Each changeable tab is handed to setDefaultChannel, which the -255 id later
                // resolves through.
                ChatSystemStatus.setDefaultChannel(tab);
            }
            RelativeLayout cell = new RelativeLayout(mContext);
            // Width 0 with weight 1 splits the row equally: with 4 tabs, each cell takes a quarter
            // of the space after the margin.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            CSChannelButton button = new CSChannelButton(mContext);
            button.updateTabInfo(tab);
            cell.addView(button);
            CSUnreadNumberView badge = new CSUnreadNumberView(mContext);
            badge.setRightPosition(ui2px(10), ui2px(25));
            cell.addView(badge);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(tab);
                }
            });
            tabsLayout.addView(cell);
            mButtons.add(button);
            mBadges.add(badge);
        }
        // Runs only after all three lists are filled, because refresh indexes mButtons and mBadges
        // by tab position.
        refresh();
    }

    private void onTabClick(ChatTab tab) {
        int id = tab.getChannelId();
        // A changeable tab whose channel is not known, for example before any private chat has
        // been opened, falls back to -255.
        if (tab.isChangeable() && ChatChannelUtils.getChatChannel(id) == null) {
            id = ChatSystemStatus.DEFAULT_PRIVATE_ID;
        }
        ChatSystemStatus.changeCurChannel(id);
        // -255 opens the channel list; any other id closes it.
        if (id == ChatSystemStatus.DEFAULT_PRIVATE_ID) {
            ChatSystemStatus.showChannelView();
        } else {
            ChatSystemStatus.hideChannelView();
        }
    }

    /**
     * Marks the current channel's tab, updates names ("typing" included) and unread badges.
     */
    private void refresh() {
        ChatChannel cur = ChatChannelUtils.getCurChannel();
        boolean curHasTab = false;
        for (ChatTab tab : mTabs) {
            // True when any non-changeable tab is active.
            curHasTab |= !tab.isChangeable() && tab.isActive();
        }
        for (int i = 0; i < mTabs.size(); i++) {
            ChatTab tab = mTabs.get(i);
            // Only then does the changeable tab follow the current channel, and only for a
            // positive id that is not a public channel (type 1). Opening private channel 12
            // retargets it to 12, and a later switch to a public channel leaves it on 12.
            if (tab.isChangeable() && !curHasTab && cur != null && cur.getChannelId() > 0 && cur.getChannelType() != 1) {
                tab.setChannelId(cur.getChannelId());
            }
            CSChannelButton button = mButtons.get(i);
            // Runs after the retarget, so the name shown belongs to the new channel.
            button.updateTabInfo(tab);
            button.setTextColor(tab.isActive() ? 0xFFFFF5B0 : 0xFFB7DCEC);
            ((View) button.getParent()).setBackgroundColor(tab.isActive() ? 0xff283749 : Color.TRANSPARENT);
            // Looked up after the retarget; a null channel hides the badge.
            ChatChannel channel = ChatChannelUtils.getChatChannel(tab.getChannelId());
            CSUnreadNumberView badge = mBadges.get(i);
            if (tab.isShowUnread() && channel != null) {
                // No-disturb channels get the other badge color.
                badge.setBgColor(!channel.isNoDisturb());
                badge.setNumber(channel.getUnreadTotal());
            } else {
                badge.setVisibility(GONE);
            }
        }
    }
}
