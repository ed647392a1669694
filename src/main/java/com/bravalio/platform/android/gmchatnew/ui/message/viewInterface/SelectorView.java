/*
 * Abstract base class for the content of the chat message selector popup. getInstance picks the
 * per-game subclass from Constant.gameID, and ChatContentSelector.init stores that instance as the
 * popup's content. Subclasses implement setSelectorData, which fills the view for one message and
 * reports whether the popup should open.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.viewInterface;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.ELSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSSelectorView;

public abstract class SelectorView extends LinearLayout {

    public SelectorView(Context context) {
        super(context);
    }

    /**
     * Takes an Activity instead of a plain Context. The same ID groups as the message view
     * factories decide the subclass. Any other ID returns null, and ChatContentSelector keeps that
     * null as its selector.
     */
    public static SelectorView getInstance(Activity activity) {
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                return new MafiaSelectorView(activity);
            case 172:
            case 127:
            case 140:
                return new CSSelectorView(activity);
            case 170:
                return new MergeSelectorView(activity);
            case 141:
                return new SSSelectorView(activity);
            case 168:
            case 173:
            case 144:
                return new DinoSelectorView(activity);
            case 138:
                return new HollywoodSelectorView(activity);
            case 133:
                return new ELSelectorView(activity);
            default:
                return null;
        }
    }

    /**
     * ChatContentSelector passes true when the popup will be placed above the message view and
     * false when below. If the method returns false, the popup is not shown for that message.
     */
    public abstract boolean setSelectorData(boolean isShowDown, ChatMessage chatMessage);
}
