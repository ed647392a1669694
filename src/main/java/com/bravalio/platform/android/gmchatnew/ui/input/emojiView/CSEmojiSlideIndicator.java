/*
 * A RecyclerView item decoration that draws a title and a vertical divider over the first emoji
 * page and adds no spacing. Both are placed from the first visible child's edges, so they scroll
 * with page 0 and are drawn only while that page is the first child. When Constant.language is
 * "ar_SA", the title is right-aligned and the divider sits farther right.
 */
package com.bravalio.platform.android.gmchatnew.ui.input.emojiView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSEmojiSlideIndicator extends RecyclerView.ItemDecoration {
    private Context mContext;
    private Activity mActivity;
    private final Paint mPaint = new Paint();

    public CSEmojiSlideIndicator(Context context) {
        mContext = context;
        mActivity = (Activity) context;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ChatSystemUtils.ui2px(30));
    }

    /**
     * The divider sits at left plus 460 ui units, or 615 for "ar_SA", and runs from 105 to about
     * 515 ui units down. A 4-pixel grey stroke, offset by one pixel, is drawn first and then a
     * 2-pixel dark stroke on top. The stroke widths are raw pixels, not ui2px units.
     */
    private void drawLine(Canvas c, int left) {
        int right = left;
        if (Constant.language.equals("ar_SA")) {
            right += ChatSystemUtils.ui2px(615);
        } else {
            right += ChatSystemUtils.ui2px(460);
        }
        int top = ChatSystemUtils.ui2px(115 - 10);
        int bottom = top + ChatSystemUtils.ui2px(410);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xff545454);
        mPaint.setStrokeWidth(4);
        c.drawLine(right + 1, top - 1, right + 1, bottom + 1, mPaint);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xff101010);
        c.drawLine(right, top, right, bottom, mPaint);
    }

    private void drawTitle(Canvas c, int left, int right) {
        int textStart = 0;
        if (Constant.language.equals("ar_SA")) {
            // The right alignment set here stays on the shared Paint. Other languages never set an
            // alignment, so they keep the default left alignment.
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textStart = right;
            textStart -= ChatSystemUtils.ui2px(35);
        } else {
            textStart = left;
            textStart += ChatSystemUtils.ui2px(35);
        }
        // The title baseline is 45 ui units from the top, and the text is inset 35 units from the
        // page edge.
        int baseline = ChatSystemUtils.ui2px(35 + 10);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffa3a3a3);
        String title = ChatSystemUtils.getMessage("default_emojis");
        c.drawText(title, textStart, baseline, mPaint);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Only the first child is checked, so once page 0 scrolls off nothing is drawn.
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == 0) {
            final int left = parent.getChildAt(0).getLeft();
            final int right = parent.getChildAt(0).getRight();
            drawTitle(c, left, right);
            drawLine(c, left);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // The superclass leaves outRect at zero, so the pages get no extra offsets.
        super.getItemOffsets(outRect, view, parent, state);
    }


}
