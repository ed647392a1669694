/*
 * Shows a horizontal strip of group tabs, one for each emoji group in EmojiConfig. Each tab shows
 * the group icon, loaded asynchronously from the resource URL. Tapping a tab calls setCurIndex,
 * which highlights that tab and switches EmojiConfig's current group; syncIndex only moves the
 * highlight, for group changes made elsewhere. Sizes, backgrounds and highlight style branch on
 * Constant.gameID, both for the strip and for every button. Each highlight change rebinds all
 * tabs, because the previous index is not kept.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.EmojiGroup;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;

public class CSEmojiTabLayout extends RecyclerView {
    private CSEmojiTabAdapter tabAdapter;
    private Context mContext;
    /**
     * Package-private so the inner buttons read it while binding; it starts at 0, so the first tab
     * is highlighted before any call.
     */
    int curIndex = 0;
    /**
     * Color ints default to 0, which is fully transparent, so for a gameID outside these cases the
     * default binding path shows no visible highlight.
     */
    int tabBtnActiveColor;

    public CSEmojiTabLayout(Context context) {
        super(context);
        mContext = context;
        switch (Constant.gameID) {
            case 97:
            case 93:
                tabBtnActiveColor = Color.rgb(69, 69, 65);
                break;
            case 140:
            case 172:
            case 127:
                tabBtnActiveColor = Color.rgb(0, 0, 0);
                break;
            case 141:
                tabBtnActiveColor = Color.rgb(134, 123, 105);
                break;
            case 169:
                tabBtnActiveColor = Color.rgb(69, 69, 65);
                break;
            case 133:
                tabBtnActiveColor = Color.rgb(255, 0, 0);
                break;
        }
        // Layout params and background are set before the layout manager and adapter are attached.
        initView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        // Reversed for ar_SA so the tabs read right to left, like the slide view and dot bar.
        if (Constant.language.equals("ar_SA") == true) {
            linearLayoutManager.setReverseLayout(true);
        }
        this.setLayoutManager(linearLayoutManager);
        tabAdapter = new CSEmojiTabAdapter();
        this.setAdapter(tabAdapter);
    }

    private void initView() {
        RelativeLayout.LayoutParams params;
        // Every branch anchors the strip to the parent's left and bottom with RelativeLayout
        // params, so the parent must be a RelativeLayout. Game 133 gets a transparent 90-unit
        // strip with 25-unit side margins; all others get a 135-unit strip with a solid colour.
        switch (Constant.gameID) {
            case 97:
            case 93:
            case 169:
                this.setBackgroundColor(Color.rgb(0, 0, 0));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.setLayoutParams(params);
                break;
            case 141:
                this.setBackgroundColor(Color.rgb(106, 90, 74));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.setLayoutParams(params);
                break;
            case 133:
                this.setBackgroundColor(Color.TRANSPARENT);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(90));
                params.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.setLayoutParams(params);
                break;
            default:
                this.setBackgroundColor(Color.rgb(28, 28, 28));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(135));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.setLayoutParams(params);
                break;
        }
    }

    /**
     * The highlight is updated first, and then EmojiConfig switches its current group to the same
     * index.
     */
    public void setCurIndex(int newIndex) {
        syncIndex(newIndex);
        EmojiConfig.changeCurGroupAt(newIndex);
    }

    public void syncIndex(int newIndex) {
        curIndex = newIndex;
        // A full rebind is needed because both the old and new tab must be restyled and the old
        // index has already been overwritten.
        tabAdapter.updateTabs();
    }

    private class CSEmojiTabViewHolder extends RecyclerView.ViewHolder {
        CSEmojiTabButton tabButton;

        public CSEmojiTabViewHolder(CSEmojiTabButton itemView) {
            super(itemView);
            tabButton = itemView;
        }
    }

    /**
     * Each button handles its own clicks. mIndex is rewritten on every bind, so a recycled button
     * reports the position it was last bound to.
     */
    private class CSEmojiTabButton extends AppCompatImageButton implements OnClickListener {
        int mIndex;

        public CSEmojiTabButton(Context context) {
            super(context);
            initView(context);
            this.setOnClickListener(this);
        }

        public void initView(Context context) {
            switch (Constant.gameID) {
                case 133:
                    // Game 133 uses a fixed 90-unit height to match its strip; the default fills
                    // the strip height and insets the icon by 37 units vertically.
                    this.setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(164), ChatSystemUtils.ui2px(90)));
                    this.setPadding(ChatSystemUtils.ui2px(42), ChatSystemUtils.ui2px(5), ChatSystemUtils.ui2px(42), ChatSystemUtils.ui2px(5));
                    this.setScaleType(ScaleType.FIT_XY);
                    break;

                default:
                    this.setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(160), ViewGroup.LayoutParams.MATCH_PARENT));
                    this.setPadding(ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(37), ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(37));
                    this.setScaleType(ScaleType.FIT_XY);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            CSEmojiTabLayout.this.setCurIndex(mIndex);
        }

        /**
         * The index is stored before any styling so a click always reports the bound slot. The
         * icon URL is the resource base URL followed by the group's icon name.
         */
        public void setEmojiGroup(EmojiGroup emojiGroup, int index) {
            mIndex = index;
            String icon = emojiGroup.getIcon();
            String resURL = ChatResources.getResURL() + icon;
            switch (Constant.gameID) {
                case 133:
                    AsyncImageLoader.getInstance().setImageBitmapAsync(this, resURL);
                    if (CSEmojiTabLayout.this.curIndex == index) {
                        // The highlight comes from a local background drawable, and unselected
                        // tabs reset it to null so a recycled view drops an old highlight.
                        this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_emoji_tab_select_bg"));
                    } else {
                        this.setBackground(null);
                    }
                    break;

                default:
                    AsyncImageLoader.getInstance().setImageBitmapAsync(this, resURL);
                    int currentColor;
                    // The solid active colour marks the selected tab, and others are set to
                    // transparent explicitly so a recycled view does not keep a stale highlight.
                    if (CSEmojiTabLayout.this.curIndex == index) {
                        currentColor = CSEmojiTabLayout.this.tabBtnActiveColor;
                    } else {
                        currentColor = Color.TRANSPARENT;
                    }
                    this.setBackgroundColor(currentColor);
                    break;
            }
        }
    }

    private class CSEmojiTabAdapter extends RecyclerView.Adapter<CSEmojiTabViewHolder> {
        public CSEmojiTabAdapter() {
        }

        @Override
        public CSEmojiTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CSEmojiTabButton button = new CSEmojiTabButton(mContext);
            CSEmojiTabViewHolder holder = new CSEmojiTabViewHolder(button);
            return holder;
        }

        @Override
        public void onBindViewHolder(CSEmojiTabViewHolder holder, int position) {
            // setEmojiGroup calls getIcon right away, so every position below getGroupNum must map
            // to a non-null group.
            EmojiGroup emojiGroup = EmojiConfig.getEmojiGroupAt(position);
            holder.tabButton.setEmojiGroup(emojiGroup, position);
        }

        @Override
        public int getItemCount() {
            // The count is read live, so after the group list changes updateTabs (via syncIndex)
            // must run for the strip to show it.
            return EmojiConfig.getGroupNum();
        }

        public void updateTabs() {
            this.notifyDataSetChanged();
        }
    }
}
