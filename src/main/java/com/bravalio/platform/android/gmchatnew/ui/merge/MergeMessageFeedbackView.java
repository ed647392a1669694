/*
 * Shows a solved / unsolved feedback row under a chat message: a thin divider followed by two
 * side-by-side choice buttons. setChatMessage reads the message's showSolved state (-1 hidden, 0
 * not yet answered, 1 solved, 2 unsolved) and sets each button's look through
 * PartLayout.setActive. While the state is 0, tapping a button records the choice once. It updates
 * the shared showSolved field and the message, highlights the tapped button and sends the matching
 * code through NetWorkRequestUtils.sendFeedback.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodStrokeTextView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.NetWorkRequestUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class MergeMessageFeedbackView extends MessageFeedbackView {
    private final PartLayout leftPart;
    private final PartLayout rightPart;

    public MergeMessageFeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The container is 700 x 180 UI units: the 4-unit divider plus its 20 and 40 margins uses
        // 64, leaving 116 for the 105-high button row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(700),
                ChatSystemUtils.ui2px(180));

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        ImageView dividerImageView = new ImageView(context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(700),
                ChatSystemUtils.ui2px(4));
        dividerLayoutParams.setMargins(0,ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(40));
        dividerImageView.setLayoutParams(dividerLayoutParams);
        dividerImageView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_storyline_divider"));
        // FIT_XY stretches the divider drawable to fill the whole 700 x 4 box, whatever its own
        // aspect ratio.
        dividerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(dividerImageView);
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(HORIZONTAL);
        // The left part is the solved choice (code 1) and the right part the unsolved one (code
        // 2); the isLeft flag picks the colours, icons and the 20-unit gap between them.
        leftPart = new PartLayout(context, true, ChatSystemUtils.getMessage("gm_solved"));
        parentLayout.addView(leftPart);
        rightPart = new PartLayout(context, false, ChatSystemUtils.getMessage("gm_unsolved"));
        parentLayout.addView(rightPart);
        addView(parentLayout);
    }

    /**
     * Holds the bound message's state and is shared by both click listeners; -1 matches the hidden
     * case.
     */
    private int showSolved = -1;

    @Override
    public void setChatMessage(ChatMessage chatMessage) {
        // Made visible first, so a view hidden by an earlier -1 message shows again for any other
        // value; the -1 branch then hides it.
        setVisibility(VISIBLE);
        long msgId = chatMessage.getMsgId();
        showSolved = chatMessage.getShowSolved();

        XinydUtils.logD("showSolved:" + showSolved);

        if (showSolved == -1) {
            setVisibility(GONE);
        } else if (showSolved == 0) {
            leftPart.setActive(false);
            rightPart.setActive(false);

            leftPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guard makes the choice one-shot: once either listener sets the state to
                    // 1 or 2, later taps on both parts do nothing.
                    if (showSolved == 0) {
                        showSolved = 1;
                        // Written back to the message so that binding the same message again takes
                        // the showSolved == 1 branch and keeps the left part highlighted.
                        chatMessage.setShowSolved(1);
                        leftPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 1);
                    }
                }
            });

            rightPart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSolved == 0) {
                        showSolved = 2;
                        chatMessage.setShowSolved(2);
                        rightPart.setActive(true);
                        NetWorkRequestUtils.sendFeedback(msgId, 2);
                    }
                }
            });
        } else if (showSolved == 1) {
            // For a message that is already answered, the chosen part is active and the other is
            // inactive; no listeners are set in this branch.
            leftPart.setActive(true);
            rightPart.setActive(false);
        }else if (showSolved == 2) {
            leftPart.setActive(false);
            rightPart.setActive(true);
        }
    }
    /**
     * A single choice button: an icon and a stroked one-line label laid out horizontally. It shows
     * no images until setActive is called.
     */
    class PartLayout extends LinearLayout{
        private HollywoodStrokeTextView textView;
        private ImageView iconView;
        private boolean isLeft;
        public PartLayout(Context context, boolean isLeft,String text){
            super(context);
            this.isLeft = isLeft;
            setOrientation(HORIZONTAL);
            // Each part is 330 wide and the right one has a 20-unit left margin, so the row uses
            // 680 of the 700-unit width.
            LinearLayoutCompat.LayoutParams linearLayoutParams = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(330),
                    ChatSystemUtils.ui2px(105));
            linearLayoutParams.setMargins(ChatSystemUtils.ui2px(isLeft ? 0 : 20),0,0,0);
            setLayoutParams(linearLayoutParams);
            setGravity(Gravity.CENTER_VERTICAL);


            iconView = new ImageView(context);
            LayoutParams iconParams = new LayoutParams(ChatSystemUtils.ui2px(62),
                    ChatSystemUtils.ui2px(69));
            iconParams.setMargins(ChatSystemUtils.ui2px(28),0,0,0);
            iconView.setLayoutParams(iconParams);
            addView(iconView);

            textView = new HollywoodStrokeTextView(context,52,0xFFF8F9F4);
            textView.setStrokeColor(isLeft ? 0xFF41904E : 0xFFA01724);
            textView.setMaxLines(1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                    "fonts/hollywood.otf"));
            LayoutParams textParams = new LayoutParams(ChatSystemUtils.ui2px(190), ChatSystemUtils.ui2px(104));
            textParams.setMargins(ChatSystemUtils.ui2px(18),0,0,0);
            textView.setLayoutParams(textParams);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // The label shrinks from 52 down to 20 in steps of 1 to fit its 190 x 104 box; the
            // last argument 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel values from
            // ui2px.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                    ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(52),1,0);
            addView(textView);
        }

        /**
         * Inactive: a side-specific icon and background, with the stroke green on the left and red
         * on the right, as set in the constructor. Active: the selected icon, one shared selected
         * background and a grey stroke, so either chosen side looks the same.
         */
        public void setActive(boolean active){
            if (!active){
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(
                        isLeft ? "hm_gm_resolved_unselected" : "hm_gm_unsolved_unselected"));
                setBackground(ChatSystemUtils.getLocalDrawable(
                        isLeft ? "hm_gm_chat_announcement_confirm_btn" : "hm_chat_feedback_unsolved"));
                textView.setStrokeColor(isLeft ? 0xFF41904E : 0xFFA01724);
            }else {
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(
                        isLeft ? "hm_gm_resolved_selected" : "hm_gm_unsolved_selected"));
                setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_feedback_selected"));
                textView.setStrokeColor(0xFF6C6C6C);
            }
        }
    }
}
