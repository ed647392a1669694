/*
 * Feeds one group's emoji ids into a grid, creating one CSEmojiImageView per visible cell and
 * binding an id to it by position. setData swaps in the group's id list and type and then
 * refreshes the whole grid.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;

import java.util.ArrayList;

public class CSEmojiListAdapter extends RecyclerView.Adapter<CSEmojiListAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Emoji ids of the bound group, one per grid cell.
     */
    private ArrayList<Integer> mEmojiPages;

    private int type;

    public CSEmojiListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Before setData runs the list is null and the grid shows no cells.
        return mEmojiPages!=null?mEmojiPages.size():0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CSEmojiImageView mView;
        public MyViewHolder(CSEmojiImageView itemView) {
            super(itemView);
            mView = itemView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.mView.setEmojiId(mEmojiPages.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The current type is fixed into each cell when it is created, so setData must run before
        // cells are built for them to get the group's height and tap behavior.
        CSEmojiImageView emojiImageView = new CSEmojiImageView(mContext, type);
        return new MyViewHolder(emojiImageView);
    }

    /**
     * notifyDataSetChanged rebinds every cell because both the list and the type may have changed.
     */
    public void setData(EmojiGroup emojiGroup) {
        mEmojiPages = emojiGroup.getEmojis();
        type = emojiGroup.getGroupType();
        notifyDataSetChanged();
    }
}
