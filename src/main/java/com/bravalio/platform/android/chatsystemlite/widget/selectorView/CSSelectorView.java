/*
 * A popup panel of copy, report and reply actions for one chat message, stacked vertically as a
 * flipped arrow image above a rounded dark bar holding three CSSelectorButton rows, with an
 * unflipped arrow below. setSelectorData must be called before any button is tapped: it stores the
 * message that the click handlers read, resets visibility, picks one arrow and reveals the
 * buttons. Each handler acts on the stored message and then closes the panel through
 * ChatContentSelector.hide.
 */
package com.bravalio.platform.android.chatsystemlite.widget.selectorView;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.ChatContentSelector;
import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSSelectorView extends LinearLayout {

    private Activity mActivity;
    private ImageView arrowImage;
    private ImageView upArrowImage;

    private CSSelectorButton copyButton;
    private CSSelectorButton reportButton;
    private CSSelectorButton replyButton;

    /**
     * Null until setSelectorData is called; every click handler dereferences it.
     */
    private ChatMessage mChatmessage;

    public CSSelectorView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    /**
     * Clears what the previous setSelectorData call showed; without it an arrow from an earlier
     * message could stay visible next to the new one.
     */
    private void hideAllView() {
        copyButton.hide();
        reportButton.hide();
        replyButton.hide();
        upArrowImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }

    private void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        upArrowImage = new ImageView(mActivity);
        LayoutParams params = new LayoutParams(ChatSystemUtils.ui2px(44), XinydUtils.getPXWidth(mActivity, 28));
        upArrowImage.setLayoutParams(params);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_copy_arr"));
        // Flips the same arrow drawable that arrowImage uses, so one image serves both ends of the
        // panel.
        upArrowImage.setScaleY(-1);
        this.addView(upArrowImage);
        // Hidden at build time; setSelectorData reveals it when isReverse is false.
        upArrowImage.setVisibility(View.GONE);

        LinearLayout linearLayout = new LinearLayout(mActivity);
        // Bar height of 80 ui units matches the label height set in CSSelectorButton.
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(80)));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Dark grey fill with rounded corners; GradientDrawable gives the bar its background
        // without a drawable resource.
        gradientDrawable.setColor(Color.rgb(43, 43, 43));
        gradientDrawable.setCornerRadius(XinydUtils.dip2px(mActivity, 5));
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        //copy button
        copyButton = new CSSelectorButton(mActivity);
        copyButton.setIcon(ChatSystemUtils.getLocalDrawable("projectg_chat_copy"));
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // copying is refused for chat types 8 and 1
                if (CSSelectorView.this.mChatmessage.getChatType() != ChatMessage.IMAGE
                        && CSSelectorView.this.mChatmessage.getChatType() != ChatMessage.BANNER) {
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip text is the message's common content and "Label" is only the clip's
                    // description.
                    ClipData clipData = ClipData.newPlainText("Label", CSSelectorView.this.mChatmessage.getCommonContent());
                    cm.setPrimaryClip(clipData);
                    hideContentSelector();
                    ChatSystem.showTipView(ChatSystemUtils.getMessage("copy_success"));
                } else {
                    ChatSystem.showTipView(ChatSystemUtils.getMessage("ban_copy"));
                    hideContentSelector();
                }

            }
        });

        //report button
        reportButton = new CSSelectorButton(mActivity);
        reportButton.setIcon(ChatSystemUtils.getLocalDrawable("projectg_chat_report"));
        reportButton.setText(ChatSystemUtils.getMessage("report"));
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the message's channel and chat IDs together with the action name
                // "reportMessage".
                ChatSystem.reportOrGoToMessageCallUnity("reportMessage", CSSelectorView.this.mChatmessage.getChannelId(), CSSelectorView.this.mChatmessage.getChatId());
                hideContentSelector();
            }
        });

        //reply button
        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(ChatSystemUtils.getLocalDrawable("projectg_chat_reply"));
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the message in ChatInputManager as the one being replied to; the input
                // side reads it from there.
                ChatInputManager.setRefChatMessage(CSSelectorView.this.mChatmessage);
                hideContentSelector();
            }
        });

        // Insertion order fixes the on-screen order copy, report, reply, which is why only copy is
        // later shown without a divider.
        linearLayout.addView(copyButton);
        linearLayout.addView(reportButton);
        linearLayout.addView(replyButton);
        this.addView(linearLayout);

        // Unlike upArrowImage this arrow starts visible and is not flipped; setSelectorData hides
        // both before showing one.
        arrowImage = new ImageView(mActivity);
        LayoutParams params5 = new LayoutParams(ChatSystemUtils.ui2px(44), XinydUtils.getPXWidth(mActivity, 28));
        arrowImage.setLayoutParams(params5);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "projectg_chat_copy_arr"));
        this.addView(arrowImage);

    }

    /**
     * When isReverse is true the unflipped arrow below the bar is shown, otherwise the flipped one
     * above it; all three buttons are shown in both cases and the result is always true.
     */
    public boolean setSelectorData(boolean isReverse, ChatMessage msg) {
        hideAllView();
        this.mChatmessage = msg;

        if (isReverse) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            upArrowImage.setVisibility(View.VISIBLE);
        }

        // Copy is the first button in the bar, so it is the only one shown without a leading
        // divider.
        copyButton.show(false);
        reportButton.show(true);
        replyButton.show(true);
        return true;
    }
}
