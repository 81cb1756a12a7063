/*
 * Stands in for the Triton player SDK's sbm.util.LogErrors (no registry serves the SDK): logs a
 * value that a switch did not expect.
 */
package sbm.util;

import android.util.Log;

public final class LogErrors {
    private LogErrors() {
    }

    public static void unexpectedValue(String tag, int value, String where) {
        Log.e(tag, "Unexpected value " + value + " in " + where);
    }
}
