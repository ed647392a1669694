/*
 * Shows one page of emojis as a nine-column grid and turns a tap into text for the chat input.
 * setEmojis supplies the list of emoji ids that the inner adapter reads for its count, items and
 * cell views; until it is called the grid is empty. A tap posts the emoji's bracketed token on the
 * event bus under ADD_INPUT_TEXT and then reports the id through
 * ChatSystem.updateDefaultEmojiCallUnity.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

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

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CSEmojiPanel extends GridView {

    private Context mContext;
    private EmojiPanelAdapter mAdapter;
    private ArrayList<Integer> mList;

    public CSEmojiPanel(Context context) {
        super(context);

        mContext = context;

        initView();
        mAdapter = new EmojiPanelAdapter();
        this.setAdapter(mAdapter);
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(320));
        this.setPadding(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(10));
        this.setLayoutParams(layoutParams);
        // Nine columns per row, 50 units apart horizontally and with no vertical gap, inside
        // 40-unit side padding.
        this.setNumColumns(9);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setHorizontalSpacing(ChatSystemUtils.ui2px(50));
        this.setVerticalSpacing(ChatSystemUtils.ui2px(0));

        // A transparent selector hides the default pressed and focus highlight behind tapped
        // emojis.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        this.setSelector(colorDrawable);

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly, so the list must not change without
                // notifyDataSetChanged between binding and tapping.
                fireEmojiClickEvent(mList.get(position));
            }
        });
    }

    public void setEmojis(ArrayList<Integer> list) {
        // The list is kept by reference; notifyDataSetChanged makes the grid re-read its count and
        // cells from it.
        mList = list;

        mAdapter.notifyDataSetChanged();
    }

    private static void fireEmojiClickEvent(int emojiId) {
        try {
            JSONObject data = new JSONObject();
            // For emoji id 12 the inserted text is [#12]; if put throws, neither the post nor the
            // id report runs and the exception is only printed.
            data.put("text", "[#" + emojiId + "]");

            // The text is posted before the id is reported, so input listeners see the token
            // first.
            EventBus.getDefault().postMessage(EventCode.ADD_INPUT_TEXT, data);

            ChatSystem.updateDefaultEmojiCallUnity(emojiId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mList from the enclosing panel; getCount treats a null list as zero items, so the grid
     * can be attached before setEmojis is called.
     */
    private class EmojiPanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CSEmojiImageView emojiImageView;
            if (convertView == null) {
                // New cells are built with a second argument of 1; recycled cells keep their view
                // and only get a new emoji id.
                emojiImageView = new CSEmojiImageView(mContext, 1);
            } else {
                emojiImageView = (CSEmojiImageView) convertView;
            }

            emojiImageView.setEmojiId(mList.get(position));
            return emojiImageView;
        }
    }
}
