/*
 * Builds typed emit methods on top of the emitEvent method from EventSink, so a subclass decides
 * only where events go. State-only events pass a null map. Progress fills a map from the injected
 * WritableMapCreator, which also lets tests supply their own maps.
 */
package com.sollalia.events;

import com.facebook.react.bridge.WritableMap;
import com.sollalia.utils.WritableMapCreator;

public abstract class BaseEventSender implements EventSink {
    private final WritableMapCreator writableMapCreator;

    public BaseEventSender(WritableMapCreator writableMapCreator) {
        this.writableMapCreator = writableMapCreator;
    }

    public void emitBuffering() {
        emitEvent(TalpaEvents.Event.BUFFERING, null);
    }

    public void emitCuePoint(WritableMap data) {
        emitEvent(TalpaEvents.Event.CUEPOINT, data);
    }

    public void emitEnd() {
        emitEvent(TalpaEvents.Event.END, null);
    }

    public void emitPaused() {
        emitEvent(TalpaEvents.Event.PAUSED, null);
    }

    public void emitPlaying() {
        emitEvent(TalpaEvents.Event.PLAYING, null);
    }

    public void emitProgress(long currentPosition, long totalDuration) {
        WritableMap map = writableMapCreator.create();
        // The casts keep only the low 32 bits, so a position of 2147483648 arrives as -2147483648.
        map.putInt("currentPosition", (int) currentPosition);
        map.putInt("totalDuration", (int) totalDuration);
        emitEvent(TalpaEvents.Event.PROGRESS, map);
    }

    public void emitStopped() {
        emitEvent(TalpaEvents.Event.STOPPED, null);
    }
}
