package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.ChatViewManager;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CSMessageListView extends ListView implements AdapterView.OnItemClickListener, EventBus.EventListener, AbsListView.OnScrollListener {
    private boolean isRemark;
    private int firstVisibleItem;
    private int scrollState;

    private CSListRefreshView header;
    private int state;
    private int headerHeight;
    private int startY;

    private final int NONE = 0;
    private final int PULL = 1;
    private final int RELESE = 2;
    private final int REFRESHING = 3;

    private CSMessageListAdapter mAdapter;
    private IRefreshListener iRefreshListener;

    private Activity mActivity;
    private Context mContext;
    private int listViewHeight = 0;

    public CSMessageListView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        setOnItemClickListener(this);
        setClipChildren(true);
        EventBus.getDefault().registerListener(EventCode.SCROLL_TO_BOTTOM, this);
        init();
        initView();
        initEvents();
        initRefreshView();
    }

    private void checkIfNeedScroll() {
        int position = getLastVisiblePosition();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ifShow", position < mAdapter.getListSize());
            EventBus.getDefault().postMessage(EventCode.SHOW_SCROLL_BOTTOM_ICON, jsonObject);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void hideInputPanel() {
        ChatSystemUtils.log("hideInputPanel ---- on Item Click");
        ChatViewManager.hideInput();
    }

    private void init() {
        mAdapter = new CSMessageListAdapter(mContext, new ArrayList<ChatMessage>());
        setAdapter(mAdapter);
    }

    private void initEvents() {
        EventBus.EventListener listener1 = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                if(channel == null)
                    return;
                refreshComplete();
                mAdapter.updateList(channel.getMsgList());
            }
        };
        EventBus.getDefault().registerListener(EventCode.UPDATE_MESSAGE_LIST, listener1);

        EventBus.EventListener listener2 = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                doPushScroll();
            }
        };
        EventBus.getDefault().registerListener(EventCode.PUSH_MESSAGES_SCROLL, listener2);

        // 列表高度变化时跳到底部
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int listViewHeight1 = getHeight();
                if (listViewHeight != listViewHeight1) {
                    setSelection(getCount() - 1);
                    listViewHeight = listViewHeight1;
                }
            }
        });
    }

    private void initRefreshView() {
        header = new CSListRefreshView(mActivity);
        // 计算headerView的宽高
        measureView();
        headerHeight = header.getMeasuredHeight();

        XinydUtils.logE("headerHeight: " + headerHeight);
        // 初始顶距
        topPadding(-headerHeight);

        // 添加至listview中
        addHeaderView(header);
        setOnScrollListener(this);
        EventBus.getDefault().registerListener(EventCode.REFRESH_COMPLETE, this);
    }

    private void initView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        setLayoutParams(params);
        setDividerHeight(0);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setScrollingCacheEnabled(false);
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    private void measureView() {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int match = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        int useheight;
        if (height > 0) {
            useheight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            useheight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(match, useheight);
    }

    private void onMove(MotionEvent ev) {
        if (!isRemark)
            return;
        int space;
        int tempY = (int) ev.getY();
        space = tempY - startY;
        int topPadding = headerHeight;

        XinydUtils.logE("startY: " + startY + ", tempY: " + tempY + ", space: " + space + ", topPadding: " + topPadding);
        switch (state) {
            case NONE:
                if (space > 0) {
                    state = PULL;
                    refreshViewByState();
                }
                break;
            case PULL:
                topPadding(topPadding);
                if (space > headerHeight
                        && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    state = RELESE;
                    refreshViewByState();
                }
                break;
            case RELESE:
                topPadding(topPadding);
                if (space <= 0) {
                    state = NONE;
                    isRemark = false;
                    refreshViewByState();
                } else if (space < headerHeight) {
                    state = PULL;
                    refreshViewByState();
                }
                break;
        }
    }

    private Handler headerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (state) {
                    case NONE:
                        topPadding(-headerHeight);
                        break;
                    case REFRESHING:
                        topPadding(headerHeight);
                        break;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", state);

                EventBus.getDefault().postMessage(EventCode.REFRESH_LISTVIEW_HEARDERVIEW, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void refreshViewByState() {
        Message msg = new Message();
        headerHandler.sendMessage(msg);
    }

    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding,
                header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    public void jumpToRef(boolean ignoreUnread, int refchatId, long originalChatId) {
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        int index = curChannel.findIndexFromId(refchatId);
        XinydUtils.logE("index:" + index + ",refChatId:" + refchatId + ",originalId:" + originalChatId);

        if (ignoreUnread == false) {
            mAdapter.setList(curChannel.getMsgList());
        }

        if (index == -1) {
            // 如果没有拉取到此条消息，滚到顶部并继续拉取消息
            smoothScrollToPosition(1);
            ChatSystemStatus.refChatId = refchatId;
            ChatSystem.pullMessagesCallUnity(curChannel.getChannelId());
        } else {
            // 如果此条消息已经拉取到，则跳到该消息的位置
            ChatSystemStatus.refChatId = -1;
            if (ignoreUnread == false) {
                setSelectionFromTop(index + 1, getHeight() / 2 - 100);
            } else {
                smoothScrollToRefPosition(index);
            }
        }
    }

    private void doPushScroll() {
        int lastVisiableView = getLastVisiblePosition();
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        int size = channel != null ? channel.getMsgList().size() : 0;
        ChatSystemUtils.log("doPushScroll " + size + " " + lastVisiableView);
        lastVisiableView += 5;
        if (lastVisiableView > size) {
            smoothScrollToPosition(size);
        } else {
            EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD,null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击聊天内容隐藏键盘
        hideInputPanel();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (this.firstVisibleItem == 0) {
            isRemark = true;
        } else {
            isRemark = false;
        }

        checkIfNeedScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                hideInputPanel();
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (state == RELESE) {
                    state = REFRESHING;
                    refreshViewByState();
                    iRefreshListener.onRefresh();
                } else if (state == PULL) {
                    state = NONE;
                    isRemark = false;
                    refreshViewByState();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void refreshComplete() {
        state = NONE;
        isRemark = false;
        refreshViewByState();
    }

    @Override
    public void registerMessage(JSONObject data) {
        XinydUtils.logE("listview scroll to bottom");
        smoothScrollBy(0, 0);
        if (data == null)
            setSelection(getCount() - 1);
        else
            setSelection(data.optInt("position", getCount() - 1));
    }

    public static interface IRefreshListener {
        public void onRefresh();
    }

    public void setIRefreshListener(IRefreshListener iRefreshListener) {
        this.iRefreshListener = iRefreshListener;
    }

    public boolean smoothScrollToRefPosition(int position) {
        final int humanPos = position + 1;
        // 只有动画能到的地方才有动画，否则直接跳过去
        boolean ret = true;
        if ((humanPos >= getFirstVisiblePosition() && humanPos <= getLastVisiblePosition())) {
            View humanView = getChildAt(humanPos - getFirstVisiblePosition());
            if (humanView.getTop() > 0) {
                ret = false;
            } else {
                smoothScrollBy((humanView.getBottom() - getBottom()) / 2, 200);
            }
        } else {
            setSelection(humanPos);
            post(new Runnable() {
                @Override
                public void run() {
                    View humanView = getChildAt(0);
                    smoothScrollBy((humanView.getBottom() - getBottom()) / 2, 200);
                }
            });
        }
        return ret;
    }

    public void updateSingleMessage(ChatMessage message) {
        mAdapter.updateItem(this, message);
    }
}
