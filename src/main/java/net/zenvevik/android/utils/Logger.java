/*
 * Wraps android.util.Log with calls that stay silent unless the shared DEBUG_MODE flag is set.
 * Each line is tagged with the first caller outside Logger, as class.method:line. The variadic e,
 * d, i and v methods join their arguments with spaces and pass them to log, dump lists an object's
 * fields through reflection, and alert shows a dialog that can render HTML. The Context overload
 * of e logs the throwable, then shows its stack trace as HTML with the app's own frames in bold.
 */
package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class Logger {
    /**
     * Set from isInDebugMode when the class loads; setLoggingEnabled can change it at any time,
     * and every gated method reads it on each call.
     */
    public static boolean DEBUG_MODE = DevelopmentUtils.isInDebugMode();

    public static void setLoggingEnabled(boolean enabled) {
        DEBUG_MODE = enabled;
    }

    public static void e(Throwable e) {
        if (!DEBUG_MODE) {
            return;
        }

        // The tag comes from getCallerName, so the log line names the code that called e, not
        // Logger.
        Log.e(getCallerName(), e.getMessage(), e);
    }

    public static void e(Context context, Throwable e) {
        if (!DEBUG_MODE) {
            return;
        }

        e(e);
        // Any exception raised while formatting or showing the dialog is caught and dropped, so
        // this step does not throw to the caller.
        try {
            alert(context, getFormattedStackTrace(context, e), true);
        } catch (Exception ex) {
        }
    }

    private static String buildMessage(final Object... messages) {
        // Requires at least one argument, since index 0 is read without a check; each later one is
        // appended after a space, so ("a", 3, null) gives "a 3 null".
        String message = String.valueOf(messages[0]);
        for (int i = 1; i < messages.length; ++i) {
            message += " " + messages[i];
        }
        return message;
    }

    /**
     * Prints out a separated string to the error output
     *
     * @param obj objects to print
     */
    public static void e(Object... obj) {
        if (!DEBUG_MODE) return;
        Logger.log(Log.ERROR, buildMessage(obj));
    }

    /**
     * Prints out a separated string to the debug output
     *
     * @param obj objects to print
     */
    public static void d(Object... obj) {
        if (!DEBUG_MODE) return;
        Logger.log(Log.DEBUG, buildMessage(obj));
    }

    /**
     * Prints out a separated string to the info output
     *
     * @param obj objects to print
     */
    public static void i(Object... obj) {
        if (!DEBUG_MODE) return;
        Logger.log(Log.INFO, buildMessage(obj));
    }

    /**
     * Prints out a separated string to the verbose output
     *
     * @param obj objects to print
     */
    public static void v(Object... obj) {
        if (!DEBUG_MODE) return;
        Logger.log(Log.VERBOSE, buildMessage(obj));
    }

    /**
     * Does not check DEBUG_MODE itself; the e, d, i, v and dump overloads check the flag before
     * calling it.
     */
    public static void log(int priority, String message) {
        Log.println(priority, getCallerName(), message);
    }


    public static void dump(Object obj) {
        if (!DEBUG_MODE) return;
        Logger.log(Log.DEBUG, getObjectData(obj));
    }

    private static String getObjectData(Object obj) {
        if (obj == null) {
            return "null";
        }
        Class<?> clazz = obj.getClass();

        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(obj)).append("\n");
        // Only fields declared on the runtime class are listed; inherited fields are not walked.
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            try {
                boolean access = field.isAccessible();
                // Access is opened so private fields can be read, then restored to its previous
                // state.
                field.setAccessible(true);
                String name = field.getName();
                String value = String.valueOf(field.get(obj));
                field.setAccessible(access);

                // An int field named count holding 3 is written as {count(int): 3}; a reference
                // type prints like (class java.lang.String).
                sb.append("{")
                  .append(name)
                  .append("(").append(field.getType()).append(")")
                  .append(": ")
                  .append(value)
                  .append("}")
                  .append("\n");
            } catch (IllegalAccessException e) {
            }
        }
        return sb.toString();
    }

    public static void alert(final Context context, final String message) {
        alert(context, message, false);
    }

    public static void alert(final Context context, final String message, final boolean isHTML) {
        if (!DEBUG_MODE) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        if (isHTML) {
            TextView textView = new TextView(context);
            textView.setText(Html.fromHtml(message));

            // Converts 10dp to pixels for the padding; on a screen with density 2.0 this gives 20
            // px on each side.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            textView.setPadding(dp, dp, dp, dp);
            textView.setVerticalScrollBarEnabled(true);
            textView.setHorizontallyScrolling(true);
            textView.setMovementMethod(new ScrollingMovementMethod());

            builder.setView(textView);
        } else {
            builder.setMessage(message);
        }

        builder.create().show();
    }

    private static String getCallerName() {
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        String clsName;
        // Skips the first two frames and then every frame whose class is Logger, so nested calls
        // such as e into log still tag the outer caller; an empty string is returned if no such
        // frame exists.
        for (int i = 2; i < stes.length; ++i) {
            clsName = stes[i].getClassName();
            if (!clsName.equals(Logger.class.getName())) {
                return getTraceElementString(stes[i]);
            }
        }
        return "";
    }

    /**
     * Gets the caller name from a Java stack trace element. Uses the
     * class name, method name and line number (if available).
     *
     * @param ste element representing caller
     * @return string form of the caller name
     */
    private static String getTraceElementString(final StackTraceElement ste) {
        StringBuilder buf = new StringBuilder();
        buf.append(ste.getClassName());
        buf.append('.');
        buf.append(ste.getMethodName());
        if (ste.isNativeMethod()) {
            buf.append("(Native)");
        } else {
            String fName = ste.getFileName();
            // The line number is added only when a file name is known and the number is not
            // negative, giving e.g. com.example.Foo.bar:42; otherwise the result is just
            // class.method.
            if (fName != null) {
                int lineNum = ste.getLineNumber();
                if (lineNum >= 0) {
                    buf.append(':');
                    buf.append(lineNum);
                }
            }
        }
        return buf.toString();
    }


    public static String getFormattedStackTrace(Context context, Throwable t) {
        Pattern tracePattern = Pattern.compile("^[\\W]*at.*$");
        Pattern ourTracePattern = Pattern.compile("^.*" + context.getPackageName() + ".*$");

        String trace = Log.getStackTraceString(t);
        StringBuilder sb = new StringBuilder();
        for (String s : trace.split("\n")) {
            // Non-frame lines, such as the exception header or Caused by lines, are bolded, as are
            // frame lines containing the app's package name; other frames stay plain, and every
            // line ends with <br/> for Html.fromHtml.
            if (!tracePattern.matcher(s).matches()) {
                sb.append("<strong>").append(s).append("</strong>");
            } else if (ourTracePattern.matcher(s).matches()) {
                sb.append("<strong>").append(s).append("</strong>");
            } else {
                sb.append(s);
            }

            sb.append("<br/>");
        }

        return sb.toString();
    }
}
