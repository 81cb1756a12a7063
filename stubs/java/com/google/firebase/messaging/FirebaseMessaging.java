// Stand-in for Firebase Cloud Messaging (firebase-messaging's dependencies do not all resolve as
// AARs from Maven Central): it keeps the auto-init switch.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * Starts false; Firebase Messaging auto-inits by default.
     */
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
