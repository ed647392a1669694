/*
 * Builds one tappable row per FAQ entry passed to setQARepositoryList, each holding the question
 * with the keyword coloured by markKeyword and an arrow image, and shows the panel only while it
 * holds rows. Every call starts with clearData, so rows from an earlier search never remain, and a
 * null or empty result leaves the panel hidden. A row tap goes out only through the
 * MsgListViewModel values sendQa and setInputText; this view sends nothing itself.
 */
package com.bravalio.platform.android.gmchatnew.ui.qaassociate;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * FAQ questions matching what the player is typing, shown over the bottom of the message list
 * just above the input bar, the keyword marked. A tap asks that question and empties the input.
 */
public class SearchResultListView extends LinearLayout {

    /**
     * Colour of the matched keyword span, written as ARGB with a full alpha byte.
     */
    private static final int KEYWORD_COLOR = 0xFFE0851B;

    public SearchResultListView(Context context) {
        super(context);
        setId(11);
        setOrientation(VERTICAL);
        // The params assume a ConstraintLayout parent: the panel spans the parent's width and its
        // bottom is tied to the top of the sibling with id 12, so with WRAP_CONTENT height it
        // grows upward as rows are added.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomToTop = 12;
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);
        setBackgroundColor(Color.WHITE);
        // Stays hidden until setQARepositoryList has rows to show.
        setVisibility(GONE);
    }

    public void setQARepositoryList(String keyword, ArrayList<QARepository> list) {
        clearData();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (final QARepository qa : list) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Every row gets the same horizontal (30) and vertical (20) padding through
            // ChatSystemUtils.ui2px, and rows stack in this vertical panel.
            row.setPadding(ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20));
            TextView question = new TextView(getContext());
            // Width 0 with weight 1 gives the question all the width the fixed-size arrow leaves,
            // so a long question wraps instead of pushing the arrow off the row.
            question.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            question.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
            question.setTextColor(Color.BLACK);
            question.setText(markKeyword(qa.getQuestion(), keyword));
            row.addView(question);
            ImageView arrow = new ImageView(getContext());
            arrow.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(31), ChatSystemUtils.ui2px(52)));
            arrow.setImageDrawable(ChatSystemUtils.getLocalDrawable("el_gm_chat_search_result_arrow"));
            row.addView(arrow);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // qa is captured per row, so each tap posts the entry of the row that was
                    // tapped.
                    MsgListViewModel.sendQa.setValue(qa);
                    MsgListViewModel.setInputText.setValue("");
                }
            });
            addView(row);
        }
        setVisibility(VISIBLE);
        // Raises the panel above its siblings so it draws over the message list rather than under
        // it.
        bringToFront();
    }

    private static SpannableString markKeyword(String question, String keyword) {
        SpannableString text = new SpannableString(question);
        // Both sides are lower-cased with Locale.ROOT and the keyword is trimmed. Example:
        // question "How do I Reset my password" and keyword " reset " match at index 9, so the
        // span covers 9 to 14 and colours "Reset". Only the first occurrence is marked, and no
        // match leaves the text plain.
        int start = question.toLowerCase(Locale.ROOT).indexOf(keyword.trim().toLowerCase(Locale.ROOT));
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), start, start + keyword.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Drops every row and hides the panel; setQARepositoryList calls it first, and it can also be
     * called alone to dismiss the list.
     */
    public void clearData() {
        removeAllViews();
        setVisibility(GONE);
    }
}
