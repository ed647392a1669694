/*
 * RecyclerView showing the current channel's guild posts beneath a pull-to-refresh header. Bus
 * events drive it: full reloads, inserts of older posts, scrolling to a chat_id and deletions.
 * Each is checked against the channel's secondary-menu and chat-view flags before the adapter is
 * told. A touch listener feeds vertical drags into the header while it is laid out. A release for
 * which the header's release() returns true starts a refresh that calls
 * ChatSystem.pullPostsCallUnity after 500 ms, and the refresh ends when
 * ChatViewModel.headerRefreshStatus reports 0. The nested holders wrap the header and the
 * PostMessageView rows built by GuildPostAdapter.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatViewModel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.livedata.Observer;

import org.json.JSONObject;

public class GuildPostListView extends RecyclerView {

    private LinearLayoutManager mLLManger;
    private GuildPostAdapter mAdapter;

    private PostRefreshView refreshView;
    /**
     * A value of -1 means no reference point for the current drag. The touch listener resets it on
     * every event other than DOWN and MOVE.
     */
    private float mLastY = -1;
    /**
     * True from refreshData until refreshComplete, so a status of 0 with no pending refresh leaves
     * the header alone.
     */
    private boolean mRefreshing = false;

    private Context mContext;

    public GuildPostListView(Context context){
        super(context);
        mContext = context;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ui2px(1020), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Fills the space above the guild post text view, with 30 units above and 35 below.
        layoutParams.addRule(RelativeLayout.ABOVE, ChatSystemViewID.GUILD_POST_TEXT_VIEW);
        layoutParams.setMargins(0, ui2px(30), 0, ui2px(35));

        setLayoutParams(layoutParams);
        setClipChildren(false);

        refreshView = new PostRefreshView(context);

        mLLManger = new LinearLayoutManager(context);
        setLayoutManager(mLLManger);
        mAdapter  = new GuildPostAdapter(context);
        // The header must be set before setAdapter, because the adapter wraps refreshView when it
        // creates the row for position 0.
        mAdapter.setHeaderView(refreshView);
        setAdapter(mAdapter);

        initEvents();
    }

    /**
     * init all event listener here
     */
    private void initEvents(){
        // This event and UPDATE_POST_VIEW both trigger a full reload of the current channel's
        // posts.
        EventBus.getDefault().registerListener(EventCode.SHOW_OR_HIDE_GUILD_POST_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                updateAllPosts(data);
            }
        });
        EventBus.getDefault().registerListener(EventCode.SCROLL_POST_BY_INDEX, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                insertPosts(data);
            }
        });
        EventBus.getDefault().registerListener(EventCode.SCROLL_POST_BY_MESSAGE, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                scrollPost(data);
            }
        });

        EventBus.getDefault().registerListener(EventCode.UPDATE_POST_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                updateAllPosts(data);
            }
        });
        EventBus.getDefault().registerListener(EventCode.DELETE_POST_MESSAGE, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                deletePost(data);
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeds the reference point when a MOVE arrives without a preceding DOWN, so that
                // move's delta is 0 and the header does not jump.
                if (mLastY == -1) {
                    mLastY = event.getRawY();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging from raw y 400 to 460 gives a deltaY of 60, and the header then
                        // moves 30.
                        final float deltaY = event.getRawY() - mLastY;
                        mLastY = event.getRawY();
                        if (isOnTop() && deltaY != 0) {
                            // 拖动距离减半后作用于刷新头部
                            refreshView.move(deltaY / 2.0F);
                        }
                        break;
                    default:
                        // UP, CANCEL and any other action end the drag and may start a refresh.
                        mLastY = -1; // first time
                        if (isOnTop() && refreshView.release()) {
                            refreshData();
                        }
                        break;
                }

                // Returning false lets the RecyclerView still handle the touch and scroll
                // normally.
                return false;
            }
        });
        ChatViewModel.headerRefreshStatus.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // A value of 0 signals that the pulled posts have arrived.
                if(value == 0){
                    refreshComplete();
                }
            }
        });
    }

    private void updateAllPosts(JSONObject data){
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if(curChannel == null){
            return;
        }

        // Reloads only for a secondary-menu channel that is not in chat view; otherwise the list
        // keeps its current rows.
        if (!curChannel.isSecondaryMenu()) {
            return;
        }
        if(curChannel.isInChatView()){
            return;
        }

        mAdapter.updateAllPosts(curChannel);
        // Scrolls to position 0, the refresh header, after the reload.
        mLLManger.scrollToPosition(0);
    }

    private void insertPosts(JSONObject data){
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();

        if (curChannel == null) {
            return;
        }

        if (!curChannel.isSecondaryMenu()) {
            return;
        }

        if (curChannel.isInChatView()) {
            return;
        }

        try {

            // The index field is used as the number of older posts added to the front of the list.
            int index = data.optInt("index", -1);
            if (index == -1) {
                return;
            }

            mAdapter.insertHistoryPosts(curChannel, index);

        } catch (Exception e) {
        }
    }

    private void scrollPost(JSONObject data) {
        try {

            // Searches only the adapter's current list, with no channel checks; a missing chat_id
            // or an unknown post does nothing.
            long chat_id = data.optLong("chat_id", -1);
            if (chat_id == -1) {
                return;
            }

            int index = mAdapter.findIndexFromList(chat_id);
            if (index == -1) {
                return;
            }

            // Adds one to skip the header row.
            mLLManger.scrollToPosition(index + 1);

        } catch (Exception e) {
        }
    }

    private void deletePost(JSONObject data) {
        try {
            // Uses the channel named in the event rather than the current channel. The post is
            // removed from the channel first, because deleteItem only re-reads the list and
            // notifies.
            int channelId = data.optInt("channel_id", -1);
            ChatChannel curChannel = ChatChannelUtils.getChatChannel(channelId);
            if (curChannel == null) {
                return;
            }

            if (!curChannel.isSecondaryMenu()) {
                return;
            }

            int chatId = data.optInt("chat_id", -1);
            int index = curChannel.findIndexByIdFromPostList(chatId);
            if (index == -1){
                return;
            }

            curChannel.deletePostByIndex(index);
            mAdapter.deleteItem(curChannel, index);
        } catch (Exception e) {
        }
    }

    private boolean isOnTop() {
        // The header is attached only while the RecyclerView has laid out position 0, meaning the
        // list is scrolled to the top.
        return refreshView.getParent() != null;
    }

    private void refreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            refreshView.refreshComplete();
        }
    }

    private void refreshData(){
        // The flag and the header's refreshing state are set at once. The handler is bound to the
        // looper of the thread that runs this method.
        mRefreshing = true;
        refreshView.refreshing();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The channel id is read when the runnable runs, 500 ms later, not when the pull
                // was released.
                ChatSystem.pullPostsCallUnity(ChatSystemStatus.getCurChannelId());
            }
        }, 500);
    }

    /**
     * Public entry used to redraw one post's row in place.
     */
    public void updateSingleMessage(ChatMessage message) {
        mAdapter.updateItem(message);
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        PostRefreshView refreshHeaderView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The item view must be a PostRefreshView, or this cast fails.
            refreshHeaderView = (PostRefreshView) itemView;
        }
    }

    public static class PostMessageHolder extends RecyclerView.ViewHolder {

        PostMessageView ptmView;

        public PostMessageHolder(PostMessageView view) {
            super(view);
            ptmView = view;
        }

        /**
         * index is the post list index, not the adapter position.
         */
        public void setChatMessage(ChatMessage message, int index) {
            ptmView.setMessage(message, index);
        }
    }
}
