/*
 * Supplies pages for the emoji pager: the page count is the number of emoji groups, and each page
 * is a fresh grid view for the group at that position. Each page is its own key object, so
 * instantiateItem adds the view and returns it, and destroyItem removes it.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;
import com.bravalio.platform.android.utils.XinydUtils;

public class EmojiViewPagerAdapter extends PagerAdapter {
    private Context mContext;

    public EmojiViewPagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page view itself, so it can be removed from the container
        // directly.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Read live from EmojiConfig, so the count follows group changes once the adapter is
        // refreshed.
        return EmojiConfig.getGroupNum();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        XinydUtils.logD("instantiateItem position: " + position);
        // A new grid is built each time a page is created; no page views are reused.
        CSEmojiListView csEmojiListView = new CSEmojiListView(mContext, EmojiConfig.getEmojiGroupAt(position));
        container.addView(csEmojiListView);
        return csEmojiListView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches the key object returned by instantiateItem.
        return view == object;
    }

}
