/*
 * Shows one page of emojis as a 7-column grid. setEmojis supplies the ids, and the inner adapter
 * binds each id to a recycled CSEmojiImageView. A tap turns the tapped id into a "[#id]" token
 * posted to MsgListViewModel.addInputText. The adapter and the click handler both index mList by
 * grid position, so the grid stays empty until setEmojis is called.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

public class CSEmojiPanel extends GridView {
    private Context mContext;

    private EmojiPanelAdapter mAdapter;
    
    /**
     * setEmojis stores the caller's list by reference; it does not copy it.
     */
    private ArrayList<Integer> mList;
    
    public CSEmojiPanel(Context context) {
        super(context);
        
        mContext = context;
    
        initView();
        
        mAdapter = new EmojiPanelAdapter();
        setAdapter(mAdapter);
    }
    
    private void initView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(750));
        setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(40), 0);
        setLayoutParams(lp);
        setNumColumns(7);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        setVerticalSpacing(ChatSystemUtils.ui2px(20));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        // A transparent selector hides the grid's default highlight on press.
        setSelector(colorDrawable);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, in the same order the adapter used to draw
                // the cells.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }
    
    public void setEmojis(ArrayList<Integer> list) {
        mList = list;
        mAdapter.notifyDataSetChanged();
    }
    
    private class EmojiPanelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be attached before any page is bound.
            return mList == null ? 0 : mList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CSEmojiImageView emojiView;
            // Reuses the recycled view when one is given. setEmojiId then skips the reload if that
            // cell already shows the same id.
            if (convertView == null) {
                emojiView = new CSEmojiImageView(mContext);
            } else {
                emojiView = (CSEmojiImageView) convertView;
            }
            emojiView.setEmojiId(mList.get(position));
            return emojiView;
        }
    }
    
    /**
     * Wraps the id in the input-text marker; for example, id 12 posts "[#12]".
     */
    private static void fireEmojiClickEvent(int id) {
        StringBuilder sb = new StringBuilder();
        sb.append("[#");
        sb.append(id);
        sb.append("]");
        MsgListViewModel.addInputText.setValue(sb.toString());
    }
}
