/*
 * Gates Facebook app event logging behind a consent flag set from JavaScript. setGDRP switches the
 * SDK's automatic event logging and auto init together and then fully initializes the SDK, but
 * only when the flag changes. trackEvent logs only while the flag is on, copying its params into a
 * Bundle of strings. The AppEventsLogger is built lazily on the first tracked event, so no logger
 * exists before consent.
 */
package com.sollalia.facebook;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.Map;

/** The SOLLALIA facebook manager react module. */
public final class TRAPFacebookManager extends ReactContextBaseJavaModule {

    /**
     * Starts false, so a first setGDRP(false) returns early and leaves the SDK settings as they
     * were.
     */
    private boolean isEnabled = false;
    private final ReactApplicationContext reactContext;
    private final Lazy<AppEventsLogger> loggerDelegate = LazyKt.lazy(new LoggerProvider());

    private AppEventsLogger getLogger() {
        return loggerDelegate.getValue();
    }

    public TRAPFacebookManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return TRAPFacebookManager.class.getSimpleName();
    }

    @Keep
    @ReactMethod
    public final void setGDRP(boolean enabled) {
        if (isEnabled == enabled) return;

        FacebookSdk.setAutoLogAppEventsEnabled(enabled);
        FacebookSdk.setAutoInitEnabled(enabled);
        // Called after both flags are set, and on a switch to false as well as to true.
        FacebookSdk.fullyInitialize();
        isEnabled = enabled;
    }

    @Keep
    @ReactMethod
    public final void trackEvent(String event, ReadableMap params) {
        if (!isEnabled) return;

        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, Object>> iterator = params.getEntryIterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Every value is flattened to its toString text, so numbers and booleans arrive as
            // strings, and a null as "null".
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The logger comes from the lazy holder, so the first call pays for creating it.
        getLogger().logEvent(event, bundle);
    }

    /** Creates the app events logger on first use. */
    private final class LoggerProvider extends Lambda<AppEventsLogger> implements Function0<AppEventsLogger> {
        LoggerProvider() {
            super(0);
        }

        @Override
        public AppEventsLogger invoke() {
            return AppEventsLogger.newLogger(reactContext);
        }
    }
}
