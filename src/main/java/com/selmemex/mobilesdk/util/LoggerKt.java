package com.selmemex.mobilesdk.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Extension-style helpers; each one logs through a logger named after the receiver's class.
 */
public final class LoggerKt {

    public static final void logDebug(Object $this$logD, String message) {
        Intrinsics.checkNotNullParameter($this$logD, "$this$logD");
        // A null message is logged as an empty string.
        getLoggerFor($this$logD).log(Level.FINE, message == null ? "" : message);
    }

    public static final void logInfo(Object $this$logI, String message) {
        Intrinsics.checkNotNullParameter($this$logI, "$this$logI");
        getLoggerFor($this$logI).log(Level.INFO, message == null ? "" : message);
    }

    public static final void logError(Object $this$logE, String message) {
        Intrinsics.checkNotNullParameter($this$logE, "$this$logE");
        getLoggerFor($this$logE).log(Level.SEVERE, message == null ? "" : message);
    }

    public static final void logWarning(Object $this$logW, String message) {
        Intrinsics.checkNotNullParameter($this$logW, "$this$logW");
        getLoggerFor($this$logW).log(Level.WARNING, message == null ? "" : message);
    }

    private static final Logger getLoggerFor(Object $this$loggerFor) {
        // Anonymous classes have an empty simple name, so calls made from them go to the root
        // logger.
        Logger logger = Logger.getLogger($this$loggerFor.getClass().getSimpleName());
        Intrinsics.checkNotNullExpressionValue(logger, "Logger.getLogger(this::class.java.simpleName)");
        return logger;
    }
}
