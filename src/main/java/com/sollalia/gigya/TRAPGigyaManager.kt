/*
 * Exposes Gigya account login, registration, profile update and logout to React Native JavaScript
 * as a native module. Every promise here resolves with null, so JavaScript learns account state
 * only from emitted events. The constructor loads the Gigya screen-set configuration from remote
 * config into gigyaConfig, and showScreen reads it to pick the screen-set id and start screen and
 * to forward its context map. JavaScript must call initBridge first, because it creates the
 * emitter that sendEvent needs, registers the session receiver and emits the current account.
 * Account results, errors, session loss and logout are reported under four event names, which
 * getConstants exports.
 */
package com.sollalia.gigya

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.gigya.android.sdk.GigyaLoginCallback
import com.gigya.android.sdk.GigyaPluginCallback
import com.gigya.android.sdk.network.GigyaError
import com.gigya.android.sdk.ui.plugin.GigyaPluginEvent
import com.google.firebase.remoteconfig.ktx.get
import com.sollalia.MainActivity
import com.sollalia.gigya.models.GigyaExtendAccount
import com.sollalia.utils.JsonConfigReader
import com.google.gson.Gson

// Event names sent to JS
private const val ACCOUNT_LOGOUT = "onTalpaGigyaLoggedOut"
private const val ACCOUNT_LOGIN = "onTalpaGigyaLoggedIn"
private const val ACCOUNT_UPDATE = "onTalpaGigyaProfileUpdate"
private const val ACCOUNT_REFRESH = "onTalpaGigyaRefresh"

