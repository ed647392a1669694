/*
 * A vertical stack of a group tab bar above a swipeable pager of emoji grids, kept in sync in both
 * directions. Swiping a page moves the tab highlight through onPageSelected, and tapping a tab
 * moves the pager through the ViewPager reference given to the tab bar. The layout starts hidden
 * and is shown or hidden by CHANGE_EMOJI_VIEW events or by its parent panel.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiLayout extends LinearLayout {

    /**
     * Computed once when the class loads, using the same 442 ui units as the enclosing chat
     * panel's height.
     */
    public static final int DEFAULT_HEIGHT = ChatSystemUtils.ui2px(442);
    private Context mContext;
    private CSEmojiViewPager csEmojiViewPager;
    private CSEmojiTabLayout tabBar;
    public CSEmojiLayout(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView();
        initChildView();
        initEvent();
    }

    private void initChildView() {
        tabBar = new CSEmojiTabLayout(mContext);
        csEmojiViewPager = new CSEmojiViewPager(mContext);
        // Only onPageSelected is used; it keeps the highlighted tab equal to the visible page
        // after a swipe.
        csEmojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setCurIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Gives the tab bar the pager it will drive when a tab is tapped; this must happen before
        // any tab can be clicked.
        tabBar.attachViewPager(csEmojiViewPager);
        // Add order decides the vertical order: tabs on top, pages below.
        addView(tabBar);
        addView(csEmojiViewPager);
    }

    private void initEvent() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_VIEW, new EventBus.EventListener(){

            @Override
            public void registerMessage(JSONObject data) {
                // A payload without "ifShow" reads as false, so it hides the layout.
                boolean isShow = data.optBoolean("ifShow", false);
                if (isShow){
                    show();
                }
                else {
                    hide();
                }
            }
        });

    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DEFAULT_HEIGHT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Leaves 25 ui units of margin on both sides, so the picker is inset from the panel edges.
        layoutParams.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), 0);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        setPadding(ChatSystemUtils.ui2px(0), 0, ChatSystemUtils.ui2px(0), 0);
        setVisibility(GONE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void show(){
        this.setVisibility(VISIBLE);
    }
}
