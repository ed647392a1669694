/*
 * Builds a 960 x 885 notice panel with a one-line title, a scrollable centred body, a close button
 * and a confirm button, and shows it inside an AlertDialog. Callers use the static show methods.
 * The NoticeModel overload passes a callback that saves a per-player flag for the notice id. Both
 * buttons only dismiss the dialog, and the caller's callback runs from the dismiss listener. It
 * therefore runs on any dismissal, including ones not started by the buttons.
 */
package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodStrokeTextView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;

public class MergeNoticeDetailsView extends RelativeLayout {
    HollywoodStrokeTextView titleTv;
    ImageButton closeView;
    ChatTextView contentTv;
    HollywoodStrokeTextView confirmBtn;
    public MergeNoticeDetailsView(Context context) {
        super(context);

        // The panel size equals the window size set in show, 960 x 885, so the window fits the
        // background drawable.
        setLayoutParams(new ViewGroup.LayoutParams(ChatSystemUtils.ui2px(960),
                ChatSystemUtils.ui2px(885)));
        setBackground(ChatSystemUtils.getLocalDrawable("hm_gm_chat_notice_bg"));
        setGravity(Gravity.CENTER_HORIZONTAL);

        titleTv = new HollywoodStrokeTextView(context, 60, Color.WHITE);
        titleTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                "fonts/hollywood.otf"),Typeface.BOLD);
        // The title box is 800 wide after a 75 left margin, so it ends at 875 of the 960 width, 40
        // below the top.
        LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(800),
                ChatSystemUtils.ui2px(75));
        layoutParams.setMargins(ChatSystemUtils.ui2px(75),ChatSystemUtils.ui2px(40),0,0);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        titleTv.setLayoutParams(layoutParams);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setStrokeColor(0xFF5A19A5);
        titleTv.setMaxLines(1);
        // The title stays on one line: autosize first shrinks the text from 60 to 10 (step 1, unit
        // 0 = px), and any text still too long is cut with an ellipsis at the end.
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTv,
                ChatSystemUtils.ui2px(10),ChatSystemUtils.ui2px(60),1,0);
        addView(titleTv);

        closeView = new ImageButton(context);
        LayoutParams closeLayoutParams = new LayoutParams(ChatSystemUtils.ui2px(52),
                ChatSystemUtils.ui2px(53));
        closeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // The close button is pinned to the right edge, 55 in from it and 155 down from the top.
        closeLayoutParams.setMargins(0,ChatSystemUtils.ui2px(155),ChatSystemUtils.ui2px(55),0);
        closeView.setLayoutParams(closeLayoutParams);
        closeView.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_notice_close"));
        addView(closeView);

        contentTv = new ChatTextView(context, 46, 0xFFB66B90);
        // Lets the 850 x 400 body scroll when a long message overflows its height.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTv.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                "fonts/hollywood.otf"),Typeface.BOLD);
        LayoutParams contentProLayoutParams = new LayoutParams(ChatSystemUtils.ui2px(850),
                ChatSystemUtils.ui2px(400));
        contentProLayoutParams.addRule(CENTER_HORIZONTAL);
        contentProLayoutParams.setMargins(0,ChatSystemUtils.ui2px(210),0,0);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setLayoutParams(contentProLayoutParams);
        addView(contentTv);

        confirmBtn = new HollywoodStrokeTextView(context, 52, Color.WHITE);
        confirmBtn.setStrokeColor(0xFF41904E);
        confirmBtn.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(),
                "fonts/hollywood.otf"), Typeface.BOLD);
        confirmBtn.setText(ChatSystemUtils.getMessage("confirm"));
        confirmBtn.setGravity(Gravity.CENTER);
        LayoutParams confirmParams = new LayoutParams(ChatSystemUtils.ui2px(360),
                ChatSystemUtils.ui2px(114));
        confirmParams.addRule(CENTER_HORIZONTAL);
        // The confirm button sits 630 from the top and is 114 high, so it spans 630 to 744, below
        // the body at 210 to 610.
        confirmParams.topMargin = ChatSystemUtils.ui2px(630);
        confirmBtn.setBackground(ChatSystemUtils.getLocalDrawable(
                "hm_gm_chat_announcement_confirm_btn"));
        confirmBtn.setLayoutParams(confirmParams);
        addView(confirmBtn);
    }

    /**
     * The flag key is the current player id, an underscore and the notice id, saved as true on
     * dismissal, so the flag is kept per player and per notice.
     */
    public static void show(Context context, NoticeModel noticeModel){
        show(context,noticeModel.getTitle(),noticeModel.getMessage(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XinydSharedPreferencesUtils.saveBooleanValue(Constant.currentPlayerID + "_"+noticeModel.getNoticeId(),
                                true);
                    }
                });

    }

    /**
     * Builds a new panel and dialog on each call. The listener receives the panel as its view when
     * the dialog is dismissed, not when a button is clicked. It is called without a null check, so
     * it must be non-null.
     */
    public static void show(Context context, String title, String content, OnClickListener onClickListener){
        MergeNoticeDetailsView soloNewRecordView = new MergeNoticeDetailsView(context)
                .setTitle(title).setMessage(content);

        // The theme is looked up by the name AlertDialogCustom in Constant.resPackageName; if no
        // such style exists, getIdentifier returns 0 and the builder uses the default alert dialog
        // theme.
        AlertDialog alertDialog = new AlertDialog.Builder(context,
                context.getResources().getIdentifier("AlertDialogCustom", "style", Constant.resPackageName))
                .setView(soloNewRecordView)
                .create();

        soloNewRecordView.confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        soloNewRecordView.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onClickListener.onClick(soloNewRecordView);
            }
        });
        // A transparent window background means only the panel's own drawable shows, with no
        // default dialog frame colour behind it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        if(dialogWindow!=null){
            WindowManager.LayoutParams params=new WindowManager.LayoutParams();
            params.copyFrom(alertDialog.getWindow().getAttributes());
            // The size is applied after show: the current window attributes are copied, and only
            // width and height are changed to match the panel.
            params.width= ChatSystemUtils.ui2px(960);
            params.height = ChatSystemUtils.ui2px(885);
            alertDialog.getWindow().setAttributes(params);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * setMessage and setTitle return this, so show can chain them right after construction.
     */
    public MergeNoticeDetailsView setMessage(String msg){
        contentTv.setText(msg);
        return this;
    }

    public MergeNoticeDetailsView setTitle(String title){
        titleTv.setText(title);
        return this;
    }
}
