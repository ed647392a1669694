/*
 * Draws a horizontal row of page dots, one for each page of the current emoji group. The dot whose
 * position equals curIndex gets the white drawable and every other dot gets the gray one. Tapping
 * a dot resolves its adapter position and reports it through OnTabSelectListener. The owner moves
 * the highlight with syncIndex and calls updateAll after the group changes. The dot count is read
 * from EmojiConfig on every query, so a new group only shows once updateAll runs.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

public class CSEmojiSlideTabBar extends RecyclerView {

    private final Context mContext;
    private TabAdapter mAdapter;

    /**
     * A value of -1 means no dot matches in onBindViewHolder, so every dot stays gray until
     * syncIndex or updateAll sets an index.
     */
    private int curIndex = -1;
    private Drawable activeDot;
    private Drawable inactiveDot;

    private OnTabSelectListener mOnTabSelectListener;

    public CSEmojiSlideTabBar(Context context, OnTabSelectListener tabSelectListener) {
        super(context);
        this.mContext = context;
        this.mOnTabSelectListener = tabSelectListener;

        // Both drawables are built once here and shared by every bound dot, so binding never
        // allocates.
        activeDot = getSlideDot(Color.WHITE);
        inactiveDot = getSlideDot(Color.GRAY);

        initView();
        init();
    }

    /**
     * Builds one dot cell as a 28-unit square with 9-unit side margins and 4-unit padding, which
     * leaves a 20-unit inner area for the dot drawable.
     */
    private ImageView getBaseTabView() {
        ImageView tabView = new ImageView(mContext);

        int dotSize = ChatSystemUtils.ui2px(28);
        int margin = ChatSystemUtils.ui2px(9);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        layoutParams.setMargins(margin, 0, margin, 0);

        int padding = ChatSystemUtils.ui2px(4);
        tabView.setPadding(padding, padding, padding, padding);
        tabView.setLayoutParams(layoutParams);

        return tabView;
    }

    private Drawable getSlideDot(int color) {
        int dotSize = ChatSystemUtils.ui2px(10);
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(color);
        // A radius of 100 exceeds half of the 10-unit size, so GradientDrawable rounds the square
        // fully into a circle.
        dot.setCornerRadius(100f);
        dot.setSize(dotSize, dotSize);
        return dot;
    }

    private void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);

        // Under ar_SA the dots run right to left, matching the reversed page list in
        // CSEmojiSlideView so that equal indices line up.
        if (Constant.language.equals("ar_SA") == true) {
            linearLayoutManager.setReverseLayout(true);
        }

        setLayoutManager(linearLayoutManager);
        mAdapter = new TabAdapter();
        setAdapter(mAdapter);
    }

    private void initView() {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(55));

        // These are FrameLayout params, so they only apply when the parent is a FrameLayout; the
        // bar sits 555 units from the top, centred horizontally.
        int margin = ChatSystemUtils.ui2px(555);
        params.setMargins(0, margin, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);
    }

    private void onTabSelected(View v) {
        // getChildLayoutPosition returns -1 (NO_POSITION) for a view without a settled position,
        // such as one being removed; the check below drops those taps.
        int index = this.getChildLayoutPosition(v);
        if (mOnTabSelectListener != null && index != -1) {
            mOnTabSelectListener.onTabSelect(index);
        }
    }

    public interface OnTabSelectListener {
        public void onTabSelect(int index);
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabDot;

        public TabViewHolder(ImageView tabDot) {
            super(tabDot);
            this.tabDot = tabDot;
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {

        /**
         * One listener is shared by all dot views, and the position is looked up at click time, so
         * recycled views report their current slot.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(v);
            }
        };

        public TabAdapter() {
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView item = getBaseTabView();
            item.setOnClickListener(clickListener);

            return new TabViewHolder(item);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            Drawable dotColor;
            if (curIndex == position) {
                dotColor = activeDot;
            } else {
                dotColor = inactiveDot;
            }
            holder.tabDot.setImageDrawable(dotColor);
        }

        @Override
        public int getItemCount() {
            // Without a current group the bar has zero dots.
            return EmojiConfig.getCurGroup() != null ? EmojiConfig.getCurGroup().getPageSize() : 0;
        }
    }

    /**
     * Only the old and new dots are rebound. For example, moving from 2 to 3 rebinds items 2 and
     * 3. An unchanged index returns early with no rebinds.
     */
    public void syncIndex(int newIndex) {
        if (curIndex == newIndex) {
            return;
        }
        int preIndex = curIndex;
        curIndex = newIndex;
        mAdapter.notifyItemChanged(preIndex);
        mAdapter.notifyItemChanged(curIndex);
    }

    /**
     * Rebinds everything rather than two items because the new group may have a different page
     * count; the highlight resets to the first dot.
     */
    public void updateAll() {
        curIndex = 0;
        mAdapter.notifyDataSetChanged();
    }
}
