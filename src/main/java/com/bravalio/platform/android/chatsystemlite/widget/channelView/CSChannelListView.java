/*
 * Lists channels as rows of CSChannelView, backed by the list of channel ids from
 * ChatChannelUtils.getChannelList. The adapter turns each id into a ChatChannel when a row is
 * drawn, and ADD_CHANNELS and UPDATE_CHANNEL_LIST reload the id list. setShowTopId and updateView
 * reach a row by its adapter position and change it only while it is on screen.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CSChannelListView extends ListView{
    private Context mContext;
    private CSChannelListAdapter adapter;

    private int showTopId = -1;

    public CSChannelListView(Context context) {
        super(context);
        mContext = context;

        initView();
        init();
        initEvents();
    }

    private static class CSChannelListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Channel ids in display order.
         */
        private ArrayList<Integer> channels;

        public CSChannelListAdapter(Context context, ArrayList<Integer> channels) {
            this.mContext = context;
            this.channels = channels;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The channel id also serves as the row id.
            return channels.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatChannel channel = ChatChannelUtils.getChatChannel(channels.get(position));
            CSChannelView csChannelView;

            // Recycled rows are reused and refilled, and every convertView is expected to be a
            // CSChannelView.
            if (convertView == null) {
                csChannelView = new CSChannelView(mContext);
            } else {
                csChannelView = (CSChannelView) convertView;
            }

            csChannelView.updateViewData(channel);
            return csChannelView;
        }

        public void updateList(ArrayList<Integer> lists) {
            // The list reference is replaced, then notifyDataSetChanged redraws the rows.
            this.channels = lists;
            this.notifyDataSetChanged();
        }
    }

    private void init() {
        adapter = new CSChannelListAdapter(mContext, ChatChannelUtils.getChannelList());
        setAdapter(adapter);
    }

    private CSChannelView getChannelViewFromIndex(int index) {
        // Converts an adapter position to a child index. Example: with first visible position 3,
        // index 5 gives child 2. An off-screen position, or -1 from indexOf, gives null from
        // getChildAt.
        int visibleFirstIndex = getFirstVisiblePosition();
        CSChannelView csChannelView = (CSChannelView) getChildAt(index - visibleFirstIndex);
        return csChannelView;
    }

    private void initEvents() {
        // One listener serves both events. It fetches the id list again and hands it to the
        // adapter.
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject msg) {
                ArrayList<Integer> lists = ChatChannelUtils.getChannelList();
                adapter.updateList(lists);
            }
        };
        EventBus.getDefault().registerListener(EventCode.ADD_CHANNELS, listener);
        EventBus.getDefault().registerListener(EventCode.UPDATE_CHANNEL_LIST, listener);
    }

    private void initView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // 设置ListView Item 间距
        setDividerHeight(0);
    }

    public void setShowTopId(int channelId, boolean isRepeat) {
        XinydUtils.logE("showTopId -> " + showTopId + ", channelId -> " + channelId);
        // Selecting the id that is already selected does nothing.
        if (channelId == showTopId) {
            return;
        }

        // The previous row slides left and the new row slides right. On the first call showTopId
        // is -1, indexOf finds nothing, and no row slides left.
        CSChannelView lastCsChannelView = getChannelViewFromIndex(ChatChannelUtils.getChannelList().indexOf(showTopId));

        if (lastCsChannelView != null) {
            lastCsChannelView.slideLeft(isRepeat);
        }

        CSChannelView csChannelView = getChannelViewFromIndex(ChatChannelUtils.getChannelList().indexOf(channelId));

        if (csChannelView != null) {
            csChannelView.slideRight();
        }

        // Updated even if either row was off screen, so an off-screen row is not slid afterwards.
        showTopId = channelId;
    }

    public void updateView(int index, ChatChannel channel) {
        // index is an adapter position, and a row that is not visible is left alone.
        CSChannelView csChannelView = getChannelViewFromIndex(index);

        if (csChannelView != null) {
            csChannelView.updateViewData(channel);
        }
    }
}
