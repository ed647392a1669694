/*
 * Adapter for the guild post list. Position 0 is always the refresh header supplied through
 * setHeaderView, and each later position maps to the channel's post list shifted by one. The bulk
 * update, insert and delete methods each re-read ChatChannel.getPostList and then only notify the
 * RecyclerView, so the channel must already hold the change. GuildPostListView sets the header
 * before attaching this adapter and drives it from bus events.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;

import java.util.ArrayList;

public class GuildPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned only for position 0. Every other type, including -1 for a null message, gets a
     * PostMessageView row.
     */
    private static final int TYPE_REFRESH_HEADER = 100;  //刷新头部

    private Context mContext;
    /**
     * Null until the first update. While it is null, getItemCount reports no rows at all, not even
     * the header.
     */
    private ArrayList<ChatMessage> mMsgList;
    private PostRefreshView refreshView;

    public GuildPostAdapter(Context context){
        mContext = context;
    }

    public void updateAllPosts(ChatChannel channel){
        mMsgList = channel.getPostList();
        notifyDataSetChanged();
    }

    /**
     * Skipped while the current channel is in chat view. Otherwise the row is found by chat_id and
     * redrawn at index + 1 to step over the header.
     */
    public void updateItem(ChatMessage message){

        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if(curChannel.isInChatView()){
            return;
        }

        int index = findIndexFromList(message.getChatId());
        notifyItemChanged(index + 1);
    }

    public void setHeaderView(PostRefreshView refreshHeaderView) {
        refreshView = refreshHeaderView;
    }

    /**
     * 用于区分item种类
     */
    @Override
    public int getItemViewType(int position) {
        //最上面
        if (position == 0){
            return TYPE_REFRESH_HEADER;
        }

        // Positions are offset by the header: position 3 reads list index 2.
        ChatMessage message = mMsgList.get(position - 1);
        if (message == null) {
            //空消息类型默认-1
            return -1;
        } else {
            return message.getChatType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_REFRESH_HEADER){
            return new GuildPostListView.HeaderViewHolder(refreshView);
        } else {
            PostMessageView ptmView = new PostMessageView(mContext);
            return new GuildPostListView.PostMessageHolder(ptmView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position == 0){
            return;
        }
        int index = position - 1;
        ChatMessage message = mMsgList.get(index);

        if (holder instanceof GuildPostListView.PostMessageHolder) {
            // Posts are marked read when their row is bound for display.
            message.setRead();
            ((GuildPostListView.PostMessageHolder) holder).setChatMessage(message, index);
        }
    }

    @Override
    public int getItemCount() {
        if(mMsgList == null){
            return 0;
        }
        // One extra row for the header: three posts give four rows.
        return mMsgList.size() + 1;
    }

    public void insertHistoryPosts(ChatChannel channel, int count){
        mMsgList = channel.getPostList();
        // Rows 1 to count are reported as new right under the header, so the channel's list must
        // already have those count posts at its front.
        notifyItemRangeInserted(1, count);
    }


    public void deleteItem(ChatChannel channel, int index){
        mMsgList = channel.getPostList();
        // List index plus one gives the adapter position, because the header sits at 0.
        notifyItemRemoved(index + 1);
    }

    /**
     * Linear scan for the first post with this chat_id. Returns -1 when none matches or the list
     * is not set yet.
     */
    public int findIndexFromList(long chatId) {
        int result = -1;

        if(mMsgList == null){
            return result;
        }

        for(int i = 0; i< mMsgList.size(); i++){
            ChatMessage msg = mMsgList.get(i);
            if(msg.getChatId() == chatId){
                result = i;
                break;
            }
        }

        return result;
    }
}
