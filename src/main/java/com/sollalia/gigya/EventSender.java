/*
 * Declares a single-method event sink, with a static helper that fills in a default for the params
 * argument.
 */
package com.sollalia.gigya;

import kotlin.Unit;

/** The event sender. */
public interface EventSender {
    /** Sends an event with optional params. */
    Unit sendEvent(String eventName, String params);

    /** The event sender defaults. */
    public static final class EventSenderDefaults {
        public static Unit sendEvent(
                final EventSender eventSender, String eventName, String params, int defaultArg, Object obj) {
            if (obj != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendEvent");
            // Mask bit value 2 marks params as omitted, so params becomes null; a mask of 0 passes
            // params through unchanged.
            if ((defaultArg & 2) != 0) {
                params = null;
            }

            return eventSender.sendEvent(eventName, params);
        }
    }
}
