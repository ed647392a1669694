/*
 * Shows one emoji image in a 100×100 ui-unit cell with 14 units of padding on every side. The
 * bitmap loads asynchronously from a URL, which is either passed in directly or looked up from an
 * emoji id through EmojiConfig.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;

public class CSEmojiImageView extends ImageView {
    private int mId;
    
    public CSEmojiImageView(Context context) {
        super(context);
    
        initView();
    }

    public CSEmojiImageView(Context context, String url) {
        super(context);
        setBitmapFromUrl(CSEmojiImageView.this, url);
        initView();
    }
    
    private void initView() {
        AbsListView.LayoutParams imgParam = new AbsListView.LayoutParams(
                ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(100));
        int margin = ChatSystemUtils.ui2px(14);
        setPadding(margin, margin, margin, margin);
        setLayoutParams(imgParam);
    }
    
    private static void setBitmapFromId(ImageView view, int id) {
        String url = EmojiConfig.getEmojiUrl(id);
        setBitmapFromUrl(view, url);
    }
    
    /**
     * A null URL leaves the current drawable as it is. Otherwise the shared AsyncImageLoader fills
     * the view once the image arrives.
     */
    private static void setBitmapFromUrl(ImageView view, String url) {
        if (url == null) {
            return;
        }
        AsyncImageLoader.getInstance().setImageBitmapAsync(view, url);
    }
 
    /**
     * Skips reloading when the id matches the last one set, which spares recycled grid cells a
     * reload. Because mId starts at 0, a first call with id 0 loads nothing.
     */
    public void setEmojiId(int id) {
        if (mId == id) {
            return;
        }
        mId = id;
        setBitmapFromId(this, id);
    }
}
