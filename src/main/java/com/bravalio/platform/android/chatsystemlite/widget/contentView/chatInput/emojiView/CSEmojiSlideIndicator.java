/*
 * Draws an overlay on the emoji pager while its first page is the leftmost laid-out child: a gray
 * title string at the top left and a two-tone vertical divider. Both drawings are placed from the
 * first child's left edge, so they slide away with that page as it scrolls. One Paint is shared by
 * both drawings, and each sets the width and color it uses before drawing.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSEmojiSlideIndicator extends RecyclerView.ItemDecoration {

    private Context mContext;
    private Activity mActivity;
    private final Paint mPaint = new Paint();

    public CSEmojiSlideIndicator(Context context) {
        mContext = context;
        // The context is cast, so it must be an Activity or a ClassCastException is thrown.
        mActivity = (Activity) context;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ChatSystemUtils.ui2px(30));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Child 0 is the leftmost laid-out child; its adapter position is 0 only while the first
        // page is at least partly on screen.
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == 0) {
            View firstChildView = parent.getChildAt(0);
            drawTitle(c, firstChildView.getLeft());
            drawLine(c, firstChildView.getLeft());
        }
    }

    private void drawTitle(Canvas c, int startX) {
        // The title starts 35 units right of the page's left edge with its baseline 45 units down.
        int x = startX + ChatSystemUtils.ui2px(35);
        int y = ChatSystemUtils.ui2px(45);

        mPaint.setStrokeWidth((float) 1.0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFA3A3A3);
        c.drawText(ChatSystemUtils.getMessage("default_emojis"), x, y, mPaint);
    }

    private void drawLine(Canvas c, int startX) {
        int startY = ChatSystemUtils.ui2px(105);
        // In design units the divider runs from 105 down to 515, placed 460 right of the page's
        // left edge.
        int x = startX + ChatSystemUtils.ui2px(460);
        int length = ChatSystemUtils.ui2px(410);

        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(0xFF545454);
        mPaint.setStrokeWidth((float) 4.0);
        // The 4-wide dark-gray stroke is centred one pixel right of the inner line and reaches one
        // pixel past each end; the 2-wide near-black stroke drawn over it leaves the lighter edge
        // showing on the right side and at the rounded ends.
        c.drawLine(x+1, startY - 1, x+1, startY + length + 1, mPaint);

        mPaint.setStrokeWidth((float) 2.0);
        mPaint.setColor(0xFF101010);
        c.drawLine(x, startY, x, startY + length, mPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
