/*
 * The one method through which every typed event and its optional payload is delivered.
 */
package com.sollalia.events;

import com.facebook.react.bridge.WritableMap;

public interface EventSink {
    void emitEvent(TalpaEvents.Event event, WritableMap map);
}
