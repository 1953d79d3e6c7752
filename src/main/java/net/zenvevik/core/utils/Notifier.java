/*
 * Shows short or long toasts and simple dialogs to the user. Both toast methods share the static
 * currentToast, so a new toast cancels the one still on screen instead of queuing behind it. Toast
 * text is the arguments joined with spaces. Dialogs are built anew on each call and shown at once.
 */
package net.zenvevik.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import net.zenvevik.core.functions.Action0;

@SuppressWarnings("unused")
public class Notifier {

	/**
	 * Holds the last toast shown by either toast method; it is read only to cancel that toast
	 * before the next one.
	 */
	private static Toast currentToast;

	private static String buildMessage(Object... args) {
		// Needs at least one argument, or ArrayIndexOutOfBoundsException is thrown.
		String message = String.valueOf(args[0]);
		for (int i = 1; i < args.length; i++) {
			message += " " + args[i];
		}
		return message;
	}

	public static Toast toast(Context context, Object... args) {
		String message = buildMessage(args);

		if (currentToast != null)
			currentToast.cancel();

		// The application context is used, so the static currentToast does not keep the caller's
		// context, such as an activity, alive.
		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
		currentToast = toast;
		return toast;
	}

	public static Toast toastLong(Context context, Object... args) {
		String message = buildMessage(args);

		if (currentToast != null)
			currentToast.cancel();

		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
		currentToast = toast;
		return toast;
	}

	public static void alert(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.
				setCancelable(true).
				setNeutralButton("OK", null).
				setMessage(message);
		builder.create().show();
	}

	public static void prompt(Context context, String message, final Action0 callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						// Closes the dialog before running the callback. Cancel has a null
						// listener, so it only closes the dialog and the callback does not run.
						di.cancel();
						callback.run();
					}
				})
				.setNegativeButton("Cancel", null);
		builder.setMessage(message);
		builder.create().show();
	}
}
