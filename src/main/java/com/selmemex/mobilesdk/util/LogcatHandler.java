/*
 * Forwards java.util.logging records to Android logcat: publish maps the record's level to a
 * logcat priority, prefixes the formatted message with a level label, appends any thrown
 * exception's stack trace and writes the result under the logger name as tag. The Companion's
 * install replaces the root logger's handlers with one LogcatHandler, so records from loggers that
 * pass them up to the root end up here. setDebugLogging then moves the root level between FINE and
 * WARNING; calling install afterwards resets it to FINE.
 */
package com.selmemex.mobilesdk.util;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class LogcatHandler extends Handler {
    public static final Companion Companion = new Companion();
    private static final SimpleFormatter MESSAGE_FORMATTER = new SimpleFormatter();

    @Override
    public void publish(LogRecord record) {
        // The logger name becomes the logcat tag; a null record leaves both tag and level null.
        String tag = record != null ? record.getLoggerName() : null;
        Level level = record != null ? record.getLevel() : null;
        // A record without a level is treated as FINE, so it is written at DEBUG priority.
        if (level == null) {
            level = Level.FINE;
        }
        Intrinsics.checkNotNullExpressionValue(level, "record?.level ?: Level.FINE");
        int priority = toAndroidPriority(level);
        // Example: a WARNING record with text "disk low" becomes "[Warning] disk low" at WARN
        // priority.
        String message = formatMessage(record);

        Throwable throwable = record != null ? record.getThrown() : null;
        if (throwable != null) {
            // The full stack trace follows the message after ": ", all in one logcat entry.
            String stacktraceMessage = Log.getStackTraceString(throwable);
            if (stacktraceMessage != null) {
                message = message + ": " + stacktraceMessage;
            }
        }

        // A RuntimeException thrown while writing is caught and reported under this class's name,
        // so it does not reach the code that logged.
        try {
            if (message == null) {
                message = "";
            }
            Log.println(priority, tag, message);
        } catch (RuntimeException e) {
            Log.e(LogcatHandler.class.getSimpleName(), "Error logging message", e);
        }
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        // Defers to Handler's default check of this handler's level and filter.
        return super.isLoggable(record);
    }

    @Override
    public void flush() {}

    @Override
    public void close()  {}

    // Maps java.util.logging levels to android.util.Log priorities (ERROR, WARN, INFO, DEBUG).
    private final int toAndroidPriority(Level level) {
        // Levels are compared by number, so a custom level with WARNING's value of 900 also maps
        // to WARN.
        int levelValue = level.intValue();
        // Only exact level values match. CONFIG, FINER, FINEST and custom levels all fall through
        // to DEBUG.
        return (levelValue == Level.SEVERE.intValue()) ? Log.ERROR : (levelValue == Level.WARNING.intValue()) ? Log.WARN : (levelValue == Level.INFO.intValue()) ? Log.INFO : (levelValue == Level.FINE.intValue()) ? Log.DEBUG : Log.DEBUG;
    }

    /**
     * Unlike toAndroidPriority, a level without an exact match gets no label, so a CONFIG record
     * keeps its bare text while going out at DEBUG.
     */
    private final String formatMessage(LogRecord record) {
        Integer levelValue = null;
        String message = null;
        // The message with its parameters filled in
        String text = record != null ? MESSAGE_FORMATTER.formatMessage(record) : null;
        Level level = record != null ? record.getLevel() : null;
        if (level != null) {
            levelValue = level.intValue();
        }
        if (levelValue != null && levelValue == Level.SEVERE.intValue()) {
            message = "[Error] " + text;
        } else {
            if (levelValue != null && levelValue == Level.WARNING.intValue()) {
                message = "[Warning] " + text;
            } else {
                if (levelValue != null && levelValue == Level.INFO.intValue()) {
                    message = "[Info] " + text;
                } else {
                    if (levelValue != null && levelValue == Level.FINE.intValue()) {
                        message = "[Debug] " + text;
                    } else {
                        message = text;
                    }
                }
            }
        }

        // A null record has a null level and null text, so it ends up as an empty string.
        return message == null ? "" : message;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Only the root level changes: FINE lets debug records through, WARNING drops INFO and
         * FINE. Loggers with a level of their own keep it.
         */
        public final void setDebugLogging(boolean debugLogging) {
            Logger rootLogger = Logger.getLogger("");
            Intrinsics.checkNotNullExpressionValue(rootLogger, "Logger.getLogger(\"\")");
            rootLogger.setLevel(debugLogging ? Level.FINE : Level.WARNING);
        }

        // Replaces all handlers of the root logger with a logcat handler.
        public final void install() {
            LogManager logManager = LogManager.getLogManager();
            Logger rootLogger = logManager.getLogger("");
            Intrinsics.checkNotNullExpressionValue(rootLogger, "rootLogger");
            // The handlers are taken as an array before removal, so removing them does not disturb
            // the loop.
            Handler[] handlers = rootLogger.getHandlers();
            for (Handler handler : handlers) {
                rootLogger.removeHandler(handler);
            }

            // Calling install twice still leaves exactly one LogcatHandler on the root, because
            // every earlier root handler is removed first.
            rootLogger.addHandler(new LogcatHandler());
            // FINE and above pass the root logger; FINER and FINEST are dropped.
            rootLogger.setLevel(Level.FINE);
        }
    }
}
