/*
 * Supplies the emoji pages of EmojiConfig's current group to a RecyclerView, one CSEmojiPanel per
 * page, each bound to that page's list of ids.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class CSEmojiSlideAdapter extends RecyclerView.Adapter<CSEmojiSlideAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<ArrayList<Integer>> mEmojiPages;
    
    public CSEmojiSlideAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CSEmojiPanel panel = new CSEmojiPanel(parent.getContext());
        return new CSEmojiSlideAdapter.MyViewHolder(panel);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The adapter position doubles as the page index into mEmojiPages.
        holder.mView.setEmojis(mEmojiPages.get(position));
    }

    @Override
    public int getItemCount() {
        // Before the first successful updateAll there are no pages, so the count is 0.
        return mEmojiPages != null ? mEmojiPages.size() : 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CSEmojiPanel mView;

        public MyViewHolder(CSEmojiPanel panel) {
            super(panel);
            mView = panel;
        }
    }

    /**
     * Reloads the pages from EmojiConfig's current group. When there is no current group the
     * previous pages stay, but the view is still told to redraw.
     */
    public void updateAll() {
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        if (curGroup != null) {
            mEmojiPages = curGroup.getEmojiPages();
        }
        notifyDataSetChanged();
    }
}
