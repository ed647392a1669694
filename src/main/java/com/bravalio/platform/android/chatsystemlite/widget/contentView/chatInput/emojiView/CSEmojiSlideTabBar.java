/*
 * Shows a row of page dots for the current emoji group, white for the current page and gray for
 * the rest, and reports taps on a dot. The dot count is read from EmojiConfig's current group on
 * each getItemCount call, curIndex picks the active dot, and syncIndex rebinds only the old and
 * new dots when the page changes. A tap resolves the dot's layout position and passes it to the
 * OnTabSelectListener given at construction. updateAll resets to the first dot and rebinds every
 * dot.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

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

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;

public class CSEmojiSlideTabBar extends RecyclerView {

    private Context mContext;
    private OnTabSelectListener mOnTabSelectListener;
    private TabAdapter mAdapter;

    /**
     * Both drawables are built during field initialization, before the constructor body runs, and
     * each is shared by every dot in that state.
     */
    private Drawable activeDot = getSlideDot(Color.WHITE);
    private Drawable inactiveDot = getSlideDot(Color.GRAY);

    private int curIndex = 0;

    public CSEmojiSlideTabBar(Context context, OnTabSelectListener listener) {
        super(context);

        mContext = context;
        mOnTabSelectListener = listener;

        initView();
        init();
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(55));
        // Placed by a 555-unit top margin in a FrameLayout parent, centred horizontally, 55 units
        // tall.
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(555), 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        this.setLayoutParams(layoutParams);
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);

        mAdapter = new TabAdapter();
        this.setAdapter(mAdapter);
    }

    private Drawable getSlideDot(int color) {
        int radius = ChatSystemUtils.ui2px(10);
        GradientDrawable dotDrawable = new GradientDrawable();

        dotDrawable.setColor(color);
        // A 100-pixel corner radius is far larger than half the 10-unit size, which rounds the
        // square into a circle.
        dotDrawable.setCornerRadius(100f);
        dotDrawable.setSize(radius, radius);

        return dotDrawable;
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView tabDot = getBaseTabView();
            // One click listener is shared by every dot; the position is looked up at tap time
            // instead of stored, so it stays correct after rebinding.
            tabDot.setOnClickListener(clickListener);

            return new TabViewHolder(tabDot);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            Drawable dot;
            // Only the dot whose position equals curIndex gets the white drawable.
            if (curIndex == position) {
                dot = activeDot;
            } else {
                dot = inactiveDot;
            }

            holder.tabDot.setImageDrawable(dot);
        }

        @Override
        public int getItemCount() {
            // The current group is read on every call; a null group gives no dots.
            return EmojiConfig.getCurGroup() != null ? EmojiConfig.getCurGroup().getPageSize() : 0;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTabSelected(v);
            }
        };
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabDot;
        public TabViewHolder(ImageView view) {
            super(view);

            tabDot = view;
        }
    }

    private ImageView getBaseTabView() {
        ImageView imageView = new ImageView(mContext);
        // Each dot view is 28 units square with 4-unit padding, leaving 20 units for the drawable;
        // with 9-unit margins on both sides each dot takes 46 units of row width.
        int imageSize = ChatSystemUtils.ui2px(28);
        int marginX = ChatSystemUtils.ui2px(9);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        layoutParams.setMargins(marginX, 0, marginX, 0);
        int padding = ChatSystemUtils.ui2px(4);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    private void onTabSelected(View v) {
        // The layout position can be NO_POSITION while a layout is pending; such taps are dropped,
        // as are all taps when no listener was given.
        int pos = this.getChildLayoutPosition(v);
        if (mOnTabSelectListener != null && pos != NO_POSITION) {
            mOnTabSelectListener.onTabSelect(pos);
        }
    }

    public interface OnTabSelectListener {
        void onTabSelect(int pos);
    }

    public void updateAll() {
        // The active dot goes back to the first one before every dot is rebound.
        curIndex = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void syncIndex(int index) {
        int oldIndex = curIndex;

        // Equal indices return early; otherwise both dots are rebound, so moving from 2 to 3
        // redraws dot 2 gray and dot 3 white.
        if (oldIndex == index) return;

        curIndex = index;

        mAdapter.notifyItemChanged(oldIndex);
        mAdapter.notifyItemChanged(curIndex);
    }
}
