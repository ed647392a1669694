/*
 * A horizontal strip with one tab per emoji group from EmojiConfig, each tab showing the group
 * icon and the selected one drawing a highlight background. The selected index lives in curIndex
 * on the outer view; the inner tab buttons read it when bound and write it when tapped.
 * setCurIndex rebinds every tab so the old highlight clears, and an ADD_EMOJI event rebinds the
 * strip so new groups get tabs.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.EmojiGroup;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;

import org.json.JSONObject;

public class CSEmojiTabLayout extends RecyclerView {
    private Context mContext;
    private CSEmojiTabAdapter tabAdapter;
    private ViewPager viewPager;
    /**
     * Shared with the inner tab classes; it is compared to each tab's index on bind to choose the
     * highlight.
     */
    int curIndex = 0;
    public CSEmojiTabLayout(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView();
        LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        tabAdapter = new CSEmojiTabAdapter();
        setAdapter(tabAdapter);

        // The tab count is read live from EmojiConfig, so a full rebind is enough to show added
        // groups.
        EventBus.getDefault().registerListener(EventCode.ADD_EMOJI, new EventBus.EventListener(){

            @Override
            public void registerMessage(JSONObject data) {
                tabAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(90)));
    }

    /**
     * The stored pager is needed by every tab tap, so it has to be attached before the strip is
     * shown.
     */
    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private class CSEmojiTabAdapter extends RecyclerView.Adapter<CSEmojiTabViewHolder>{

        @NonNull
        @Override
        public CSEmojiTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CSEmojiTabViewHolder(new CSEmojiTabButton(mContext), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull CSEmojiTabViewHolder holder, int position) {
            // The adapter position doubles as the group index and the pager page index.
            holder.tabButton.setEmojiGroup(EmojiConfig.getEmojiGroupAt(position), position);
        }

        @Override
        public int getItemCount() {
            return EmojiConfig.getGroupNum();
        }

        public void updateTabs() {
            notifyDataSetChanged();
        }
    }

    private class CSEmojiTabViewHolder extends RecyclerView.ViewHolder{
        CSEmojiTabButton tabButton;

        public CSEmojiTabViewHolder(@NonNull CSEmojiTabButton itemView, int id) {
            super(itemView);
            tabButton = itemView;
        }
    }

    private class CSEmojiTabButton extends FrameLayout implements View.OnClickListener {
        ImageView imageView;

        int mIndex;

        public CSEmojiTabButton(Context context){
            super(context);
            initView(context);
            setOnClickListener(this);
        }

        public void initView(Context context) {
            // Each tab is 164 by 90 ui units, with an 80-unit icon centered inside.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(164), ChatSystemUtils.ui2px(90));
            setLayoutParams(mParams);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams iv_params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80));
            iv_params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(iv_params);
            addView(imageView);
        }

        @Override
        public void onClick(View v) {
            // Highlight first, then jump the pager without animation; if the page changes, the
            // pager's onPageSelected calls setCurIndex again with the same index.
            setCurIndex(mIndex);
            viewPager.setCurrentItem(mIndex, false);
        }

        public void setEmojiGroup(EmojiGroup emojiGroup, int index) {
            mIndex = index;

            String emojiIcon = emojiGroup.getIcon();
            // The icon value from the group is appended to the resource base URL.
            String emojiImageUrl = ChatResources.getResURL()+ emojiIcon;
            AsyncImageLoader.getInstance().setImageBitmapAsync(imageView, emojiImageUrl);

            // A null background removes the highlight from tabs that are not selected, which
            // matters when a button is rebound for another position.
            setBackground(curIndex==mIndex?ChatSystemUtils.getLocalDrawable("projectg_chat_emoji_tab_select_bg"):null);
        }
    }

    /**
     * Rebinding all tabs, not just the new one, is what clears the previous highlight.
     */
    public void setCurIndex(int index) {
        this.curIndex = index;
        tabAdapter.updateTabs();
    }
}
