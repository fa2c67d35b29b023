/*
 * Shows a standard AlertDialog with the given title and message. OK forwards to the caller's
 * View.OnClickListener, and Cancel only closes the dialog.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog of the customer-service chat (e.g. "save this picture?").
 */
public class MafiaDialogView {

    public static void show(Context context, String title, String content, final View.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets a null View because no view was tapped, so listeners
                        // passed in must not rely on that argument.
                        onConfirm.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