class TRAPGigyaManager(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    EventSender {

    companion object {
        // Screensets react-native-sdk components
        // Login
        private const val SCREEN_LOGIN = "login"
        private const val START_SCREEN_LOGIN = "login"
        // Registration
        private const val SCREEN_REGISTRATION = "registration"
        private const val START_SCREEN_REGISTRATION = "registration"
        // Update profile
        private const val SCREEN_UPDATE_PROFILE = "updateProfile"
        private const val START_SCREEN_GIGYA_UPDATE_PROFILE = "updateProfile"
        // Keys for the remote config and the screen-set parameters
        const val REMOTE_CONFIG_GIGYA_KEY = "gigya"
        private const val KEY_CONTEXT = "context"
        private const val KEY_DEVICE_TYPE = "deviceType"
        private const val KEY_LANGUAGE = "lang"
        private const val KEY_SCREENS = "screens"
        private const val KEY_SCREEN = "screen"
        private const val KEY_SCREEN_START = "startScreen"
        private const val KEY_PROFILE_EXTRAS = "extraProfileFields"
        // Values for the screen-set parameters
        private const val VALUE_PHONES = "phones"
        private const val VALUE_MOBILE = "mobile"
        private const val VALUE_NL_INF = "nl-inf"
    }

    /**
     * Returns the simple class name, "TRAPGigyaManager", which JavaScript uses to look the module
     * up.
     */
    override fun getName(): String {
        return this::class.java.simpleName
    }

    /**
     * Holds the parsed remote-config JSON, or null when remote config was unavailable at
     * construction. showScreen reads screen-set ids from it by key, along with its "screens" map
     * of start screens and its optional "context" map.
     */
    internal var gigyaConfig: ReadableMap? = null
    /**
     * Emits the account under eventName, serialized by Gson. Any error is reported as a logout. The
     * promise always resolves with null, so JS learns the outcome only from the events.
     */
    private fun getAccount(promise: Promise?, eventName: String = ACCOUNT_REFRESH) {
        gigya.getAccount(true, object : GigyaLoginCallback<GigyaExtendAccount>() {
            override fun onSuccess(obj: GigyaExtendAccount) {
                sendEvent(eventName, Gson().toJson(obj))
                promise?.resolve(null)
            }

            override fun onError(error: GigyaError) {
                sendEvent(ACCOUNT_LOGOUT, null)
                promise?.resolve(null)
            }
        })
    }

    // Broadcast receiver for session expired and session invalid actions
    private val sessionLifecycleReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the two session actions registered in initBridge produce a logout event. Any
            // other action, or a null intent, is ignored.
            if (intent?.action == "intent_action_session_expired" || intent?.action == "intent_action_session_invalid") {
                sendEvent(ACCOUNT_LOGOUT, null)
            }
        }
    }

    /**
     * Opens the screen set stored in gigyaConfig under configKey, starting at the screen mapped
     * under screenKey in its "screens" map. It resolves the promise with null when the flow ends
     * in login, logout or dismissal.
     */
    private fun showScreen(promise: Promise, configKey: String, screenKey: String) {
        // Fixed device-type, language and extra-profile-field values are sent with every screen
        // set. A LinkedHashMap keeps them in insertion order.
        val adHocConfig: MutableMap<String, Any> = LinkedHashMap()
        adHocConfig[KEY_DEVICE_TYPE] = VALUE_MOBILE
        adHocConfig[KEY_LANGUAGE] = VALUE_NL_INF
        adHocConfig[KEY_PROFILE_EXTRAS] = VALUE_PHONES
        // The optional context map is copied into a plain Kotlin map so it can travel with the
        // fixed values. Without a "context" key in the config, no context is sent.
        if (gigyaConfig != null && gigyaConfig!!.hasKey(KEY_CONTEXT)) {
            val contextParams: MutableMap<String, Any> = LinkedHashMap()
            for ((key, value) in gigyaConfig!!.getMap(KEY_CONTEXT)!!.toHashMap()) {
                contextParams[key] = value
            }
            adHocConfig[KEY_CONTEXT] = contextParams
        }
        // This state is shared by the callbacks below for one screen-set run. canResolve turns
        // false on any plugin error, so the profile refresh is skipped. resolved marks that the
        // promise has been handed off, so later callbacks skip resolving it. currentScreen holds
        // the last submitted screen id.
        var canResolve = true
        var resolved = false
        var currentScreen: String? = null
        val screenCallback = object : GigyaPluginCallback<GigyaExtendAccount>() {
            // Callback sent on successful login.
            override fun onLogin(accountObj: GigyaExtendAccount) {
                super.onLogin(accountObj)
                sendEvent(ACCOUNT_LOGIN, Gson().toJson(accountObj))
                if (!resolved) {
                    resolved = true
                    promise.resolve(null)
                }
            }

            override fun onError(event: GigyaPluginEvent?) {
                super.onError(event)
                canResolve = false
            }

            // Sent when screen is about to be dismissed.
            override fun onHide(event: GigyaPluginEvent, reason: String?) {
                super.onHide(event, reason)
                val screens = gigyaConfig?.getMap(KEY_SCREENS)
                val updateProfileScreen = screens?.getString(SCREEN_UPDATE_PROFILE)
                // Example: if screens.updateProfile is "Profile-Update" and the last submit came
                // from "Profile-Update", hiding refetches the account, emits it as ACCOUNT_UPDATE
                // and lets getAccount resolve the promise. After an error, or for another screen,
                // the promise is resolved with null below unless it is already resolved.
                if (canResolve && updateProfileScreen != null && currentScreen?.contains(updateProfileScreen) == true) {
                    resolved = true
                    getAccount(promise, ACCOUNT_UPDATE)
                }
                if (!resolved) {
                    resolved = true
                    promise.resolve(null)
                }
            }

            // Callback sent on logout
            override fun onLogout() {
                super.onLogout()
                sendEvent(ACCOUNT_LOGOUT, null)
                if (!resolved) {
                    resolved = true
                    promise.resolve(null)
                }
            }

            override fun onSubmit(event: GigyaPluginEvent) {
                // Records the screen id from the submit event for onHide. A missing entry becomes
                // the string "null".
                currentScreen = event.eventMap[KEY_SCREEN].toString()
                super.onSubmit(event)
            }
        }

        // Set start screen based on RemoteConfig
        val screens = gigyaConfig?.getMap(KEY_SCREENS)
        // The start screen is set only when the config maps screenKey; otherwise the parameter is
        // left out.
        if (screens != null && screens.getString(screenKey) != null) {
            adHocConfig[KEY_SCREEN_START] = screens.getString(screenKey) as Any
        }
        // The screen-set id comes from gigyaConfig under configKey, for example the "login" entry
        // for showLoginScreen.
        gigya.showScreenSet(
            gigyaConfig?.getString(configKey),
            true,
            adHocConfig,
            screenCallback
        )
    }

    @ReactMethod
    override fun getConstants(): Map<String, String> {
        // These are exported as module constants so JavaScript listeners subscribe with the same
        // event names that sendEvent emits.
        return mapOf(
            "ACCOUNT_LOGIN" to ACCOUNT_LOGIN,
            "ACCOUNT_LOGOUT" to ACCOUNT_LOGOUT,
            "ACCOUNT_UPDATE" to ACCOUNT_UPDATE,
            "ACCOUNT_REFRESH" to ACCOUNT_REFRESH
        )
    }

    @ReactMethod
    @Keep
    fun initBridge(promise: Promise) {
        // The emitter is created once and kept. It must exist before getAccount below so that the
        // initial account or logout event reaches JavaScript.
        if (emitter == null) {
            emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        }
        val filter = IntentFilter()
        filter.addAction("intent_action_session_expired")
        filter.addAction("intent_action_session_invalid")
        // This registration is paired with the unregister in onCatalystInstanceDestroy.
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(sessionLifecycleReceiver, filter)
        // Emits the current account as ACCOUNT_REFRESH, or ACCOUNT_LOGOUT on error, then resolves
        // with null.
        getAccount(promise)
    }

    @ReactMethod
    @Keep
    fun logout(promise: Promise) {
        gigya.logout()
        // The logout event is sent right after the SDK logout call, without waiting for any SDK
        // result.
        sendEvent(ACCOUNT_LOGOUT, null)
        promise.resolve(null)
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // Stops session broadcasts from reaching this module once the React instance is torn down.
        LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(sessionLifecycleReceiver)
    }

    /**
     * GigyaProvider is a function object, so lazy uses it as the initializer. The SDK instance is
     * fetched on first use and reused afterward.
     */
    private val gigya by lazy(GigyaProvider.instance)

    private var isEnabled = false
    @ReactMethod
    @Keep
    fun setGDRP(isEnabled: Boolean) {
        if (this.isEnabled == isEnabled) return
        this.isEnabled = isEnabled
    }

    @ReactMethod
    @Keep
    fun showLoginScreen(promise: Promise) {
        // The same key names both the screen-set id in gigyaConfig and the start-screen entry in
        // its screens map.
        showScreen(promise, SCREEN_LOGIN, START_SCREEN_LOGIN)
    }

    @ReactMethod
    @Keep
    fun showRegistrationScreen(promise: Promise) {
        showScreen(promise, SCREEN_REGISTRATION, START_SCREEN_REGISTRATION)
    }

    @ReactMethod
    @Keep
    fun showUpdateProfileScreen(promise: Promise) {
        showScreen(promise, SCREEN_UPDATE_PROFILE, START_SCREEN_GIGYA_UPDATE_PROFILE)
    }

    private var emitter: DeviceEventManagerModule.RCTDeviceEventEmitter? = null

    /**
     * Returns null and drops the event when initBridge has not yet created the emitter. Payloads
     * are JSON account strings or null.
     */
    override fun sendEvent(event: String, payload: String?): Unit? {
        return emitter?.emit(event, payload)
    }

    /**
     * Runs after the property initializers declared above it, so gigyaConfig's null initializer
     * does not overwrite this assignment. Moving this block above that declaration would reset the
     * config to null.
     */
    init {

        // Get the Gigya config from RemoteConfig
        val remoteConfig = MainActivity.remoteConfigHolder.remoteConfig()
        if (remoteConfig != null) {
            // The Firebase get operator returns the value stored under "gigya", which is read here
            // as a JSON string.
            val configString = remoteConfig[REMOTE_CONFIG_GIGYA_KEY]
                .asString()
            gigyaConfig = JsonConfigReader.jsonToReadableMap(configString)
        } else {
            gigyaConfig = null
        }
    }
}
