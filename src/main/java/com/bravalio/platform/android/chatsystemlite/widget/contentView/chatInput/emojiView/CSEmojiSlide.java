/*
 * Hosts the horizontally paged emoji view in a 350-unit-tall frame and resets it whenever the
 * emoji set changes. ADD_EMOJI and CHANGE_EMOJI_GROUP share one listener that calls updateAll on
 * the slide view, which scrolls back to the first page and reloads the pages.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiSlide extends FrameLayout {

    private Context mContext;
    private CSEmojiSlideView mSlideView;
    private CSEmojiSlideTabBar mSlideTab;

    public CSEmojiSlide(Context context) {
        super(context);

        mContext = context;

        initView();
        initSlideView();
        initEvents();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(350));
        this.setLayoutParams(layoutParams);
    }

    private void initSlideView() {
        // Created with a null page-change listener, so the slide view's page reports go nowhere.
        mSlideView = new CSEmojiSlideView(mContext, null);
        this.addView(mSlideView);
    }

    private void initEvents() {
        EventBus.EventListener eventListener = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                mSlideView.updateAll();
            }
        };

        EventBus.getDefault().registerListener(EventCode.ADD_EMOJI, eventListener);

        EventBus.getDefault().registerListener(EventCode.CHANGE_EMOJI_GROUP, eventListener);
    }

    /**
     * The index is passed through unchanged; the tab bar ignores it when it equals its current
     * index.
     */
    private void syncTab(int index) {
        mSlideTab.syncIndex(index);
    }

    /**
     * The slide view animates a move to a neighbouring page and jumps directly for any other
     * distance.
     */
    private void syncView(int index) {
        mSlideView.syncIndex(index);
    }

}
