package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;
import android.util.TypedValue;

import com.bravalio.platform.android.chatsystemlite.widget.common.StrokeTextView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Outlined text: the in-game chat's stroke text view, sized in ui units.
 */
public class HollywoodStrokeTextView extends StrokeTextView {

    public HollywoodStrokeTextView(Context context, int fontSize, int color) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(fontSize));
        setTextColor(color);
    }
}
