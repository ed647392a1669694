/*
 * Abstract base class for a storyline view shown in a chat message. It is a LinearLayout that
 * implements MessageViewInterface. getInstance picks the per-game subclass from Constant.gameID,
 * using the same ID groups as the other message view factories here.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStorylineView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSMessageStorylineView;

public abstract class MessageStorylineView extends LinearLayout implements MessageViewInterface {

    public MessageStorylineView(Context context) {
        super(context);
    }

    /**
     * Each call builds a new instance. IDs listed together fall through to the same subclass, for
     * example 168, 173 and 144.
     */
    public static MessageStorylineView getInstance(Context context) {
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaMessageStorylineView(context);
            case 127:
            case 172:
            case 140:
                return new CSMessageStorylineView(context);
            case 170:
                return new MergeStorylineView(context);
            case 141:
                return new SSMessageStorylineView(context);
            case 168:
            case 173:
            case 144:
                return new DinoMessageStorylineView(context);
            case 138:
                return new HollywoodStorylineView(context);
            case 133:
                return new ELMessageStorylineView(context);
            // Returns null for any ID not listed, so callers must handle a missing storyline view.
            default:
                return null;
        }
    }
}
