/*
 * Exposes Leanplum to JavaScript: user ID, user attributes, events, push and tips preferences, and
 * a consent call made directly to the Leanplum HTTP API. The isEnabled flag, set only by setGDRP,
 * gates setGigyaUID, setUserId, setValue and trackEvent, so these do nothing until consent is
 * given; the Test variants skip that gate. Push and tips choices live in the default shared
 * preferences, the same file LeanplumPushMessageReceiver reads and SOLLALIADeviceManager uses.
 * setGDRP records the flag before consentUpdate sends a block or unblock request, and a failed
 * request leaves consentFailed set so the next setGDRP retries.
 */
package com.sollalia.leanplum;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumDeviceIdMode;
import com.leanplum.internal.Util;
import com.selmemex.mobilesdk.network.BaseUrls;
import com.sollalia.R;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Leanplum react module: user attributes, events, push settings and consent. */
public final class TRAPLeanplumManager extends ReactContextBaseJavaModule {

    /** The SOLLALIA leanplum companion. */
    public static final class TRAPLeanplumManagerCompanion {
        private TRAPLeanplumManagerCompanion() {}
    }

    public static final TRAPLeanplumManagerCompanion Companion = new TRAPLeanplumManagerCompanion();

    private final ReactApplicationContext reactContext;
    private final SharedPreferences sharedPreferences;
    /**
     * Starts false; gated calls made before setGDRP(true) are dropped, not queued.
     */
    private boolean isEnabled = false;
    /** Set when the last consent request failed, so setGDRP sends the same state again. */
    private volatile boolean consentFailed = false;

    /** Tells the Leanplum API to block or unblock this device according to the consent. */
    private void consentUpdate() {
        // Builds a new Retrofit client and a new OkHttp client for each consent request.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(BaseUrls.rebase("https://api.leanplum.com/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(new OkHttpClient.Builder().build())
                        .build();

        final String appId = getReactApplicationContext().getString(R.string.leanplum_app_id);
        String accessKey;

        // Both operands are fixed text and differ even when case is ignored, so this branch is
        // never taken and the production access key is always used.
        if (StringsKt.equals("veronicaProd", "dev", true)) {
            accessKey =
                    getReactApplicationContext()
                            .getString(R.string.leanplum_access_key_development);
        } else {
            accessKey =
                    getReactApplicationContext()
                            .getString(R.string.leanplum_access_key_production);
        }

        // Takes the device ID in advertising ID mode and sends it as the userId field.
        final String id =
                Util.getDeviceId(LeanplumDeviceIdMode.ADVERTISING_ID).id;

        // A null apiVersion with mask 4 yields the default "1.0.6"; the last argument is only a
        // marker.
        LeanplumInfo info = new LeanplumInfo(appId, accessKey, null, id, 4, null);

        // Sends "unblock" when consent is on and "block" when it is off. ConsentCallback reports a
        // failed request.
        retrofit.create(LeanplumApi.class)
                .sendAction(ConsentAction.Companion.fromEnabled(isEnabled).getLabel(), info)
                .enqueue(new ConsentCallback(() -> consentFailed = true));
    }

    public TRAPLeanplumManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
    }

    @Override
    public String getName() {
        return TRAPLeanplumManager.class.getSimpleName();
    }

    @Keep
    @ReactMethod
    public final void getLeanplumID(Promise promise) {
        promise.resolve(Leanplum.getUserId());
    }

    @Keep
    @ReactMethod
    public final void getPushNotificationsEnabled(Promise promise) {
        // Defaults to true when nothing is stored, the same default the push receiver uses.
        promise.resolve(sharedPreferences.getBoolean(PUSH_NOTIFICATIONS_ENABLED_KEY, true));
    }

    @Keep
    @ReactMethod
    public final void getReceiveTips(Promise promise) {
        promise.resolve(sharedPreferences.getBoolean(RECEIVE_TIPS_KEY, false));
    }

    @Keep
    @ReactMethod
    public final void setGDRP(boolean enabled) {
        // Only a change of state, or the same state after a failed request, makes a network
        // request. The flag is assigned first because consentUpdate reads it.
        if (isEnabled == enabled && !consentFailed) return;
        isEnabled = enabled;
        // Example: with the flag false, setGDRP(true) sends unblock. If that request fails,
        // consentFailed turns true, so a second setGDRP(true) is no longer skipped and sends
        // unblock again. Clearing the flag here, before the new request, lets that request's own
        // failure set it again.
        consentFailed = false;
        consentUpdate();
    }

    @Keep
    @ReactMethod
    public final void setGigyaUID(String uid) {
        if (!isEnabled) return;
        // Stores the Gigya UID as the Leanplum attribute named guid, and setValue applies the
        // consent gate again.
        setValue(GIGYA_UID_KEY, uid);
    }

    public final void setGigyaUIDTest(String uid) {
        setValueTest(GIGYA_UID_KEY, uid);
    }

    @Keep
    @ReactMethod
    public final void setPushNotificationsEnabled(boolean enabled) {
        // Only stored locally; LeanplumPushMessageReceiver reads the value on each incoming push.
        sharedPreferences.edit().putBoolean(PUSH_NOTIFICATIONS_ENABLED_KEY, enabled).apply();
    }

    @Keep
    @ReactMethod
    public final void setReceiveTips(boolean enabled) {
        // Not gated by isEnabled: the attribute is sent to Leanplum and the choice is stored
        // either way.
        final Map<String, Object> traits = MapsKt.mapOf(TuplesKt.to(RECEIVE_TIPS_KEY, Boolean.valueOf(enabled)));
        Leanplum.setUserAttributes(traits);
        sharedPreferences.edit().putBoolean(RECEIVE_TIPS_KEY, enabled).apply();
    }

    @Keep
    @ReactMethod
    public final void setUserId(String userId) {
        if (!isEnabled) return;

        // This clears the whole default preferences file, which SOLLALIADeviceManager also uses.
        // Push, tips and dark mode choices reset along with the user.
        sharedPreferences.edit().clear().apply();
        Leanplum.setUserId(userId);
    }

    public final void setUserIdTest(String userId) {
        // Same as setUserId, without the consent check.
        sharedPreferences.edit().clear().apply();
        Leanplum.setUserId(userId);
    }

    @Keep
    @ReactMethod
    public final void setValue(String key, String value) {
        if (!isEnabled) return;

        // Each call sends a map holding only this one key.
        final Map<String, Object> traits = MapsKt.mapOf(TuplesKt.to(key, value));
        Leanplum.setUserAttributes(traits);
    }

    public final void setValueTest(String key, String value) {
        final Map<String, Object> traits = MapsKt.mapOf(TuplesKt.to(key, value));
        Leanplum.setUserAttributes(traits);
    }

    @Keep
    @ReactMethod
    public final void trackEvent(String event, ReadableMap map) {
        if (!isEnabled) return;
        // A null map is passed on as null params, not as an empty map.
        Leanplum.track(event, map == null ? null : map.toHashMap());
    }

    public final void trackEventTest(String event, ReadableMap map) {
        Leanplum.track(event, map == null ? null : map.toHashMap());
    }

    public static final String GIGYA_UID_KEY = "guid";
    public static final String PUSH_NOTIFICATIONS_ENABLED_KEY =
            "push_notifications_enabled_key";
    public static final String RECEIVE_TIPS_KEY = "receive_tips";
}
