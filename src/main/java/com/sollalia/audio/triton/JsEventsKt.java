/*
 * Static helpers that send a named event to JavaScript through the RCTDeviceEventEmitter module of
 * the given context. The two-argument form sends an empty native map instead of null.
 */
package com.sollalia.audio.triton;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public final class JsEventsKt {
    private JsEventsKt() {
    }

    public static final void emit(ReactContext context, String name, WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, params);
    }

    public static void emit(ReactContext context, String name) {
        emit(context, name, new WritableNativeMap());
    }
}
