/*
 * A TextView whose size is given in design units, converted by ui2px and applied as pixels. For
 * some Constant.gameID values it loads a game font from assets.
 */
package com.bravalio.platform.android.gmchatnew.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class ChatTextView extends TextView {
    public ChatTextView(Context context, int fontSize, int color) {
        // Delegates to the four-argument constructor with bold off.
        this(context, fontSize, color, false);
    }
    public ChatTextView(Context context, int fontSize, int color, boolean isBold) {
        super(context);
        setTextColor(color);
        // ui2px returns pixels, so the PX unit avoids a second sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(fontSize));
        switch (Constant.gameID) {
            case 144:
            case 168:
            case 173:
                // The font is read from assets on every construction through Constant.activity,
                // which must already be set.
                Typeface dino = Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/dino_font.ttf");

                setTypeface(dino);
                break;
            case 133:
                Typeface ever = Typeface.createFromAsset(Constant.activity.getAssets(),"fonts/everlegion_font.ttf");  
                // isBold only affects game 133; the other branches ignore it.
                setTypeface(ever, isBold ? Typeface.BOLD : Typeface.NORMAL);
                // Removing the font's extra top and bottom padding and the view padding makes the
                // text box hug the glyphs.
                setIncludeFontPadding(false);
                setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }
}
