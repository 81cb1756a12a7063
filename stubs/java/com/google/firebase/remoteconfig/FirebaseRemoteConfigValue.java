// Stand-in for a Firebase Remote Config value (see FirebaseRemoteConfig.java).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    public FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        // Firebase also accepts "1", "yes" and "on".
        return Boolean.parseBoolean(value);
    }
}
