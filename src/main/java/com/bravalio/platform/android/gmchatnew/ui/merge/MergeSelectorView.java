/*
 * A popup shown over a chat message, with a Copy action and a small arrow next to it.
 * setSelectorData picks whether the arrow shows above or below the button bar and stores the
 * message that the copy action reads. Copy puts the message text on the clipboard, closes the
 * selector through ChatContentSelector and posts a success text to MsgListViewModel.alertString.
 * Image messages get no copy button.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class MergeSelectorView extends SelectorView {

    private Activity mActivity;
    private ImageView upArrowImage;
    private ImageView arrowImage;
    private MergeSelectorButton copyButton;

    /**
     * Set by setSelectorData and read by the copy listener, so setSelectorData must run before the
     * button can be clicked.
     */
    private ChatMessage mChatmessage;

    public MergeSelectorView(Activity context) {
        super(context);
        mActivity = context;
        initView();
    }

    /**
     * Sets every child to GONE, so each setSelectorData call starts blank and shows only what that
     * message needs.
     */
    private void hideAllView() {
        copyButton.hide();
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    private void hideContentSelector(){
        ChatContentSelector.hide();
    }

    private void initView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(0x00000000);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 创建向上的 ImageView
        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams upArrowLayoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(34), ChatSystemUtils.ui2px(30));
        upArrowImage.setLayoutParams(upArrowLayoutParams);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_copy_arr"));
        // Flipping the shared arrow drawable vertically makes it point the opposite way from
        // arrowImage.
        upArrowImage.setScaleY(-1f);
        addView(upArrowImage);
        upArrowImage.setVisibility(GONE);

        // 创建线性布局来放置按钮
        LinearLayout buttonLayout = new LinearLayout(mActivity);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                ChatSystemUtils.ui2px(90)));
        buttonLayout.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_selector_view_bg"));
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 添加按钮到线性布局
        copyButton = new MergeSelectorButton(mActivity);
        copyButton.setText(ChatSystemUtils.getMessage("copy"));
        // Reuses the button label's own LinearLayout params and clears them, which removes the
        // 15-unit right margin set in MergeSelectorButton.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) copyButton.textView.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the copied text is the message body.
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getMessage());
                clipboard.setPrimaryClip(clip);
                hideContentSelector();
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });
        buttonLayout.addView(copyButton);

        // 添加线性布局到主布局
        addView(buttonLayout);

        // 创建向下的 ImageView
        upArrowImage.setElevation(1);

        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(34), ChatSystemUtils.ui2px(30));
        // A negative 5-unit top margin pulls the lower arrow up so it overlaps the bottom edge of
        // the bar.
        arrowLayoutParams.setMargins(0,-ChatSystemUtils.ui2px(5),0,0);
        arrowImage.setLayoutParams(arrowLayoutParams);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "hm_chat_copy_arr"));

        addView(arrowImage);
    }

    @Override
    public boolean setSelectorData(boolean isDown, ChatMessage chatMessage) {
        hideAllView();
        mChatmessage = chatMessage;
        boolean isFold = false;
        if (isDown) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            upArrowImage.setVisibility(VISIBLE);
        }
        if (chatMessage.getMsgType() != MsgType.IMG) {
            copyButton.show();
            copyButton.setText(ChatSystemUtils.getMessage("copy"));
            isFold = true;
        }
        return isFold;
    }
}
