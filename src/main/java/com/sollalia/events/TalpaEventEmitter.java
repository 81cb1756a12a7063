/*
 * Concrete sink that sends each Event to JavaScript under its "onTalpa" name through the
 * RCTDeviceEventEmitter of the React context. The name table is built per instance when the field
 * initializers run, before the constructor body. The emitter module is looked up once in the
 * constructor and reused. An event with no table entry is dropped quietly; today all nine Event
 * values have an entry.
 */
package com.sollalia.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sollalia.utils.DefaultWritableMapCreator;
import com.sollalia.utils.WritableMapCreator;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TalpaEventEmitter extends BaseEventSender implements EventSink {
    /**
     * Field initializers run before the constructor body, so the table is ready before any emit.
     */
    private final Map<TalpaEvents.Event, String> eventNames = createEventNames();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    public TalpaEventEmitter(ReactApplicationContext reactContext) {
        // Uses DefaultWritableMapCreator for the progress payload maps.
        this(reactContext, new DefaultWritableMapCreator());
    }

    public TalpaEventEmitter(ReactApplicationContext reactContext, WritableMapCreator writableMapCreator) {
        super(writableMapCreator);
        // Fetched once and reused by every emitEvent call.
        emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    private static Map<TalpaEvents.Event, String> createEventNames() {
        // Lookups are by enum key, so insertion order only affects iteration.
        Map<TalpaEvents.Event, String> names = new LinkedHashMap<>();
        names.put(TalpaEvents.Event.ERROR, "onTalpaError");
        names.put(TalpaEvents.Event.PROGRESS, "onTalpaProgress");
        names.put(TalpaEvents.Event.END, "onTalpaEnd");
        names.put(TalpaEvents.Event.BUFFERING, "onTalpaBuffering");
        names.put(TalpaEvents.Event.CUEPOINT, "onTalpaCuePoint");
        names.put(TalpaEvents.Event.PLAYING, "onTalpaPlaying");
        names.put(TalpaEvents.Event.STOPPED, "onTalpaStopped");
        names.put(TalpaEvents.Event.PAUSED, "onTalpaPaused");
        names.put(TalpaEvents.Event.COMPLETED, "onTalpaCompleted");
        return names;
    }

    @Override
    public void emitEvent(TalpaEvents.Event event, WritableMap map) {
        String eventName = getEventName(event);
        // Guards against an Event value added later without a name; such events are never sent.
        if (eventName != null) {
            emitter.emit(eventName, map);
        }
    }

    public String getEventName(TalpaEvents.Event event) {
        return eventNames.get(event);
    }
}
