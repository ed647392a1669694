/*
 * A row of MAX_STAR star glyphs, coloured by the rating stored in the bound message. A tap before
 * any rating writes the rating into the message, sends it with NetWorkRequestUtils, and recolours
 * the row. Since the stored star count is then above zero, later taps are ignored, including after
 * the row is rebound.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.message.JudgementMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;

/**
 * Row of stars under a GM's rating request. Until the player rates, a tap on a star gives that
 * many stars and sends the rating once; afterwards the row only shows it.
 */
public class CSMessageStarJudgementView extends MessageStarJudgementView {

    private static final int STAR_ON = 0xFFFCC83B;
    private static final int STAR_OFF = 0xFF8A8A8A;

    /**
     * One text star per possible rating; index i stands for rating i + 1.
     */
    private final TextView[] stars = new TextView[JudgementMessage.MAX_STAR];
    private ChatMessage message;

    public CSMessageStarJudgementView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(100));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);
        for (int i = 0; i < stars.length; i++) {
            // Captured as a 1-based count, so a tap on the third star rates 3.
            final int star = i + 1;
            stars[i] = new TextView(context);
            stars[i].setText("\u2605");
            stars[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(64));
            stars[i].setPadding(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(10), 0);
            stars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(star);
                }
            });
            addView(stars[i]);
        }
    }

    private void rate(int star) {
        // Ignored before a message is bound, or when the message already has a rating. This keeps
        // the rating to a single send.
        if (message == null || message.getJudgementMessage().getStar() > 0) {
            return;
        }
        // The model is updated before the request, so a rebind right away shows the new rating.
        message.getJudgementMessage().setStar(star);
        NetWorkRequestUtils.sendJudgement(message.getMsgId(), star);
        showStars(star);
    }

    private void showStars(int count) {
        for (int i = 0; i < stars.length; i++) {
            // Example: count 3 with five stars colours stars 1 to 3 on and 4 and 5 off. A count of
            // 0 turns all of them off.
            stars[i].setTextColor(i < count ? STAR_ON : STAR_OFF);
        }
    }

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        message = chatMessage;
        showStars(chatMessage.getJudgementMessage().getStar());
    }
}
