/*
 * A pager with one emoji grid page per group in EmojiConfig. On each ADD_EMOJI event it refreshes
 * its adapter, attaches it again and returns to the first page, so the pages match the reloaded
 * group list.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSEmojiViewPager extends ViewPager {
    private Context mContext;
    private EmojiViewPagerAdapter pagerAdapter;

    public CSEmojiViewPager(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView();
        initSlideView();
        initEvents();
    }



    private void initEvents() {

        EventBus.EventListener onSuccessCb = new EventBus.EventListener(){

            @Override
            public void registerMessage(JSONObject data) {
                //刷新表情页并回到第一页
                pagerAdapter.notifyDataSetChanged();
                // Re-attach the adapter so the existing pages are destroyed and rebuilt from the reloaded groups.
                setAdapter(pagerAdapter);
                // After a reload the first page is shown; the tab highlight follows through the
                // layout's page-change listener when the page changes.
                setCurrentItem(0);
            }
        };

        EventBus.getDefault().registerListener(EventCode.ADD_EMOJI, onSuccessCb);
    }

    private void initSlideView() {
        pagerAdapter = new EmojiViewPagerAdapter(mContext);
        setAdapter(pagerAdapter);
    }

    private void initView() {
        // 360 ui units, the same height as each grid page inside it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(360));
        setLayoutParams(layoutParams);
    }
}
