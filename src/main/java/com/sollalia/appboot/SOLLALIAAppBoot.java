/*
 * React Native module whose bootFinished call from JavaScript finishes startup on the MainActivity
 * registered through Companion.setMainActivity. On the UI thread it resolves the promise with the
 * value of showSplashScreenForReal, then enables the multi-color notification icon and sets up the
 * notification channel. It then clears the shared static reference, so each registration is used
 * at most once.
 */
package com.sollalia.appboot;

import androidx.annotation.Keep;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sollalia.MainActivity;

public final class SOLLALIAAppBoot extends ReactContextBaseJavaModule {
    /**
     * Static, so Companion.setMainActivity can set it before any module instance exists;
     * bootFinished reads it and then sets it back to null.
     */
    private static MainActivity mainActivity;
    public static final Companion Companion = new Companion();
    private final ReactApplicationContext reactContext;

    public SOLLALIAAppBoot(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // Gives "SOLLALIAAppBoot", the name JavaScript uses to look up this module.
        return SOLLALIAAppBoot.class.getSimpleName();
    }

    @ReactMethod
    @Keep
    public final void bootFinished(Promise promise) {
        // Copied into a local so the lambda keeps a non-null reference even after the field is
        // cleared.
        MainActivity activity = SOLLALIAAppBoot.mainActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                promise.resolve(activity.showSplashScreenForReal());
                activity.enableMultiColorNotificationIcon();
                activity.setupNotificationChannel();

                // Once this runs, later bootFinished calls find null and skip the block until an
                // activity is registered again.
                mainActivity = null;
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void setMainActivity(MainActivity activity) {
            SOLLALIAAppBoot.mainActivity = activity;
        }
    }
}
