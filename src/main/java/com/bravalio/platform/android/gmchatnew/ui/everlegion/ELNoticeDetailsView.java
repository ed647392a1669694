/*
 * Shows a notice as a fixed-size dialog with a title, a scrollable body, a confirm button and a
 * close icon. The static show methods build the view, wrap it in an AlertDialog and wire both
 * buttons to dismiss it. They run a caller-supplied listener from the dismiss callback, so the
 * listener fires however the dialog is closed. The NoticeModel overload uses that listener to
 * store a per-player flag for the notice id in shared preferences.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ELNoticeDetailsView extends RelativeLayout {

    private ImageView closeView;
    private ChatTextView confirmBtn;
    private ChatTextView titleText;
    private ChatTextView contentText;

    private Context mContext;

    public ELNoticeDetailsView(Context context) {
        super(context);
        mContext = context;
        // A fixed 933 by 1132 unit panel; show() sets the dialog window to the same size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ui2px(933),ui2px(1132));
        setLayoutParams(layoutParams);
        setBackground(getLocalDrawable("el_notice_details_view_bg"));
        initChildView();
    }

    private void initChildView(){
        closeView = new ImageView(mContext);
        closeView.setBackground(getLocalDrawable("el_notice_close"));
        LayoutParams closeViewLayoutParams = new LayoutParams(ui2px(96),ui2px(96));
        closeViewLayoutParams.addRule(ALIGN_PARENT_TOP);
        closeViewLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        closeViewLayoutParams.setMargins(0,0,ui2px(5),0);
        closeView.setLayoutParams(closeViewLayoutParams);
        addView(closeView);


        confirmBtn = new ChatTextView(mContext,44,Color.BLACK,true);
        LayoutParams confitmBtnLayoutParams = new LayoutParams(ui2px(276), ui2px(84));
        confitmBtnLayoutParams.addRule(ALIGN_PARENT_TOP);
        confitmBtnLayoutParams.addRule(CENTER_HORIZONTAL);
        // The button is placed by top margin, not bottom alignment: it spans 1010 to 1094 units
        // from the top, inside the 1132-unit height.
        confitmBtnLayoutParams.setMargins(0,ui2px(1010),0,0);
        confirmBtn.setLayoutParams(confitmBtnLayoutParams);
        confirmBtn.setText(XinydUtils.getMessage("confirm"));
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setPadding(0,0,0,ui2px(5));
        confirmBtn.setBackground(getLocalDrawable("el_guild_post_btn"));
        addView(confirmBtn);

        titleText = new ChatTextView(mContext,46,0xffB7DCEC,true);
        LayoutParams titleTextLayoutParams = new LayoutParams(ui2px(733), ui2px(90));
        titleTextLayoutParams.addRule(CENTER_HORIZONTAL);
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setGravity(Gravity.CENTER);
        titleText.setMaxLines(1);
        // The single-line title shrinks in 1 px steps between ui2px(20) and ui2px(44) to fit the
        // 733-unit width instead of wrapping.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText,ui2px(20),ui2px(44),1,TypedValue.COMPLEX_UNIT_PX);
        addView(titleText);

        contentText = new ChatTextView(mContext, 36, 0xffA6C7E1);
        LayoutParams contentTextLayoutParams = new LayoutParams(ui2px(833), ui2px(820));
        contentTextLayoutParams.addRule(CENTER_HORIZONTAL);
        // The body takes 130 to 950 units from the top, below the 90-unit title and above the
        // confirm button at 1010; longer text scrolls inside this box through the movement method
        // set below.
        contentTextLayoutParams.setMargins(0,ui2px(130),0,0);
        contentText.setLayoutParams(contentTextLayoutParams);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        addView(contentText);


    }

    public static void show(Context context, NoticeModel noticeModel){
        show(context, noticeModel.getTitle(), noticeModel.getMessage(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the current player id, an underscore and the notice id, so player 42
                // and notice 7 give "42_7"; because this runs on dismiss, closing with the close
                // icon sets the flag too.
                XinydSharedPreferencesUtils.saveBooleanValue(Constant.currentPlayerID+"_"+noticeModel.getNoticeId(), true);
            }
        });
    }

    public static void show(Context context, String titleText, String messageText, OnClickListener onConfirmClick){
        ELNoticeDetailsView elNoticeView = new ELNoticeDetailsView(context)
                .setTitle(titleText)
                .setMessage(messageText);

        AlertDialog dialog;
        // The dialog style is looked up by name at runtime in the package Constant.resPackageName.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,context.getResources().getIdentifier("AlertDialogCustom","style", Constant.resPackageName))
                .setView(elNoticeView);
        dialog = builder.create();
        elNoticeView.confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        elNoticeView.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // onConfirmClick is called with no check, so callers must pass a non-null listener; it
        // receives the notice view, not the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onConfirmClick.onClick(elNoticeView);
            }
        });
        // A fully transparent window background lets the view's own drawable form the visible
        // panel.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The current window attributes are copied first so that only width and height change.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            layoutParams.width = ui2px(933);
            layoutParams.height = ui2px(1132);
            dialog.getWindow().setAttributes(layoutParams);
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Both setters return this so that show() can chain them right after construction.
     */
    public ELNoticeDetailsView setMessage(String message) {
        contentText.setText(message);
        return this;
    }

    public ELNoticeDetailsView setTitle(String title) {
        titleText.setText(title);
        return this;
    }
}
