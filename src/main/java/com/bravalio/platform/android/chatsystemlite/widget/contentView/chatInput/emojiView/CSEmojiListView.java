/*
 * One page of the emoji pager: a vertical grid holding a single emoji group. Sticker groups use 4
 * columns and other groups 9, and the group is handed to a new adapter right after it is attached.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSEmojiListView extends RecyclerView {
    private Context mContext;
    private EmojiGroup mEmojiGroup;
    private CSEmojiListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    public CSEmojiListView(@NonNull Context context, EmojiGroup data) {
        super(context);
        this.mContext = context;
        this.mEmojiGroup = data;
        initView();
        init();
    }
    private void init() {

        // Fewer columns for stickers match their taller 200-unit cells, against 100 units for
        // other emoji.
        if (mEmojiGroup.isStickerGroup()) {
            mLayoutManager = new GridLayoutManager(mContext, 4);
        } else {
            mLayoutManager = new GridLayoutManager(mContext, 9);
        }
        mLayoutManager.setOrientation(VERTICAL);
        setLayoutManager(mLayoutManager);
        mAdapter = new CSEmojiListAdapter(mContext);
        setAdapter(mAdapter);
        // Data is set once here; the view keeps showing this group until the pager builds a new
        // page.
        mAdapter.setData(mEmojiGroup);
    }

    private void initView() {
        // Same 360-unit height as the pager that holds it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(360));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_new_chat_input_emoji_bg"));
    }
}
