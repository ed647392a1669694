/*
 * Wraps the chat RecyclerView with pull-to-refresh for history, a jump-to-bottom button and, for
 * one game, an image-send view. A RefreshHeaderView is the adapter's header. Touches move it while
 * it is attached, and on release they start a history pull that ends when MsgListViewModel posts 0
 * to headerRefreshStatus. Other MsgListViewModel LiveData update single messages in place and
 * scroll to a given message.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.message.MessageAdapter;
import com.bravalio.platform.android.gmchatnew.ui.message.NormalMessageView;
import com.bravalio.platform.android.gmchatnew.ui.message.RefreshHeaderView;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class MsgRecyclerView extends FrameLayout {
    public RecyclerView mRvMsg;
    private CSUnreadBottomView toBottomBtn;

    private MessageAdapter mAdapter;
    private LinearLayoutManager mLLManger;

    public EverSendImageView sendImageView;

    private Context mContext;

    public MsgRecyclerView(Context context) {
        super(context);
        mContext = context;
        // Takes id 10 so siblings can constrain against it. Height 0 with top and bottom
        // constraints stretches it between the view with id 9 above and id 12 below, while 0 on
        // the sides means the parent.
        this.setId(10);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.topToBottom = 9;
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.bottomToTop = 12;
        this.setLayoutParams(layoutParams);
        // initView must run first, because the listeners use mRvMsg, mLLManger, mAdapter,
        // toBottomBtn and mRefreshHeaderView, all of which it creates.
        initView();
        initListener();
    }

    /**
     * -1 means no gesture is in progress; otherwise this holds the raw screen Y of the previous
     * touch event.
     */
    private float mLastY = -1; // save event y
    private RefreshHeaderView mRefreshHeaderView;
    /**
     * True from refreshData until refreshComplete, so a status of 0 with no pull running is
     * ignored.
     */
    private boolean mRefreshing = false;

    private void initListener() {
        mRvMsg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Seeds the baseline when the first event after a reset is not a DOWN, so the
                // first delta is 0 instead of a jump.
                if (mLastY == -1) {
                    mLastY = event.getRawY();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Every touch-down posts event 3 on the bus with no payload.
                        EventBus.getDefault().postMessage(3, null);
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float deltaY = event.getRawY() - mLastY;
                        mLastY = event.getRawY();
                        if (isOnTop() && deltaY != 0) {
                            mRefreshHeaderView.move(deltaY / OFFSET_RADIO);
                            // Returns false in every branch, so RecyclerView still scrolls
                            // normally while the header moves.
                            return false;
                        }
                        break;
                    default:
                        // UP, CANCEL and every other action end the gesture. A pull starts only
                        // when the header is attached and release() returns true.
                        mLastY = -1; // reset
                        if (isOnTop() && mRefreshHeaderView.release()) {
                            refreshData();
                        }
                        break;
                }
                return false;
            }
        });

        // 监听滚动，控制回到底部按钮的显示
        mRvMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uses the last partly visible row. With 20 items, a last visible position of 18
                // gives 20 <= 20, so the button shows; at 19 it gives 21 <= 20, so it hides. The
                // button therefore shows until the final row is on screen.
                int lastCompletelyVisibleItemPosition = mLLManger.findLastVisibleItemPosition();
                if (lastCompletelyVisibleItemPosition + 2 <= mAdapter.getItemCount()) {
                    //不在底部
                    if (mLLManger.canScrollVertically()) {
                        toBottomBtn.setScrollToBottom(true);
                        // Raised above the list and the image-send view, which were added after it
                        // or share its parent.
                        toBottomBtn.bringToFront();
                    } else {
                        toBottomBtn.setScrollToBottom(false);
                    }
                } else {
                    toBottomBtn.setScrollToBottom(false);
                }
            }
        });

        // 到底部按钮监听
        toBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到底部
                mRvMsg.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });

        MsgListViewModel.chatMessageLiveData.observe(new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage msg) {

                int firstVisableItemPosition = mLLManger.findFirstVisibleItemPosition();
                int lastVisableItemPosition = mLLManger.findLastVisibleItemPosition();
                // Passes the current visible window along with the changed message.
                mAdapter.updateItem(msg, firstVisableItemPosition, lastVisableItemPosition);
            }
        });

        // 监听下拉状态
        MsgListViewModel.headerRefreshStatus.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {

                // Only 0 ends a refresh and other values are ignored; a null status would throw on
                // unboxing.
                if (status == 0) {
                    refreshComplete();
                }
            }
        });
    }

    private void initView() {
        mRefreshHeaderView = new RefreshHeaderView(mContext);

        mAdapter = new MessageAdapter(mContext);
        // Set before the adapter is attached, so position 0 is the refresh header from the first
        // layout.
        mAdapter.setHeaderView(mRefreshHeaderView);

        //规定列表的布局管理器为线性布局
        mLLManger = new LinearLayoutManager(mContext);
        mRvMsg = new RecyclerView(mContext);
        mRvMsg.setClipChildren(false);//处理子view超出父控件边界被切割了的情况
        mRvMsg.setAdapter(mAdapter);
        mRvMsg.setLayoutManager(mLLManger);

        addView(mRvMsg);

        //未读消息布局
        toBottomBtn = new CSUnreadBottomView(mContext);
        addView(toBottomBtn);

        // Only game 133 gets the image-send view. For other games it stays null, and ChatMainView
        // copies it as is.
        if(Constant.gameID == 133){
            sendImageView = new EverSendImageView(mContext);
            addView(sendImageView);
        }
        
        /*
        * 滚动到指定位置
        * */
        MsgListViewModel.scrollPosition.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer positions) {
                // A message at index 5 scrolls to row 6, because the refresh header holds row 0.
                Integer position = positions + 1;
                //位置加1,跳过列表头部的下拉刷新视图
                mRvMsg.scrollToPosition(position);
            }
        });
    }

    /**
     * Treats the list as scrolled to the top whenever the header row is attached to a parent, so
     * no position math is needed.
     */
    private boolean isOnTop() {
        return mRefreshHeaderView.getParent() != null;
    }

    /**
     * 下拉位移的阻尼系数
     */
    private static final float OFFSET_RADIO = 2f;

    /**
     * The header passed in must be a RefreshHeaderView, or the cast throws ClassCastException.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        RefreshHeaderView refreshHeaderView;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            refreshHeaderView = (RefreshHeaderView) headerView;
        }
    }

    /**
     * Binds a chat row by handing the message and server id to NormalMessageView; the item view
     * must be that type.
     */
    public static class NormalMessageHolder extends RecyclerView.ViewHolder {
        NormalMessageView ViewNormal;

        public NormalMessageHolder(View itemView) {
            super(itemView);
            ViewNormal = (NormalMessageView) itemView;
        }

        // 填充聊天记录
        public void setMessage(ChatMessage message, long iServerID) {
            ViewNormal.setMessage(message, iServerID);
        }
    }

    private void refreshComplete() {
        // The guard makes repeated or stray completion signals harmless.
        if (mRefreshing) {
            mRefreshing = false;
            mRefreshHeaderView.refreshComplete();
        }
    }

    private void refreshData() {
        mRefreshing = true;
        mRefreshHeaderView.refreshing();
        // new Handler() binds to the Looper of the touch thread, the main thread here. The 500 ms
        // delay lets the refreshing state show before the history pull is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 拉取历史消息
                ChatMessageUtils.pullHistoryMessage();
            }
        }, 500);
    }
}
