/*
 * Shows short user-facing messages as toasts or as dismissable dialogs with a single OK button;
 * unlike Logger, none of these calls check a debug flag.
 */
package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class Notifier {
    private static String buildMessage(final Object... messages) {
        // Expects at least one argument; the rest are joined with single spaces, so ("Saved", 3,
        // "items") gives "Saved 3 items".
        String message = String.valueOf(messages[0]);
        for (int i = 1; i < messages.length; i++) {
            message += " " + messages[i];
        }
        return message;
    }

    public static Toast toast(Context context, Object... message) {
        // The shown Toast is returned so the caller can cancel it early.
        Toast toast = Toast.makeText(context, buildMessage(message), Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast toastLong(Context context, Object... message) {
        Toast toast = Toast.makeText(context, buildMessage(message), Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    public static void alert(final Context context, final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog can be dismissed with back or with the OK button, which only cancels it.
        builder.setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * Same as the two-argument alert, with a title shown above the message.
     */
    public static void alert(final Context context, final String message, final String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        builder.create().show();
    }
}
