/*
 * Supplies one CSEmojiPanel per emoji page to a RecyclerView, with pages taken from EmojiConfig's
 * current group. updateAll reloads the page lists and refreshes every item; before its first call
 * getItemCount is zero, so nothing is bound. Each bound panel receives that page's list of emoji
 * ids.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;

import java.util.ArrayList;

public class CSEmojiSlideAdapter extends RecyclerView.Adapter<CSEmojiSlideAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ArrayList<Integer>> mEmojiPages;

    public void updateAll() {
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        // With no current group the previous pages are kept, yet every item is still refreshed.
        if (curGroup != null) {
            mEmojiPages = curGroup.getEmojiPages();
        }

        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CSEmojiPanel mView;
        public MyViewHolder (CSEmojiPanel view) {
            super(view);
            mView = view;
        }
    }

    public CSEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Panels are built from the parent's context rather than the stored mContext.
        CSEmojiPanel mEmojiPanel = new CSEmojiPanel(parent.getContext());
        return new CSEmojiSlideAdapter.MyViewHolder(mEmojiPanel);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Bound positions come from getItemCount, which is zero while mEmojiPages is null, so the
        // list is set whenever this runs.
        holder.mView.setEmojis(mEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        return mEmojiPages != null ? mEmojiPages.size() : 0;
    }
}
