/*
 * A horizontal RecyclerView whose items are full-size CSEmojiPanel pages, one per inner list in
 * mPages, snapped so that each swipe stops on a whole page. The adapter only reads mPages, so
 * nothing shows until updateAll loads pages from EmojiConfig's current group, and updateAll must
 * be called again whenever that group changes.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiPanel;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

/**
 * Emoji pages swiped one at a time, for the games whose drawer shows no page tabs: one row per
 * page for savage survival, nine per page for Ever Legion.
 */
public class CSSSEmojiSlide extends RecyclerView {

    /**
     * Each inner list holds the emoji values of one page; the adapter's item count and bindings
     * come straight from it.
     */
    private ArrayList<ArrayList<Integer>> mPages = new ArrayList<>();

    public CSSSEmojiSlide(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The third argument reverses the layout for ar_SA, so the first page sits at the right
        // and pages advance right to left.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, "ar_SA".equals(Constant.language)));
        // PagerSnapHelper settles each fling or drag on a single page instead of leaving it
        // between two.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CSEmojiPanel panel = new CSEmojiPanel(parent.getContext());
                panel.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new ViewHolder(panel) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((CSEmojiPanel) holder.itemView).setEmojis(mPages.get(position));
            }

            @Override
            public int getItemCount() {
                return mPages.size();
            }
        });
    }

    public void updateAll() {
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        if (curGroup != null) {
            // Game id 141 takes the group's ss pages and any other game its el pages; a null
            // current group keeps the pages already loaded.
            mPages = Constant.gameID == 141 ? curGroup.getSsEmojiPages() : curGroup.getElEmojiPages();
        }
        // Returning to the first page before the full rebind keeps the position valid when the new
        // page list is shorter than the old one.
        scrollToPosition(0);
        getAdapter().notifyDataSetChanged();
    }
}
