/*
 * Renders a feedback row under a chat message: a horizontal divider, then a "solved" option on the
 * left and an "unsolved" option on the right, with a vertical divider between them. setChatMessage
 * reads the message's showSolved state. A value of -1 hides the row, 0 shows both options
 * unselected and attaches click listeners, and 1 or 2 highlights the side already chosen. The
 * first click while the state is 0 records the choice on both the view and the message, highlights
 * that side and sends the feedback with the message id. PartLayout pairs an icon with a one-line
 * label and swaps the icon and text color when setActive is called.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageFeedbackView extends MessageFeedbackView {

    private final PartLayout leftPart;
    private final PartLayout rightPart;
    /**
     * Holds the current choice: -1 for no feedback row, 0 for not yet answered, 1 for solved, 2
     * for unsolved; the click listeners read and write this field, so it is shared state between
     * binding and clicks.
     */
    private int showSolved = -1;

    public CSMessageFeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Fixed 643x104 design units, converted by ui2px; this height holds the 20-unit top
        // margin, the 4-unit divider and the option row below it.
        LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(104));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);
        ImageView lineView = new ImageView(context);
        LayoutParams lineParams = new LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(4));
        lineParams.setMargins(0, ChatSystemUtils.ui2px(20), 0, 0);
        lineView.setLayoutParams(lineParams);
        lineView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_divider_horizontal"));
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(lineView);
        LinearLayout partLayout = new LinearLayout(context);
        // -1 is MATCH_PARENT, so the option row fills the width and the height left under the
        // divider.
        partLayout.setLayoutParams(new LayoutParams(-1, -1));
        partLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftPart = new PartLayout(context, ChatSystemUtils.getMessage("gm_solved"), "grand_gm_chat_judge_message_like_");
        partLayout.addView(leftPart);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(ChatSystemUtils.ui2px(4), ChatSystemUtils.ui2px(93)));
        imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_gm_chat_storyline_divider_vertical"));
        partLayout.addView(imageView);
        rightPart = new PartLayout(context, ChatSystemUtils.getMessage("gm_unsolved"), "grand_gm_chat_judge_message_dislike_");
        // Only the dislike icon is shifted down by 5 units; the left icon keeps zero padding.
        rightPart.imageView.setPadding(0, ChatSystemUtils.ui2px(5), 0, 0);
        partLayout.addView(rightPart);
        addView(partLayout);
    }

    @Override
    public void setChatMessage(final ChatMessage chatMessage) {
        // Made visible first so that a view hidden by an earlier call with -1 shows again when it
        // is bound to another state.
        setVisibility(View.VISIBLE);
        final long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();
        // Labels are set again on every bind rather than relying on the constructor text.
        leftPart.textView.setText(ChatSystemUtils.getMessage("gm_solved"));
        rightPart.textView.setText(ChatSystemUtils.getMessage("gm_unsolved"));
        XinydUtils.logD("showSolved:" + showSolved);
        switch (showSolved) {
            case -1:
                setVisibility(View.GONE);
                break;
            case 0:
                leftPart.setActive(false);
                rightPart.setActive(false);
                // Listeners are attached only in state 0 and capture this bind's message and
                // msgId; a later bind in state 0 replaces them.
                leftPart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This guard lets only the first click on either side count: after a left
                        // click the state is 1, so a right click finds 1 and does nothing.
                        if (CSMessageFeedbackView.this.showSolved == 0) {
                            CSMessageFeedbackView.this.showSolved = 1;
                            // Also written onto the message, so binding the same message again
                            // takes case 1 and shows the choice without listeners firing.
                            chatMessage.setShowSolved(1);
                            leftPart.setActive(true);
                            NetWorkRequestUtils.sendFeedback(msgId, 1);
                        }
                    }
                });
                rightPart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CSMessageFeedbackView.this.showSolved == 0) {
                            CSMessageFeedbackView.this.showSolved = 2;
                            chatMessage.setShowSolved(2);
                            rightPart.setActive(true);
                            NetWorkRequestUtils.sendFeedback(msgId, 2);
                        }
                    }
                });
                break;
            case 1:
                leftPart.setActive(true);
                rightPart.setActive(false);
                break;
            case 2:
                leftPart.setActive(false);
                rightPart.setActive(true);
                break;
            // Any other value leaves the row visible with the icons and colors from the previous
            // bind.
            default:
        }
    }

    class PartLayout extends LinearLayout {
        public ImageView imageView;
        TextView textView;
        private final String imagePrefix;

        public PartLayout(Context context, String s, String imagePrefix) {
            super(context);
            this.imagePrefix = imagePrefix;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // Zero width with weight 1 makes both parts share the row width equally on either side
            // of the divider.
            setLayoutParams(new LayoutParams(0, -1, 1));
            textView = new TextView(context);
            textView.setText(s);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
            // Auto-sizing shrinks the label from 36 down to 20 units, in 1px steps, when it does
            // not fit the single allowed line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(36),
                    1, TypedValue.COMPLEX_UNIT_PX);
            textView.setMaxLines(1);
            LayoutParams textParams = new LayoutParams(-2, -2);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(textParams);
            imageView = new ImageView(context);
            LayoutParams imageParams = new LayoutParams(ChatSystemUtils.ui2px(50), -2);
            imageParams.setMargins(0, 0, ChatSystemUtils.ui2px(25), 0);
            imageParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(imageParams);
            imageView.setPadding(0, 0, 0, 0);
            textView.setPadding(0, 0, 0, 0);
            addView(imageView);
            addView(textView);
        }

        public void setActive(boolean active) {
            // The drawable name is the prefix plus "true" or "false", for example
            // "grand_gm_chat_judge_message_like_true" for an active left part.
            imageView.setImageDrawable(ChatSystemUtils.getLocalDrawable(imagePrefix + (active ? "true" : "false")));
            textView.setTextColor(active ? 0xFFFCE579 : 0xFFA3A3A3);
        }
    }
}
