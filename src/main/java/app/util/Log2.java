/*
 * Static wrappers over android.util.Log: log writes at info level and debug at debug level, both
 * under the caller's tag.
 */
package app.util;

import android.util.Log;

/**
 * The streaming helpers' logger: tagged lines to Android's log.
 */
public final class Log2 {

    private Log2() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
