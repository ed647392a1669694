/*
 * Builds the full-screen vertical container that holds the channel list and hands that list to
 * ChatChannelUtils. It shows or hides itself when either of two EventBus codes arrives.
 */
package com.bravalio.platform.android.chatsystemlite.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.channelView.CSChannelListView;

import org.json.JSONObject;

public class ChatChannelView extends LinearLayout {
    private Context mContext;
    private Activity mActivity;
    public ChatChannelView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mContext = context;

        // initView runs first, so the layout params, padding and listeners are in place before the
        // list child is added.
        initView();
        initChildView();
    }

    private void initChildView() {
        CSChannelListView listView = new CSChannelListView(mContext);
        addView(listView);
        // Publishing the list through ChatChannelUtils lets code outside this view reach the same
        // list instance.
        ChatChannelUtils.setListView(listView);
    }

    private void initView() {
        // 描述控件自身相对父控件的位置
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        this.setLayoutParams(lp);

        this.setOrientation(VERTICAL);
        // The list starts 223 UI units, converted to pixels, below the top of this view.
        this.setPadding(0, ChatSystemUtils.ui2px(223), 0, 0);
        this.setBackgroundColor(0xff232d3c);

        // Event 107 shows this view and event 108 hides it. ChatMainView.initView drops the pair
        // of the view it replaces.
        EventBus.getDefault().registerListener(EventCode.SHOW_CHANNEL_VIEW_REAL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                setVisibility(VISIBLE);
            }
        });

        EventBus.getDefault().registerListener(EventCode.HIDE_CHANNEL_VIEW_REAL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                setVisibility(GONE);
            }
        });
    }
}
