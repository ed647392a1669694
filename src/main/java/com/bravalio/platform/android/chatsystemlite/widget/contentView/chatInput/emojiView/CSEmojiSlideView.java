/*
 * Pages horizontally through emoji panels, snapping one page at a time, and reports which page is
 * in view. Pages come from a CSEmojiSlideAdapter; updateAll scrolls to the first page and then has
 * the adapter reload its data. Scrolling reports the first fully visible page to the
 * OnPageChangeListener, and syncIndex moves to a requested page, animated for a neighbour and
 * instant otherwise. UPDATE_DEFAULT_EMOJIS rebinds only the first page.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiSlideView extends RecyclerView implements EventBus.EventListener {

    private Context mContext;
    private OnPageChangeListener mPageChangeListener;
    private CSEmojiSlideAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private PagerSnapHelper mPageHelper;

    public CSEmojiSlideView(Context context, OnPageChangeListener listener) {
        super(context);

        mContext = context;
        mPageChangeListener = listener;

        initView();
        init();
        initEvents();
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(320));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        this.setLayoutParams(layoutParams);
        this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_new_chat_input_emoji_bg"));
    }

    private void init() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(mLayoutManager);

        mAdapter = new CSEmojiSlideAdapter(mContext);
        this.setAdapter(mAdapter);

        // The snap helper makes a drag or fling settle on a single page.
        mPageHelper = new PagerSnapHelper();
        mPageHelper.attachToRecyclerView(this);
    }

    /**
     * Rebinds every page for any message delivered to this view as a listener.
     */
    @Override
    public void registerMessage(JSONObject data) {
        mAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.UPDATE_DEFAULT_EMOJIS, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                // Only position 0 is rebound for this event; other pages keep their current views.
                mAdapter.notifyItemChanged(0);
            }
        });
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // When no page is fully visible, as mid-swipe, this is NO_POSITION (-1), and that value is
        // passed to the listener as is.
        int curIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChanged(curIndex);
        }
    }

    public void updateAll() {
        // The scroll comes before the reload, so the view already sits at page 0 when the new
        // pages arrive.
        this.scrollToPosition(0);
        mAdapter.updateAll();
    }

    public void syncIndex(int index) {
        int curIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();

        // From page 2, index 3 animates and index 5 jumps; only the jump reports the index
        // directly, while an animated move reports through onScrolled.
        if (Math.abs(curIndex - index) == 1) {
            this.smoothScrollToPosition(index);
        } else {
            this.scrollToPosition(index);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChanged(index);
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged(int index);
    }
}
