/*
 * Shows one-button AlertDialogs: a message from a string resource, with an info icon for success
 * or an alert icon for the API connection error, both built by the shared showMessage.
 */
package com.dradania.mypanda.utils.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dradania.mypanda.R;

/**
 * Message popups shared by the screens.
 */
public class DialogUtils {
    public static void showSuccessMessage(Context context, int messageId) {
        showMessage(context, messageId, android.R.drawable.ic_dialog_info);
    }

    public static void showAPIConnectionFailedError(Context context) {
        showMessage(context, R.string.api_connection_failed, android.R.drawable.ic_dialog_alert);
    }

    private static void showMessage(Context context, int messageId, int iconId) {
        // The OK button has no listener, so pressing it only dismisses the dialog; the Context
        // must be able to host a dialog, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(iconId)
                .show();
    }
}
