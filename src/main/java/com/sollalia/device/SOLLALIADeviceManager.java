/*
 * Bridges two device settings to JavaScript: the dark mode choice, kept under one key in the
 * default shared preferences, and the Firebase Remote Config values, converted to JSON text. Dark
 * mode has three states: an absent key means follow the system, and setDarkMode writes the key
 * while resetDarkMode removes it. Remote config is reported only after native code sets the static
 * flag through Companion.setRemoteConfigFetched, and until then getRemoteConfig resolves an empty
 * object. Results reach JavaScript as JSON strings through promises, not as native maps.
 */
package com.sollalia.device;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** React module exposing the dark mode setting and the remote config values to the JS side. */
public final class SOLLALIADeviceManager extends ReactContextBaseJavaModule {

    /** The SOLLALIA device manager companion. */
    public static final class SOLLALIADeviceManagerCompanion {
        private SOLLALIADeviceManagerCompanion() {}

        /**
         * Writes the static flag, so every module instance sees the change. Call it with true once
         * the remote values are ready, or getRemoteConfig keeps answering an empty object.
         */
        public final void setRemoteConfigFetched(boolean fetched) {
            remoteConfigFetched = fetched;
        }
    }

    public static final SOLLALIADeviceManagerCompanion Companion = new SOLLALIADeviceManagerCompanion();

    private final ReactApplicationContext reactContext;
    private final SharedPreferences sharedPreferences;
    /**
     * Static so the companion, which holds no module instance, can set it.
     */
    private static boolean remoteConfigFetched = false;

    public SOLLALIADeviceManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
    }

    @Override
    public String getName() {
        return SOLLALIADeviceManager.class.getSimpleName();
    }

    /**
     * Resolves the promise with JSON such as {"isSystemTheme":true,"isDarkMode":true} when no
     * choice is stored and the system is in night mode. With a stored false it gives isSystemTheme
     * false and isDarkMode false, whatever the system says.
     */
    @Keep
    @ReactMethod
    public final boolean getDarkMode(Promise promise) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        final boolean currentDark;
        if (!sharedPreferences.contains(DARK_MODE_ENABLED_KEY)) {
            // No stored choice: follow the system night mode
            currentDark =
                    (reactContext.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        } else {
            currentDark = sharedPreferences.getBoolean(DARK_MODE_ENABLED_KEY, false);
        }

        // Uses the same key test as above, so isSystemTheme is true exactly when currentDark came
        // from the system configuration.
        jsonObject.put("isSystemTheme", !sharedPreferences.contains(DARK_MODE_ENABLED_KEY));
        jsonObject.put("isDarkMode", currentDark);
        promise.resolve(jsonObject.toString());

        return currentDark;
    }

    @Keep
    @ReactMethod
    public final void getRemoteConfig(Promise promise) throws JSONException {
        JSONObject json = new JSONObject();

        Map<String, FirebaseRemoteConfigValue> frcResponse =
                FirebaseRemoteConfig.getInstance().getAll();
        // Exact "true" or "false" becomes a boolean, and text that parses to a JSON object or
        // array is nested as that structure. Anything else, empty or malformed text included, stays
        // a string, so "42" is sent as the string "42", not a number.
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : frcResponse.entrySet()) {
            final String key = entry.getKey();
            final FirebaseRemoteConfigValue fbVal = entry.getValue();
            final String value = fbVal.asString();

            // asBoolean is reached only for this exact lowercase text, so "TRUE" or "1" stays a
            // string.
            if (value.equals("false") || value.equals("true")) {
                json.put(key, fbVal.asBoolean());
                continue;
            }

            Object parsed;
            try {
                parsed = new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                parsed = value;
            }

            if (parsed instanceof JSONObject) {
                json.put(key, new JSONObject(value));
            } else if (parsed instanceof JSONArray) {
                json.put(key, new JSONArray(value));
            } else {
                json.put(key, value);
            }
        }

        // The JSON is built even when the flag is false; only the answer is replaced by an empty
        // object.
        if (remoteConfigFetched) {
            promise.resolve(json.toString());
        } else {
            promise.resolve("{}");
        }
    }

    @Keep
    @ReactMethod
    public final void resetDarkMode(Promise promise) {
        // Removing the key, rather than writing false, makes getDarkMode follow the system setting
        // again.
        sharedPreferences.edit().remove(DARK_MODE_ENABLED_KEY).apply();
        promise.resolve(null);
    }

    @Keep
    @ReactMethod
    public final void setDarkMode(boolean enabled) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getDarkMode already sees the value.
        sharedPreferences.edit().putBoolean(DARK_MODE_ENABLED_KEY, enabled).apply();
    }

    public static final String DARK_MODE_ENABLED_KEY = "dark_mode_enabled_key";
}
