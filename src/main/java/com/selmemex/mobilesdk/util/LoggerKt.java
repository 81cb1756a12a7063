/*
 * Offers helpers that log a message at FINE, INFO, SEVERE or WARNING through a java.util.logging
 * logger named after the receiver's simple class name, logging a null message as an empty string.
 * With LogcatHandler installed on the root logger, these records reach logcat.
 */
package com.selmemex.mobilesdk.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class LoggerKt {

    public static final void logDebug(Object receiver, String message) {
        Intrinsics.checkNotNullParameter(receiver, "$this$logD");
        getLoggerFor(receiver).log(Level.FINE, message == null ? "" : message);
    }

    public static final void logInfo(Object receiver, String message) {
        Intrinsics.checkNotNullParameter(receiver, "$this$logI");
        getLoggerFor(receiver).log(Level.INFO, message == null ? "" : message);
    }

    public static final void logError(Object receiver, String message) {
        Intrinsics.checkNotNullParameter(receiver, "$this$logE");
        getLoggerFor(receiver).log(Level.SEVERE, message == null ? "" : message);
    }

    public static final void logWarning(Object receiver, String message) {
        Intrinsics.checkNotNullParameter(receiver, "$this$logW");
        getLoggerFor(receiver).log(Level.WARNING, message == null ? "" : message);
    }

    private static final Logger getLoggerFor(Object receiver) {
        // Loggers are keyed by simple name only, so classes with the same simple name in different
        // packages share one logger.
        Logger logger = Logger.getLogger(receiver.getClass().getSimpleName());
        Intrinsics.checkNotNullExpressionValue(logger, "Logger.getLogger(this::class.java.simpleName)");
        return logger;
    }
}
