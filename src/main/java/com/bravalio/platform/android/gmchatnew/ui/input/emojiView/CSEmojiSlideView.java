/*
 * Pages horizontally through the current emoji group, and PagerSnapHelper settles each swipe on a
 * single page. Every scroll reports the first fully visible page to OnPageChangeListener, which
 * lets the owner keep the dot bar in step. syncIndex works the other way and moves to a page
 * chosen elsewhere. updateAll prepares the view for a newly chosen group: it attaches the
 * indicator decoration only when the group hasDefault, returns to page 0 and refreshes the
 * adapter.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSEmojiSlideView extends RecyclerView {

    private final Context mContext;
    private OnPageChangeListener mPageChangeListener;

    private LinearLayoutManager mLayoutManager;
    private CSEmojiSlideAdapter mAdapter;
    private PagerSnapHelper mPageHelper;
    private CSEmojiSlideIndicator mIndicator;

    public CSEmojiSlideView(Context context, OnPageChangeListener onPageChangeListener) {
        super(context);
        this.mContext = context;
        this.mPageChangeListener = onPageChangeListener;

        initView();
        init();
        initEvents();
    }

    private void init() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Reversed for ar_SA like the dot bar, so a page index means the same dot in both views.
        if (Constant.language.equals("ar_SA") == true) {
            mLayoutManager.setReverseLayout(true);
        }

        setLayoutManager(mLayoutManager);
        mAdapter = new CSEmojiSlideAdapter(mContext);
        setAdapter(mAdapter);

        mIndicator = new CSEmojiSlideIndicator(mContext);
        // Snapping leaves exactly one page fully visible at rest, which is what
        // findFirstCompletelyVisibleItemPosition relies on.
        mPageHelper = new PagerSnapHelper();
        mPageHelper.attachToRecyclerView(this);
    }

    private void initEvents() {

    }

    private void initView() {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(610));

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        // The height is fixed at 610 units, so adapter updates never need to resize this view.
        setHasFixedSize(true);
    }

    /**
     * A neighbouring page animates, and the listener then hears about it from onScrolled. Farther
     * jumps move instantly and call the listener directly. Example: on page 2, a target of 3
     * animates and a target of 5 jumps. If no page is fully visible, curIndex is -1, so a target
     * of 0 counts as a neighbour.
     */
    public void syncIndex(int newIndex) {
        int curIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (Math.abs(curIndex - newIndex) == 1) {
            this.smoothScrollToPosition(newIndex);
        } else {
            scrollToPosition(newIndex);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageChanged(newIndex);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Mid-swipe no page may be fully visible; the -1 result is passed on to the listener
        // unchanged.
        int curIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();

        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChanged(curIndex);
        }
    }

    public interface OnPageChangeListener {
        public void onPageChanged(int index);
    }

    public void updateAll() {
        XinydUtils.logD( "updateAll");
        EmojiGroup curGroup = EmojiConfig.getCurGroup();
        if (curGroup != null && curGroup.hasDefault()) {
            // The check stops repeated updateAll calls from adding the indicator again, but it
            // counts any decoration, not only mIndicator.
            if (getItemDecorationCount() == 0) {
                this.addItemDecoration(mIndicator);
            }
        } else {
            this.removeItemDecoration(mIndicator);
        }
        // The view returns to page 0 before the adapter reloads, so the new group opens on its
        // first page.
        this.scrollToPosition(0);
        mAdapter.updateAll();
    }
}
