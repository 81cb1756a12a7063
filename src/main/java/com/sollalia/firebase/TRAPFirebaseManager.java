/*
 * Applies one consent flag from JavaScript to Firebase Analytics collection, Cloud Messaging auto
 * init and Crashlytics collection together.
 */
package com.sollalia.firebase;

import androidx.annotation.Keep;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

/** The SOLLALIA firebase manager react module. */
public final class TRAPFirebaseManager extends ReactContextBaseJavaModule {

    /**
     * Starts false, so only a change of state reaches Firebase; a first setGDRP(false) leaves each
     * SDK's own setting untouched.
     */
    private boolean isEnabled = false;
    private final ReactApplicationContext reactContext;

    public TRAPFirebaseManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return TRAPFirebaseManager.class.getSimpleName();
    }

    @Keep
    @ReactMethod
    public final void setGDRP(boolean enabled) {
        if (isEnabled == enabled) return;
        FirebaseAnalytics.getInstance(reactContext).setAnalyticsCollectionEnabled(enabled);
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        // Recorded after all three calls, so if one of them throws the flag stays unchanged and
        // the next identical call tries again.
        isEnabled = enabled;
    }
}
