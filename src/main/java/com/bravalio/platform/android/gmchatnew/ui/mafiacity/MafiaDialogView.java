/*
 * Shows a platform AlertDialog with a title, a message and one localized "confirm" button. Its
 * click is passed on to a plain View click listener.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Confirmation dialog of the mafia skin: title, text and a confirm button that runs onConfirm.
 */
public class MafiaDialogView {

    /**
     * There is no cancel button; the dialog can still be closed by the platform's default back and
     * outside-touch handling.
     */
    public static void show(Context context, String title, String content, final View.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(ChatSystemUtils.getMessage("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the dialog's own positive button as the clicked view. The dialog
                        // closes itself after this click returns.
                        onConfirm.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
