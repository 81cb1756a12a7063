/*
 * Stands in for the Triton player SDK's sbm.util.LogTags (no registry serves the SDK): the log tag
 * of an SDK class.
 */
package sbm.util;

public final class LogTags {
    private LogTags() {
    }

    public static String create(String name) {
        return "SBM-" + name;
    }
}
