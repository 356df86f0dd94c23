/*
 * Shows an alert with a title, a message and one OK button that runs the given action. Focus then
 * moves onto that button so a remote can confirm right away.
 */
package ru.ok.androidtv.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ru.ok.androidtv.R;

public class DialogHelper {
    public static AlertDialog showConfirmDialog(Context context, int titleId, int msgId, Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setPositiveButton(context.getString(R.string.dialog_ok),
                (DialogInterface dialog, int which) -> {
                    action.run();
                });
        // With cancelable off, back and outside taps do not close the dialog; OK is the only exit.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.show();
        // AlertDialog creates its buttons only once shown, which is why this lookup follows
        // builder.show().
        View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // give the positive button focus for remote control navigation
        positiveButton.setFocusable(true);
        positiveButton.setFocusableInTouchMode(true);
        positiveButton.requestFocus();

        return alertDialog;
    }
}
