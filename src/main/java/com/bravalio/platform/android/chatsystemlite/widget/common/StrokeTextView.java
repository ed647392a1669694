/*
 * Draws outlined text by pairing this view with a hidden second TextView, bgText, that is painted
 * underneath with a stroked paint. onTextChanged, onMeasure, onLayout and setLayoutParams copy the
 * text, measure specs and bounds to bgText, so both views lay out the same string in the same box.
 * onDraw paints bgText in the stroke color first and then the normal text on top, which leaves a
 * border around the glyphs.
 */
package com.bravalio.platform.android.chatsystemlite.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.Constant;

public class StrokeTextView extends AppCompatTextView {
    private int strokeColor = Color.WHITE;
    private int strokeWidth = 2;
    private TextView bgText;

    public StrokeTextView(Context context) {
        super(context);
        bgText = new AppCompatTextView(context);

        Typeface iconfont = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
        setTypeface(iconfont, Typeface.NORMAL);
        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);

        bgText.setTypeface(iconfont, Typeface.NORMAL);
        bgText.setPadding(0, 0, 0, 0);
        bgText.setIncludeFontPadding(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // White also means "no outline": with the default color, or after
        // setStrokeColor(Color.WHITE), only the normal text is drawn.
        if (strokeColor != Color.WHITE) {
            TextPaint tp1 = bgText.getPaint();
            tp1.setStrokeWidth(strokeWidth);
            // FILL_AND_STROKE widens each glyph by the stroke width, so the background copy shows
            // as a border around the text drawn over it.
            tp1.setStyle(Paint.Style.FILL_AND_STROKE);
            bgText.setTextColor(strokeColor);
            // Size and gravity are copied on every draw, so the outline follows any later change
            // to this view.
            bgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            bgText.setGravity(getGravity());
            bgText.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        bgText.layout(left, top, right, bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = bgText.getText();
        if (text == null || !text.equals(getText())) {
            bgText.setText(getText());
            postInvalidate();
        }
        bgText.measure(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // bgText is still null when the superclass constructor sets the initial text, which calls
        // this method.
        if (bgText != null) {
            CharSequence text1 = bgText.getText();
            if (text1 == null || !text1.equals(getText())) {
                bgText.setText(getText());
                postInvalidate();
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        bgText.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }
}
