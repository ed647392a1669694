/*
 * Shows the shared message list from MsgListViewModel in a RecyclerView, with adapter position 0
 * reserved for a pull-to-refresh header, so list index i is shown at adapter position i + 1. The
 * constructor subscribes to the view model's change events (single insert, head insert, tail
 * insert, full refresh, single change, move) and shifts each list index by one before notifying
 * the RecyclerView. onCreateViewHolder wraps the view last passed to setHeaderView for the header,
 * and builds a NormalMessageView for the message's type for every other row. The updateItem
 * methods scan a range of list indexes and refresh only the first matching message.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.MsgRecyclerView;
import com.bravalio.platform.android.gmchatnew.utils.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Holds the same list object as MsgListViewModel.msgList, so changes made there are seen here
     * directly; the observers below only tell the RecyclerView which rows moved or changed.
     */
    private ArrayList<ChatMessage> mMsgList;

    private RefreshHeaderView refreshHeaderView;

    private static final int TYPE_REFRESH_HEADER = 100;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
        initListener();
        mMsgList = MsgListViewModel.msgList;
    }

    private void initListener() {
        // 插入单条消息
        MsgListViewModel.insertItemIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // The header takes position 0, so list index 3 becomes adapter position 4.
                Integer adapterPosition = position + 1;
                notifyItemInserted(adapterPosition);
            }
        });

        // 在头部插入消息
        MsgListViewModel.insertHeadIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer itemCount) {
                // Messages added at the head of the list land right after the header, so the range
                // starts at adapter position 1.
                notifyItemRangeInserted(1, itemCount);
            }
        });

        // 刷新全部消息
        MsgListViewModel.updateAllMsg.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                notifyDataSetChanged();
            }
        });

        // 插入尾部消息
        MsgListViewModel.insertTailIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer itemCount) {
                // The list already holds the new tail items, so the first one is at list index
                // size - itemCount, plus one for the header. For example, size 10 and itemCount 3
                // give list indexes 7 to 9, so the range starts at adapter position 8.
                int position = mMsgList.size() - itemCount + 1;
                XinydUtils.logD("notifyItemRangeInserted posistionStart: " + position + ", itemCount:" + itemCount);
                notifyItemRangeInserted(position, itemCount);
            }
        });

        // 单条消息更新
        MsgListViewModel.changedItemIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                Integer adapterPosition = position + 1;
                notifyItemChanged(adapterPosition);
            }
        });

        // 消息位置移动
        MsgListViewModel.moveMsg.observe(new Observer<int[]>() {
            @Override
            public void onChanged(int[] value) {
                // value carries the from and to list indexes, both shifted past the header.
                int fromPosition = value[0] + 1;
                int toPosition = value[1] + 1;
                XinydUtils.logD("notifyItemMoved, fromPosition: " + fromPosition + ", toPosition: " + toPosition);
                notifyItemMoved(fromPosition, toPosition);
                // The moved row is rebound because its previous neighbour has changed, and
                // onBindViewHolder passes that neighbour's send time to the row.
                notifyItemChanged(toPosition);

            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no header either; otherwise there is one extra slot, so 5 messages
        // give 6 items.
        if (mMsgList.size() == 0) return 0;
        return mMsgList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_REFRESH_HEADER;
        } else {
            ChatMessage message = mMsgList.get(position - 1);
            // A null entry reports -1, and onCreateViewHolder then builds a NormalMessageView for
            // type -1.
            if (message == null) return -1;
            // The message type's int value is used as the view type, so holders are only reused
            // between messages of the same type.
            return message.getMsgType().getIntValue(); // 消息类型
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The header has no data to bind.
        if (position == 0) {
            return;
        }

        ChatMessage message = mMsgList.get(position - 1);

        // time is the send time of the previous message, or 0 for the first one. Position 1 is
        // list index 0 and gets 0; position 3 is list index 2 and gets the time of list index 1.
        long time = 0;
        if (position - 1 >= 1) {
            time = mMsgList.get(position - 1 - 1).getSendTime();
        }

        // Only message holders are bound; the header holder is skipped.
        if (holder instanceof MsgRecyclerView.NormalMessageHolder) {
            ((MsgRecyclerView.NormalMessageHolder) holder).setMessage(message, time);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return new MsgRecyclerView.HeaderViewHolder(refreshHeaderView);
        }
        NormalMessageView view = new NormalMessageView(mContext, viewType);
        return new MsgRecyclerView.NormalMessageHolder(view);
    }

    public void setHeaderView(RefreshHeaderView v){
        this.refreshHeaderView = v;
    }

    /**
     * Scans list indexes from position to toPosition inclusive, skipping negative indexes and
     * stopping at the end of the list. It refreshes the first message whose id equals msgId; if
     * nothing matches, nothing is notified.
     */
    public void updateItem(int msgId, int position, int toPosition) {
        int p = position;
        int e = toPosition;
        while (p <= e) {
            if (p >= 0) {
                if (p >= mMsgList.size()) break;
                if (mMsgList.get(p).getMsgId() == msgId) {
                    notifyItemChanged(p + 1);
                    break;
                }
            }
            p++;
        }
    }

    /**
     * Starts the scan one index below position and matches by object identity (==), not equals.
     */
    public void updateItem(ChatMessage chatMessage, int position, int toPosition) {
        int p = position - 1;
        int e = toPosition;
        while (p <= e) {
            if (p >= 0 && p < mMsgList.size() && mMsgList.get(p) != null && mMsgList.get(p) == chatMessage) {
                notifyItemChanged(p + 1);
                break;
            }

            p++;
        }
    }

    public void updateItemWithKey(String key, int position, int toPosition) {
        int p = position;
        int e = toPosition;
        while (p <= e) {
            // Entries whose key is null are skipped; only the first entry whose key equals the
            // given key is refreshed.
            if (p >= 0 && p < mMsgList.size() && mMsgList.get(p).getKey() != null && mMsgList.get(p).getKey().equals(key)) {
                notifyItemChanged(p + 1);
                break;
            }
            p++;
        }
    }

}
