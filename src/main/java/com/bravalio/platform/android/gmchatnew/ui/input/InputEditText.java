/*
 * Builds the input bar's text field: a white, rounded box that takes the row's spare width and
 * grows from 85 units to at most eight lines. A single TextWatcher passes each finished edit, as a
 * String, to whichever AfterTextChangedListener is set.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Text field of the input bar. It grows with its text and reports every change.
 */
public class InputEditText extends EditText {

    public interface AfterTextChangedListener {
        void afterTextChanged(String text);
    }

    /**
     * Holds a single listener: a later set replaces the earlier one, and edits made before any set
     * are not reported.
     */
    private AfterTextChangedListener afterTextChangedListener;

    public InputEditText(Context context) {
        super(context);
        // A width of 0 with weight 1 lets the field take whatever width the other children of a
        // horizontal LinearLayout leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Bottom gravity keeps the field aligned with the row's bottom while it grows upward over
        // several lines.
        lp.gravity = Gravity.BOTTOM;
        lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27));
        setLayoutParams(lp);
        setPadding(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(20));
        setMinimumHeight(ChatSystemUtils.ui2px(85));
        setMaxLines(8);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setTextColor(Color.BLACK);
        setHintTextColor(Color.GRAY);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ChatSystemUtils.ui2px(10));
        setBackground(background);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A TextWatcher also fires for text set in code, such as clearing the field after
                // a send, so the listener sees those changes too.
                if (afterTextChangedListener != null) {
                    afterTextChangedListener.afterTextChanged(s.toString());
                }
            }
        });
    }

    /**
     * Passing null stops the reports, because the watcher checks for null before each call.
     */
    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        afterTextChangedListener = listener;
    }
}
