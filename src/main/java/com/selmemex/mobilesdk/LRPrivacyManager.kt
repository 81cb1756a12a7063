package com.selmemex.mobilesdk

import android.content.Context
import androidx.annotation.Keep
import com.selmemex.mobilesdk.event.ConsentEventListener
import com.selmemex.mobilesdk.listener.ConfigurationCallback
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.mobilesdk.listener.VendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.TcfApiCommand
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.model.tcfcommands.PingReturnHandler
import com.selmemex.mobilesdk.model.tcfcommands.TCDataHandler
import com.selmemex.mobilesdk.util.logError
import java.util.HashMap
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every member delegates to PrivacyCore, so the configuration, language, identity and callbacks
 * set here are shared by the whole process rather than held per caller.
 */
object LRPrivacyManager {
    /**
     * Public API for the SelmeMex SDK
     *
     * Sets the configuration to willingly use within the app for the SDK.
     *
     * @param lrConfiguration The input Configuration.
     */
    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        PrivacyCore.setConfiguration(lrConfiguration)
    }

    /**
     * Public API for the SelmeMex SDK
     *
     * To initialize the SDK.
     *
     * @param lrCompletionHandlerCallback The completion handler to run after successful initialization
     * @param context Context of the application.
     */
    fun initialize(
        context: Context,
        lrCompletionHandlerCallback: StatusCallback
    ) {
        PrivacyCore.initialize(context, lrCompletionHandlerCallback)
    }
    /**
     * Public API for the SelmeMex SDK
     *
     * Presents the consent user interface.
     *
     * @param callback Callback for system status.
     */
    fun presentUserInterface(callback: StatusCallback) {
        PrivacyCore.startSdkWithCallback(callback, true)
    }

    /**
     * Clears everything in the shared preference.
     */
    fun clearSharedPreference() {
        PrivacyCore.resetConsentData()
    }

    /**
     * Performs a sync.
     */
    fun doSync(lrPLSyncCallback: SubjectDataCallback) {
        PrivacyCore.syncPreferenceLink(null, lrPLSyncCallback, true)
    }

    /**
     * To be notified about the SDK sync status.
     *
     * @param callback The callback to be called.
     */
    fun setLRPrivacyManagerCallback(callback: ConsentEventListener) {
        PrivacyCore.setEventCallback(callback)
    }

    /**
     * To remove the existing callback.
     */
    fun removeLRPrivacyManagerCallback() {
        PrivacyCore.clearEventCallback()
    }

    /**
     * End user can set the language manually to override default settings
     *
     * @param code user inputted language value
     */
    fun setLanguage(code: String) {
        PrivacyCore.setLanguageCode(code)
    }

    /**
     * End user can access the locale user selected language if set.
     *
     * @return The set user preferred language or null
     */
    fun currentLocale(): String? {
        return PrivacyCore.getLanguageCode()
    }

    /**
     * Sets the additional data dictionary
     *
     * @param additionalData user inputted optional data
     */
    fun setPlConfigAdditionalData(additionalData: HashMap<String, Any>) {
        PrivacyCore.setPlAdditionalData(additionalData)
    }

    /**
     * End user can access the configured additional data dictionary if set
     *
     * @return The set additional data dictionary or null
     */
    val plConfigAdditionalData: HashMap<String, Any>?
        get() = PrivacyCore.getPlAdditionalData()

    /**
     * User can set the identifier
     *
     * @param userIdentifier User inputted identifier
     */
    fun setPlConfigIdentifyingValue(userIdentifier: Any) {
        // The value is set asynchronously on the main thread, so setPlConfigIdentifyingValue
        // returns before it is applied. A currentIdentity call made straight afterwards may still
        // return the previous value.
        CoroutineScope(Dispatchers.Main).launch {
            PrivacyCore.setPlConfigIdentifyingValue(userIdentifier, updateConsent = true)
        }
    }

    /**
     * User can request to view the set identifier
     *
     * @return The identifier
     */
    fun currentIdentity(): Any? {
        return PrivacyCore.getIdentifyingValue()
    }

    /**
     * To be notified about the consent string update.
     *
     * @param consentUpdateCallback The callback to be called.
     */
    fun setConsentStringUpdateCallback(consentUpdateCallback: ConsentListener) {
        PrivacyCore.setConsentUpdateCallback(consentUpdateCallback)
    }

    /**
     * To remove the existing callback.
     */
    fun removeConsentStringUpdateCallback() {
        PrivacyCore.resetCallbacks()
    }
    /**
     * Persists the shared preference.
     */
    fun persistSharedPreference(){
        return PrivacyCore.persistSharedPreference()
    }
    /**
     * Restores the shared preference.
     */
    fun restoreSharedPreference(){
        return PrivacyCore.restoreSharedPreference()
    }

    /**
     * Gives consent to all vendors and purposes
     *
     * @param callback Callback to be notified on completion.
     * @param consentSource the consent source
     */
    fun acceptAll(callback: StatusCallback, consentSource: Int = 1) {
        // Takes the same path as giveConsent, called with null consent data.
        return PrivacyCore.giveConsent(callback, null, consentSource)
    }

    /**
     * Revokes consent from all vendors and purposes
     *
     * @param callback Callback to be notified on completion.
     * @param consentSource the consent source
     */
    fun revokeAll(callback: StatusCallback, consentSource: Int = 1) {
        // The consentSource default matches acceptAll and giveConsent, so all three report the
        // same source unless one is passed.
        return PrivacyCore.revokeAll(callback, consentSource)
    }

    /**
     * Returns the current TCF String if any (otherwise returns null).
     */
    val IABTCString: String?
        get() = PrivacyCore.getStoredTcString()

    /**
     * User access the stored AC value
     *
     * @return the saved value
     */
    val ACString: String?
        get() = PrivacyCore.getStoredAcString()

    /**
     * Returns the current LRTC String if any (otherwise returns null).
     */
    val LRTCString: String?
        get() = PrivacyCore.getStoredSelmeMexTcString()

    /**
     * Returns the current consent data, if any (otherwise returns null).
     */
    val consentData: ConsentData?
        get() = PrivacyCore.getConsentData()

    /**
     * Checks the consent against the provided list.
     *
     * @param vendors to check consent against.
     */
    fun checkConsent(vendors: List<VendorData>): List<VendorConsent>? {
        return PrivacyCore.getVendorConsents(vendors)
    }

  /**
     * Grants consent.
     *
     * @param status the consent data to grant.
     * @param callback a completion handler to run after successful grant.
     * @param consentSource the consent source.
     */
    fun giveConsent(
        callback: StatusCallback,
        status: ConsentData?, consentSource: Int = 1) {
        PrivacyCore.giveConsent(callback, status, consentSource)
    }

    /**
     * To reset the audit ID
     */
    fun resetAuditId() {
        PrivacyCore.regenerateAuditId()
    }

    /**
     * To get the audit ID.
     */
    fun getAuditId(): String? {
        return PrivacyCore.getAuditId()
    }

    /**
     * To get the global vendor list.
     *
     * @param callback Receives the global vendor list
     */
    fun getGlobalVendorList(callback: VendorListCallback) {
        PrivacyCore.getGlobalVendorList(callback)
    }

    /**
     * To determine the purpose one treatment status
     */
    fun getPurposeOneTreatment(): Boolean {
        return PrivacyCore.isPurposeOneTreatment()
    }

    /**
     * To return the consent_type from a user interaction
     */
    fun getConsentType(): ConsentRatesEvent? {
        return PrivacyCore.getConsentRatesEvent()
    }

    /**
     * Return the configuration from the SDK
     */
    fun getPublisherTcConfiguration(): PublisherConfiguration? {
        return PrivacyCore.getPublisherConfiguration()
    }

    fun getConfiguration(callback: ConfigurationCallback){
        PrivacyCore.getConfiguration(callback)
    }
}

