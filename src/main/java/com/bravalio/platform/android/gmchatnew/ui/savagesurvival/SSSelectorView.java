/*
 * Builds the popup menu shown for a chat message, which offers one copy action inside a box with a
 * pointer arrow either above or below it. The constructor lays out every child once.
 * setSelectorData then picks which arrow shows and stores the message. The copy click reads that
 * stored message, so setSelectorData must run before the entry is tapped. Copying puts the text on
 * the system clipboard, closes the shared ChatContentSelector and posts a success string to
 * MsgListViewModel.alertString.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class SSSelectorView extends SelectorView {

    /**
     * Clickable column that holds the icon and the label, so its whole 80 by 102 area is the touch
     * target for copying.
     */
    private LinearLayout copyLayout;
    /**
     * Arrow placed above the box and mirrored vertically; it is shown when setSelectorData
     * receives false.
     */
    private ImageView upArrowImage;
    /**
     * Arrow placed below the box and not mirrored; it is shown when setSelectorData receives true.
     */
    private ImageView arrowImage;

    private Activity mActivity;

    /**
     * Message the copy action works on; it is null until setSelectorData stores one.
     */
    private ChatMessage mChatmessage;


    public SSSelectorView(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    /**
     * Resets both arrows so that exactly one is visible after each setSelectorData call, even when
     * this view is reused for another message.
     */
    private void hideAllView() {
        upArrowImage.setVisibility(GONE);
        arrowImage.setVisibility(GONE);
    }

    private void hideContentSelector() {
        ChatContentSelector.hide();
    }

    private void initView() {
        // Wrap content makes the popup only as large as the box plus the one visible arrow,
        // because a GONE arrow takes no space.
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        upArrowImage = new ImageView(mActivity);
        LinearLayout.LayoutParams upArrow_layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(13), ChatSystemUtils.ui2px(12));
        upArrowImage.setLayoutParams(upArrow_layoutParams);
        upArrowImage.setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_menu_arrow"));
        // A scaleY of -1 mirrors the same arrow drawable, so one asset serves both the upper and
        // the lower arrow.
        upArrowImage.setScaleY(-1);
        this.addView(upArrowImage);
        upArrowImage.setVisibility(GONE);

        LinearLayout layout = new LinearLayout(mActivity);
        // The box has a fixed height of 112 units and wraps its width around the copy entry.
        LinearLayout.LayoutParams layout_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(112));
        layout.setLayoutParams(layout_layoutParams);
        layout.setBackground(ChatSystemUtils.getLocalDrawable("ss_gm_menu_bg"));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        copyLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams copy_layout_layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(102));
        copyLayout.setLayoutParams(copy_layout_layoutParams);
        copyLayout.setOrientation(LinearLayout.VERTICAL);
        copyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        copyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // mChatmessage must already have been set by setSelectorData, because this line
                // reads its text.
                ClipData clip = ClipData.newPlainText("Label", mChatmessage.getMessage());
                clipboard.setPrimaryClip(clip);
                //隐藏菜单栏
                hideContentSelector();
                // Publishes the localized copy_success text to MsgListViewModel.alertString after
                // the menu has closed.
                MsgListViewModel.alertString.setValue(ChatSystemUtils.getMessage("copy_success"));
            }
        });

        ImageView icon = new ImageView(mActivity);
        LinearLayout.LayoutParams icon_layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(58), ChatSystemUtils.ui2px(52));
        // A 10 unit top margin, the 52 unit icon and the 40 unit label add up to 102, which
        // exactly fills the copy column.
        icon_layoutParams.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        icon.setLayoutParams(icon_layoutParams);
        icon.setBackground(ChatSystemUtils.getLocalDrawable("ss_chat_copy"));
        copyLayout.addView(icon);

        TextView textView = new TextView(mActivity);
        LinearLayout.LayoutParams text_layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(40));
        textView.setLayoutParams(text_layoutParams);
        textView.setText(ChatSystemUtils.getMessage("copy"));
        textView.setTextColor(Color.rgb(233, 220, 198));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the value already converted by ui2px is used as
        // raw pixels and not scaled again.
        textView.setTextSize(0, ChatSystemUtils.ui2px(24));
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Autosizing shrinks the text from 24 down to 10 pixels in 1 pixel steps, so a longer
        // localized word still fits the 80 by 40 label.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(24), 1, 0);
        copyLayout.addView(textView);

        layout.addView(copyLayout);
        this.addView(layout);

        // An elevation of 1 draws the top arrow above siblings that have no elevation.
        upArrowImage.setElevation(1f);
        arrowImage = new ImageView(mActivity);
        arrowImage.bringToFront();
        LinearLayout.LayoutParams arrow_layoutParams = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(13), ChatSystemUtils.ui2px(12));
        arrowImage.setLayoutParams(arrow_layoutParams);
        arrowImage.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "ss_gm_menu_arrow"));
        // Added last, so this arrow sits below the box in the vertical layout.
        this.addView(arrowImage);

    }

    /**
     * Shows the lower arrow when value is true and the upper arrow otherwise. Returns false only
     * for MsgType.IMG messages and true for every other type.
     */
    @Override
    public boolean setSelectorData(boolean value, ChatMessage chatmessage) {
        hideAllView();
        mChatmessage = chatmessage;
        if (value) {
            arrowImage.setVisibility(VISIBLE);
        } else {
            upArrowImage.setVisibility(VISIBLE);
        }
        if (chatmessage.getMsgType() == MsgType.IMG) {
            return false;
        } else {
            return true;
        }
    }

}
