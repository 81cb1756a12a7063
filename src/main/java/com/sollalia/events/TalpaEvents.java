/*
 * Holds the Event enum that senders use, a two-value PlaybackState, and getEventNames.
 * getEventNames builds a new insertion-ordered map on every call, and each key maps to an
 * identical string.
 */
package com.sollalia.events;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TalpaEvents {
    public final Map<String, String> getEventNames() {
        // A new map on each call, so a caller's changes never reach other callers.
        Map<String, String> eventNames = new LinkedHashMap<>();
        eventNames.put("onTalpaError", "onTalpaError");
        eventNames.put("onTalpaProgress", "onTalpaProgress");
        eventNames.put("onTalpaEnd", "onTalpaEnd");
        eventNames.put("onTalpaBuffering", "onTalpaBuffering");
        eventNames.put("onTalpaPlaying", "onTalpaPlaying");
        eventNames.put("onTalpaCuePoint", "onTalpaCuePoint");
        eventNames.put("onTalpaPaused", "onTalpaPaused");
        eventNames.put("onTalpaCompleted", "onTalpaCompleted");
        return eventNames;
    }

    /**
     * Ordinal order here is separate from the insertion order of the name tables.
     */
    public enum Event {
        ERROR, PROGRESS, END, BUFFERING, PLAYING, CUEPOINT, STOPPED, PAUSED, COMPLETED
    }

    public enum PlaybackState {
        Stopped,
        Playing
    }
}
