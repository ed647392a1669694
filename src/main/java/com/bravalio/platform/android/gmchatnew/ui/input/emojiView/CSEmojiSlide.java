/*
 * Holds the emoji page area and picks one of two forms by Constant.gameID. For 141 and 133 it
 * shows the CSSSEmojiSlide. Otherwise it shows a paged CSEmojiSlideView with a CSEmojiSlideTabBar,
 * the two kept in step in both directions. All three child views are built either way, filled once
 * at construction, and refreshed again whenever event 2 arrives on the default EventBus.
 * initSlideView must create the views before initEvents calls updateAll on them.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.CSSSEmojiSlide;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;

import org.json.JSONObject;

public class CSEmojiSlide extends FrameLayout {
    private Context mContext;
    
    private CSEmojiSlideView mSlideView;
    private CSEmojiSlideTabBar mSlideTab;
    private CSSSEmojiSlide mSSSlideView;
    
    public CSEmojiSlide(Context context) {
        super(context);
        
        mContext = context;
        
        initView();
        initSlideView();
        initEvents();
    }
    
    private void initEvents() {
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                mSlideView.updateAll();
                mSlideTab.updateAll();
                mSSSlideView.updateAll();
            }
        };
        // Initial fill, so the pages have data before any event arrives.
        mSlideView.updateAll();
        mSlideTab.updateAll();
        mSSSlideView.updateAll();
        // Event 2 triggers the same refresh of all three views as the initial fill above.
        EventBus.getDefault().registerListener(2, listener);
    }
    
    private void initSlideView() {
        // A page swipe moves the tab highlight and a tab tap moves the page. syncTab and syncView
        // only forward the index.
        mSlideView = new CSEmojiSlideView(mContext, new CSEmojiSlideView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int pos) {
                syncTab(pos);
            }
        });
        
        mSlideTab = new CSEmojiSlideTabBar(mContext, new CSEmojiSlideTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelect(int pos) {
                syncView(pos);
            }
        });
        mSSSlideView = new CSSSEmojiSlide(mContext);
        
        if (Constant.gameID == 141 || Constant.gameID == 133) {
            addView(mSSSlideView);
        } else {
            addView(mSlideView);
            addView(mSlideTab);
        }
    }
    
    private void syncTab(int position) {
        mSlideTab.syncIndex(position);
    }
    
    private void syncView(int position) {
        mSlideView.syncIndex(position);
    }
    
    private void initView() {
        int height = ChatSystemUtils.ui2px(610);
        
        // gameID 133 uses a shorter 352-unit area with 25-unit side margins; all others use 610
        // units at full width.
        if (Constant.gameID == 133) {
            height = ChatSystemUtils.ui2px(352);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Constant.gameID == 133) {
            lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), 0);
        }
        setLayoutParams(lp);
    }
}
