/*
 * Text label for a chat channel tab, centred in its RelativeLayout parent. It shows the tab's name
 * or, while the tab is typing, the localized "typing" message. updateTabInfo caches the latest
 * non-null tab, and setTabText picks the text from it, writing it only when it differs from what
 * is shown. fitTextSize restarts at a smaller size and shrinks it until the text fits a fixed
 * height.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.model.ChatTab;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSChannelButton extends ChatTextView {

    private Context mContext;
    RelativeLayout.LayoutParams mLp;
    private ChatTab mTab;

    public CSChannelButton(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    private void initView(){
        mLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        mLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(mLp);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(48));
        setTextColor(0xFFB7DCEC);
        // The font file is loaded from the activity's assets on every construction.
        setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"), Typeface.BOLD);
        setGravity(Gravity.CENTER);
    }

    private void fitTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(44));
        // Shrink the text by 2px per pre-draw pass until its total line height fits
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The height used is one line's font-metric span times the line count. For
                // example, 30 px lines over 3 lines give 90, which is above an 85 px limit, so the
                // size drops.
                if ((getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top) * getLineCount() > ChatSystemUtils.ui2px(85)) {
                    // getTextSize is in pixels; it is truncated to an int before the 2 px are
                    // taken off.
                    int textSize = (int) getTextSize() - 2;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw so the view lays out again at the new
                // size first; the pass that removes the listener also skips its draw.
                return false;
            }
        });
    }

    public void updateTabInfo(ChatTab tab) {
        // A null tab keeps the previous one; with no tab ever set, the call does nothing.
        if (tab!=null){
            mTab = tab;
        }
        if (mTab == null){
            return;
        }
        setTabText();
    }

    /**
     * Needs mTab to be set, which updateTabInfo ensures before calling it.
     */
    public void setTabText(){
        String curText = getText().toString();
        String desText;
        if (mTab.isTyping()){
            desText = ChatSystemUtils.getMessage("typing");
        }else {
            desText = mTab.getTabName();
        }
        if (!desText.equals(curText)){
            setText(desText);
        }
    }
}
