package com.selmemex.mobilesdk;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Simple class used to be notified of app background and retrigger appropriate methods
 */
public final class LRBackgroundObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForegrounded() {
        // Each return to the foreground refreshes data silently, but only once the SDK is ready
        // and data processing is still off.
        if (PrivacyCore.INSTANCE.isSdkReady() && !PrivacyCore.INSTANCE.isDataProcessingEnabled()) {
            PrivacyCore.INSTANCE.updateDataSilently();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackgrounded() {
    }
}
