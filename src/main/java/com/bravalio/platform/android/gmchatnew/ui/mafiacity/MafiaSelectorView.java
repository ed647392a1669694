/*
 * Shows a small popup bubble with copy and reply actions for a chat message, plus an arrow
 * pointing above or below it. The constructor builds everything once: a vertically flipped arrow
 * on top, a horizontal bar holding the two buttons, and a second arrow below. setSelectorData must
 * run before a button is pressed, because it stores the message that both click handlers read. It
 * also resets visibility so only one arrow shows, plus the copy button for non-image messages. The
 * actions report through static MsgListViewModel live values and then close the shared
 * ChatContentSelector.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.CSSelectorButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class MafiaSelectorView extends SelectorView {

    private ImageView upArrowImage;
    private ImageView arrowImage;

    private CSSelectorButton copyButton;
    private CSSelectorButton replyButton;

    /**
     * Set by setSelectorData and read by both click handlers; it is null until the first
     * setSelectorData call.
     */
    private ChatMessage mChatmessage;
    private Activity mActivity;

    public MafiaSelectorView(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    /**
     * Called at the start of setSelectorData so nothing shown for the previous message stays
     * visible.
     */
    private void hideAllView(){
        copyButton.hide();
        replyButton.hide();

        upArrowImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
    }

    private void hideContentSelector(){
        ChatContentSelector.hide();
    }

    private void initView() {
        // selector
        LinearLayout.LayoutParams selectorLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(selectorLayParams);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // up arrow
        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams arLayParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(40),
                ChatSystemUtils.ui2px(26)
        );
        // A negative bottom margin of 5 units makes the button bar overlap the arrow by that much.
        arLayParams.setMargins(0,0,0,-ChatSystemUtils.ui2px(5));
        upArrowImage.setLayoutParams(arLayParams);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_chat_copy_arr"));
        upArrowImage.setScaleY(-1);
        this.addView(upArrowImage);
        upArrowImage.setVisibility(View.GONE);
        // content
        LinearLayout llLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams llLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(80)
        );
        llLayout.setLayoutParams(llLayParams);
        llLayout.setBackground(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_selector_view_bg"));
        llLayout.setOrientation(LinearLayout.HORIZONTAL);
        llLayout.setGravity(Gravity.CENTER_VERTICAL);
        // copy
        copyButton = new CSSelectorButton(mActivity);
        // A null icon leaves a text-only button. Its default text margins are zeroed by editing
        // the params object in place.
        copyButton.setIcon(null);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        LinearLayout.LayoutParams copyLayoutParams = (LinearLayout.LayoutParams) copyButton.textView.getLayoutParams();
        copyLayoutParams.setMargins(0,0,0,0);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the message text as a plain-text clip labeled "Label", closes the
                // selector, then posts the localized success string to alertString.
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getMessage());
                clipboard.setPrimaryClip(clip);
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });
        // reply
        replyButton = new CSSelectorButton(mActivity);
        replyButton.setIcon(null);
        LinearLayout.LayoutParams replyLayoutParams = (LinearLayout.LayoutParams) replyButton.textView.getLayoutParams();
        replyLayoutParams.setMargins(0,0,0,0);
        replyButton.setText(ChatSystemUtils.getMessage("reply"));
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishes this message on refMessageLiveData for observers handling a reply,
                // then closes the selector.
                MsgListViewModel.refMessageLiveData.setValue(mChatmessage);
                hideContentSelector();
            }
        });
        llLayout.addView(copyButton);
        llLayout.addView(replyButton);
        this.addView(llLayout);
        upArrowImage.setElevation(1.0f);
        // arrow
        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LinearLayout.LayoutParams lrLayParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(44),
                ChatSystemUtils.ui2px(28)
        );
        // A negative top margin of 5 units mirrors the top arrow's overlap on the lower side.
        lrLayParams.setMargins(0,-ChatSystemUtils.ui2px(5),0,0);
        arrowImage.setLayoutParams(lrLayParams);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"mafia_chat_copy_arr"));
        this.addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean arrowDirection, ChatMessage chatMessage) {
        // Starts from everything hidden. arrowDirection true then shows the bottom arrow, and
        // false shows the flipped top arrow. Reply is hidden here, and no later step in this
        // method shows it again.
        hideAllView();
        mChatmessage = chatMessage;
        boolean showCopy = false;
        if (arrowDirection) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            upArrowImage.setVisibility(View.VISIBLE);
        }
        // Image messages get no copy button and the method returns false. Every other type shows
        // copy and returns true.
        if (chatMessage.getMsgType() != MsgType.IMG) {
            showCopy = true;
            copyButton.show(false);
            // The text is reset each time to the localized "copy" string.
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
        }
        return showCopy;
    }
}
