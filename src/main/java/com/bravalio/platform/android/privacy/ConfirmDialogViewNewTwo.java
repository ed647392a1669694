/*
 * Fills the inherited dialog from a SingleLayerPrivacyInfo: the title, the accept button text, and
 * a content text whose match_replace entries become links on one SpannableString.
 */
package com.bravalio.platform.android.privacy;

import android.app.Activity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;

/**
 * The single-layer privacy dialog: ConfirmDialogViewNew filled from SingleLayerPrivacyInfo, with
 * each link of the content opening its URL.
 */
public class ConfirmDialogViewNewTwo extends ConfirmDialogViewNew {

    public ConfirmDialogViewNewTwo(Activity activity) {
        super(activity);
    }

    public void setSingleLayerPrivacyInfo(SingleLayerPrivacyInfo info) {
        setTitle(info.title);
        acceptBtn.setText(info.accept_button_txt);
        SpannableString spannableString = new SpannableString(info.content);
        // Every entry marks the same SpannableString, so all links end up in the one text set
        // below. An empty list leaves the content as plain text.
        for (MatchReplace matchReplace : info.match_replace) {
            PrivacyPolicyDialog.configTextUrl(matchReplace, info.content, spannableString);
        }
        // Without LinkMovementMethod the link spans would still show, but tapping them would not
        // open their URLs.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
    }
}
