// Stand-in for Chromium's org.chromium.base.Log (Chromium is the browser host this app is built on
// and is not in the tree): writes to android.util.Log. Callers give a tag, a message that is a
// format string when arguments follow, and the arguments; a Throwable as the last argument is
// logged as the exception.
package org.chromium.base;

import java.util.Arrays;
import java.util.Locale;

public class Log {
    private Log() {}

    private static String format(String message, Object... args) {
        if (args.length == 0) return message;
        if (args[args.length - 1] instanceof Throwable) args = Arrays.copyOf(args, args.length - 1);
        return args.length == 0 ? message : String.format(Locale.US, message, args);
    }

    private static Throwable throwable(Object... args) {
        if (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) return null;
        return (Throwable) args[args.length - 1];
    }

    public static void d(String tag, String message, Object... args) {
        android.util.Log.d(tag, format(message, args), throwable(args));
    }

    public static void i(String tag, String message, Object... args) {
        android.util.Log.i(tag, format(message, args), throwable(args));
    }

    public static void w(String tag, String message, Object... args) {
        android.util.Log.w(tag, format(message, args), throwable(args));
    }

    public static void e(String tag, String message, Object... args) {
        android.util.Log.e(tag, format(message, args), throwable(args));
    }
}
