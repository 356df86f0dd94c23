package ru.ok.androidtv.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.b;

import ru.ok.androidtv.R;

public class DialogHelper {
    public static b showConfirmDialog(Context context, int titleId, int msgId, Runnable action) {
        b.a builder = new b.a(context, R.style.Theme_AppCompat_Dialog_Alert);
        builder.k(titleId);
        builder.e(msgId);
        builder.i(context.getString(R.string.dialog_ok),
                (DialogInterface dialog, int which) -> {
                    // action runs only when the OK button is clicked.
                    action.run();
                });
        builder.b(false);
        b alertDialog = builder.l();
        View positiveButton = alertDialog.e(DialogInterface.BUTTON_POSITIVE);
        // give the positive button focus for remote control navigation
        positiveButton.setFocusable(true);
        positiveButton.setFocusableInTouchMode(true);
        positiveButton.requestFocus();

        return alertDialog;
    }
}