/**
 * One handler is shared by every call, so a listener added in one call can be removed in a later
 * one. The other commands build a fresh handler for each call.
 */
private val eventStatusListenerHandler = EventStatusListenerCommandHandler()

/**
 * TCF API entry point. Only API version 2 is supported.
 */
@Keep
fun __tcfapi(command: String, apiVersion: Int, callback: Any?, parameter: Any?) {
    // Only API version 2 is served. Any other version is logged and dropped without invoking the
    // callback, so the caller gets no answer at all.
    if (apiVersion != 2) {
        Logger.getLogger("__tcfapi").logError("__tcfapi Unknown apiVersion.")
        return
    }
    when (command) {
        TcfApiCommand.GET_TC_DATA.commandName -> {
            // GET_TC_DATA is queued onto the main thread rather than run in place. __tcfapi
            // therefore returns before the callback fires, even when called from the main thread
            // itself.
            CoroutineScope(Dispatchers.Main).launch {
                TCDataHandler().executeCommand(callback, parameter, PrivacyCore.getContext())
            }
        }
        TcfApiCommand.PING.commandName -> {
            // PING runs on the caller's thread and answers before __tcfapi returns.
            PingReturnHandler().executeCommand(callback, PrivacyCore.getContext())
        }
        TcfApiCommand.ADD_EVENT_LISTENER.commandName -> {
            // Adding a listener is queued on the main thread, while removal runs at once on the
            // caller's thread. An add followed immediately by a remove can reach the handler in
            // reverse order, with the remove arriving first.
            CoroutineScope(Dispatchers.Main).launch {
                eventStatusListenerHandler.addListener(apiVersion, callback, PrivacyCore.getContext())
            }
        }
        TcfApiCommand.REMOVE_EVENT_LISTENER.commandName -> {
            eventStatusListenerHandler.removeListener(apiVersion, callback, parameter)
        }
        else -> {
            // Unknown commands are likewise only logged, and the callback is never invoked.
            Logger.getLogger("__tcfapi").logError("__tcfapi Unknown command.")
        }
    }
}
