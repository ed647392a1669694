package com.bravalio.platform.android.chatsystemlite;

import android.content.Context;
import android.widget.FrameLayout;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.widget.ChatChannelView;
import com.bravalio.platform.android.chatsystemlite.widget.ChatContentView;
import com.bravalio.platform.android.chatsystemlite.widget.ChatToastView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab.CSChannelTabLayout;

public class ChatMainView extends FrameLayout {

    private Context mContext;

    public ChatMainView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Old children are removed first, with the bus listeners they registered, so repeated calls
     * rebuild instead of stacking. Add order is draw order: the toast view is on top, and
     * unclipped children may draw outside their bounds.
     */
    public void initView() {
        EventBus.getDefault().clear();
        removeAllViews();
        setClipChildren(false);
        addView(new ChatChannelView(mContext));
        addView(new ChatContentView(mContext));
        addView(new CSChannelTabLayout(mContext));
        addView(new ChatToastView(mContext));
    }
}
