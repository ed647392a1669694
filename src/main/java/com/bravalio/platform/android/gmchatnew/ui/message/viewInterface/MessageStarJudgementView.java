/*
 * Abstract base class for a view in a chat message that collects a star rating. It is a
 * LinearLayout that implements MessageViewInterface. getInstance maps Constant.gameID to the
 * per-game subclass, following the same ID grouping as the other factories in this package.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageStarJudgementView;

public abstract class MessageStarJudgementView extends LinearLayout implements MessageViewInterface {

    public MessageStarJudgementView(Context context) {
        super(context);
    }

    /**
     * Each call builds a new view with the given context. The ID groups here match those of
     * MessageFeedbackView, so a game gets matching feedback and rating subclasses. Case order
     * inside a group does not matter.
     */
    public static MessageStarJudgementView getInstance(Context context) {
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageStarJudgementView(context);
            case 172:
            case 127:
            case 140:
                return new CSMessageStarJudgementView(context);
            case 170:
                return new MergeMessageStarJudgementView(context);
            case 141:
                return new SSMessageStarJudgementView(context);
            case 168:
            case 173:
            case 144:
                return new DinoMessageStarJudgementView(context);
            case 138:
                return new HollywoodMessageStarJudgementView(context);
            case 133:
                return new ELMessageStarJudgementView(context);
            // Unlisted IDs return null, so the caller decides what happens when a game has no
            // star-rating view.
            default:
                return null;
        }
    }
}
