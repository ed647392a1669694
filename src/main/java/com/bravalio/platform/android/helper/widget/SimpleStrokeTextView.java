package com.bravalio.platform.android.helper.widget;

import android.content.Context;

import com.bravalio.platform.android.chatsystemlite.widget.common.StrokeTextView;

/**
 * Text with an outline; it is the chat's StrokeTextView.
 */
public class SimpleStrokeTextView extends StrokeTextView {
    public SimpleStrokeTextView(Context context) {
        super(context);
    }
}
