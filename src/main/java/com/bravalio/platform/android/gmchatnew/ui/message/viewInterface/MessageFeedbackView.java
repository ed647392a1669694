/*
 * Abstract base class for a feedback view shown in a chat message. It is a LinearLayout that
 * implements MessageViewInterface. getInstance chooses the concrete per-game subclass from
 * Constant.gameID, so callers depend only on this type.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageFeedbackView;

public abstract class MessageFeedbackView extends LinearLayout implements MessageViewInterface {

    public MessageFeedbackView(Context context) {
        super(context);
    }

    /**
     * Several IDs share one subclass through fall-through cases, for example 93, 97 and 169. A new
     * context-bound view is built on every call.
     */
    public static MessageFeedbackView getInstance(Context context) {
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageFeedbackView(context);
            case 172:
            case 140:
            case 127:
                return new CSMessageFeedbackView(context);
            case 170:
                return new MergeMessageFeedbackView(context);
            case 141:
                return new SSMessageFeedbackView(context);
            case 168:
            case 173:
            case 144:
                return new DinoMessageFeedbackView(context);
            case 138:
                return new HollywoodMessageFeedbackView(context);
            case 133:
                return new ELMessageFeedbackView(context);
            // An ID with no case gives null instead of an exception, so each caller must check the
            // result before adding it to a layout.
            default:
                return null;
        }
    }
}
