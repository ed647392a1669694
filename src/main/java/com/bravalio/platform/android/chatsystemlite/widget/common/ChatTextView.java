/*
 * A TextView that uses a bundled font and drops all padding so its bounds fit tightly around the
 * glyphs. Passing true to the boolean constructor makes the text bold.
 */
package com.bravalio.platform.android.chatsystemlite.widget.common;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;

public class ChatTextView extends AppCompatTextView {
    public ChatTextView(Context context) {
        this(context, false);
    }

    public ChatTextView(Context context, boolean type) {
        super(context);

        // The font comes from Constant.activity's assets rather than from the given context, and
        // it is loaded again on every construction.
        Typeface iconfont = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
        setTypeface(iconfont, type ? Typeface.BOLD : Typeface.NORMAL);

        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);
    }
}
