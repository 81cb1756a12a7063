/*
 * Holds the SDK's process-wide state in one singleton and exposes the consent, configuration,
 * vendor and subject-sync operations built on it. setConfiguration must run before initialize,
 * because initDependencies reads config!!.appId. initialize stores the application context and
 * builds the preferences, database, repositories and the two Consent managers once. It also
 * generates an audit id when none is stored, then launches the time sync and the loading work on
 * background scopes. When onSdkReady is called it sets sdkReady, which gates consent, revoke,
 * configuration and vendor-list calls, and it decides whether the consent UI is shown again.
 * notifyEvent forwards each event to listeners on IO and keeps loadState, cmpUiState and
 * lastEventName current for the getters.
 */
package com.selmemex.mobilesdk

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager

import com.selmemex.mobilesdk.acstring.ATPConsent
import com.selmemex.mobilesdk.acstring.AcStringGenerator
import com.selmemex.mobilesdk.auditlog.DauLogger
import com.selmemex.mobilesdk.auditlog.EventRecorder
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.consent2.TranslationsProvider
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.event.ConsentEventListener
import com.selmemex.mobilesdk.geolocation.GeolocationProvider
import com.selmemex.mobilesdk.listener.ConfigurationCallback
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.mobilesdk.listener.VendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConfigurationStorage
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.tcf.PlSdkException
import com.selmemex.mobilesdk.tcf.TCModel
import com.selmemex.mobilesdk.tcf.TcStringDecoder
import com.selmemex.mobilesdk.tcf.TcStringEncoder
import com.selmemex.mobilesdk.util.ConsentUtils
import com.selmemex.mobilesdk.util.LogcatHandler
import com.selmemex.mobilesdk.util.LrConstants
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import com.selmemex.mobilesdk.z.VendorListNetworkProvider
import com.selmemex.mobilesdk.z.VendorNetworkProvider
import com.selmemex.mobilesdk.z.VendorProvider
import com.selmemex.plsdkandroid.PreferenceLinkSdk
import com.selmemex.plsdkandroid.callback.CompletionCallback
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

import java.io.IOException
import java.util.Calendar

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A single instance shared by the whole process. Its fields are written from the caller's thread
 * and from the IO, Default and Main coroutines launched below. The Context it keeps comes from
 * initialize, which passes the application context.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
@SuppressLint("StaticFieldLeak")
internal object PrivacyCore {
    /**
     * Set only by onSdkReady and never cleared here. While false, the public giveConsent,
     * revokeAll, getConfiguration and getGlobalVendorList calls fail through their callbacks.
     * presentUserInterfaceCoroutine also runs the secondary manager's collection while this is
     * false.
     */
    private var sdkReady: Boolean = false
    private var dataProcessingEnabled: Boolean = false
    private var appContext: Context? = null
    /**
     * Must be set by setConfiguration before initialize, because initDependencies builds the
     * configuration endpoint from config!!.appId and hands config!! to ConfigurationProvider.
     */
    internal var config: LRPrivacyManagerConfig? = null
    /**
     * Receives onStatus(true, null) from onSdkReady once loading has finished.
     */
    internal var initCallback: StatusCallback? = null
    /**
     * Passed into each Consent manager when it is built and pushed to live managers by
     * setConsentUpdateCallback, so a forced rebuild keeps the current listener.
     */
    private var consentUpdateCallback: ConsentListener? = null
    /**
     * Writable only inside this object, through setEventCallback and clearEventCallback.
     */
    internal var eventCallback: ConsentEventListener? = null
        private set
    /**
     * Each repository and store below is created lazily by initDependencies. A field that is
     * already non-null is kept, so a second initialize reuses the same instances.
     */
    internal var translationsRepository: TranslationsProvider? = null
    internal var globalVendorListRepository: GvlProvider? = null
    private var disclosureRepository: VendorProvider? = null
    internal var configurationRepository: ConfigurationProvider? = null
    internal var database: DatabaseManager? = null
    internal var preferenceStorage: ConsentPreferences? = null
    private var localStorage: VendorListLoader? = null
    /**
     * Two Consent managers share the same storage and repositories and differ only in the leading
     * flag (false here, true for the secondary). giveConsent and revokeAll update both.
     */
    internal var consentManager: Consent? = null
    private var secondaryConsentManager: Consent? = null
    private var acStringManager: ATPConsent? = null
    /**
     * Null when the configuration has no geo targeting; in that case checkIfGDPRApplies writes no
     * gdprApplies value.
     */
    private var gdprAppliesAllCountries: Boolean? = null
    /**
     * The raw code passed by the app. getLanguage checks it against the configuration's supported
     * locales before using it.
     */
    private var languageCode: String? = null
    private var coroutineJob: Job? = null

    /**
     * Holds a UiState name (VISIBLE, HIDDEN or DISABLED) written by notifyEvent. It stays null
     * until one of those events is sent.
     */
    private var cmpUiState: String? = null
    private var lastEventName: String? = null
    /**
     * Time from TimeProvider recorded at the end of startSdk, after the GDPR decision has been
     * stored.
     */
    internal var lastLoadTime: Long? = null
    /**
     * Set only when PlSdkInitCallback reports success. syncPreferenceLink refuses to sync while
     * this is null or empty.
     */
    internal var apiKey: String? = null
    /**
     * One instance, so registerBackgroundObserver can remove it before adding it and never
     * registers it twice.
     */
    private val backgroundObserver = LRBackgroundObserver()

    /**
     * Starts as STUB. notifyEvent moves it through LOADING and LOADED, and reportError sets ERROR.
     */
    private var loadState: String = UiState.STUB.name

    /**
     * Builds the dependencies in an order where each step can take the results of earlier ones.
     * Preferences come first, then the database and vendor list loader, then translations. Next
     * comes the global vendor list provider, which the disclosure provider wraps, and last the
     * configuration provider. appContext and config must both be non-null here, or the !!
     * assertions throw NullPointerException.
     */
    private fun initDependencies() {
        if (preferenceStorage == null) {
            // Consent data is split across two stores: the app's default shared preferences and a
            // private preferences file opened on the application context.
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext!!)
            val customPrefs =
                appContext?.applicationContext?.getSharedPreferences(
                    "com.selmemex.mobilesdk.preferences",
                    Context.MODE_PRIVATE
                )
            preferenceStorage = ConsentPreferences(defaultPrefs, customPrefs)
        }
        if (database == null) {
            database = DatabaseManager(appContext!!)
        }
        if (localStorage == null) {
            localStorage = VendorListLoader(appContext!!)
        }
        if (translationsRepository == null) {
            // Translations and the global vendor list each get their own ApiClient, although both
            // use the same base address.
            val trApi = ApiClient("https://vendors.cmp.example/", null)
            translationsRepository = TranslationsProvider(trApi, localStorage)
        }
        if (globalVendorListRepository == null) {
            val gvApi = ApiClient("https://vendors.cmp.example/", null)
            val networkProvider = VendorListNetworkProvider(gvApi)
            globalVendorListRepository = GvlProvider(networkProvider, database, localStorage)
        }
        if (disclosureRepository == null) {
            val remoteProvider = VendorNetworkProvider()
            disclosureRepository =
                VendorProvider(remoteProvider, database, globalVendorListRepository)
        }

        if (configurationRepository == null) {
            // The endpoint path embeds config.appId as given; an empty appId still builds a URL
            // here and is rejected later by fetchConfiguration.
            val url =
                "https://gdpr-wrapper.cmp.example/gdpr/${config!!.appId}/"
            val configApi =
                ApiClient(url, null)
            val configStorage = ConfigurationStorage(appContext!!)
            configurationRepository =
                ConfigurationProvider(configApi, preferenceStorage, configStorage, config!!)
        }

        // Not forced, so managers that already exist, and the listeners set on them, survive a
        // repeated initialize.
        initConsentManagers(forceRebuild = false)
    }

    /**
     * With forceRebuild false only missing managers are created. resetConsentData passes true,
     * which replaces all three after it clears storage. Each Consent gets a fresh encoder and
     * decoder and the listener current at build time.
     */
    private fun initConsentManagers(forceRebuild: Boolean = false) {
        if (forceRebuild || consentManager == null) {
            consentManager =
                Consent(
                    false,
                    consentUpdateCallback,
                    database,
                    globalVendorListRepository,
                    preferenceStorage,
                    configurationRepository,
                    TcStringEncoder(),
                    TcStringDecoder()
                )
        }
        if (forceRebuild || secondaryConsentManager == null) {
            secondaryConsentManager =
                Consent(
                    true,
                    consentUpdateCallback,
                    database,
                    globalVendorListRepository,
                    preferenceStorage,
                    configurationRepository,
                    TcStringEncoder(),
                    TcStringDecoder()
                )
        }
        // The additional-consent manager uses the same vendor list, preferences and configuration
        // as the two Consent managers, plus its own AcStringGenerator.
        if (forceRebuild || acStringManager == null) {
            acStringManager =
                ATPConsent(
                    globalVendorListRepository,
                    preferenceStorage,
                    configurationRepository,
                    AcStringGenerator()
                )
        }
    }

    /**
     * Removing first keeps a repeated initialize from adding the same observer twice to the
     * process lifecycle.
     */
    private fun registerBackgroundObserver() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    /**
     * Listener delivery runs later on an IO coroutine, but loadState changes to ERROR before this
     * returns. getLoadState can therefore report ERROR before any listener has heard of it.
     */
    private fun reportError(error: SdkError) {
        CoroutineScope(Dispatchers.IO).launch {
            dispatchError(error)
        }
        loadState = UiState.ERROR.name
    }

    /**
     * Dispatch to listeners is launched on IO, while the state fields are updated synchronously on
     * the caller's thread. Events not matched below, such as SHOULD_PRESENT_CONSENT_WALL and
     * AUDIT_ID_CHANGED, are only dispatched and change no state.
     */
    fun notifyEvent(event: ConsentEvent) {
        CoroutineScope(Dispatchers.IO).launch {
            dispatchEvent(event)
        }
        when (event) {
            ConsentEvent.LOADING -> loadState = UiState.LOADING.name
            ConsentEvent.LOADED -> loadState = UiState.LOADED.name
            ConsentEvent.CMP_UI_SHOWN -> {
                cmpUiState = UiState.VISIBLE.name
                lastEventName = UiEvent.CMP_UI_SHOWN.name
                // These delayed coroutines tell the __tcfapi event listeners; they change no state.
                CoroutineScope(Dispatchers.IO).launch {
                    eventStatusNotifyRetryCoroutine()
                }
            }
            // A finished user action hides the UI state and schedules the final status
            // notification 50 ms later.
            ConsentEvent.USER_ACTION_COMPLETE -> {
                cmpUiState = UiState.HIDDEN.name
                lastEventName = UiEvent.USER_ACTION_COMPLETE.name
                CoroutineScope(Dispatchers.IO).launch {
                    eventStatusNotifyFinalCoroutine()
                }
            }
            ConsentEvent.TC_LOADED -> {
                lastEventName = UiEvent.TC_LOADED.name
                CoroutineScope(Dispatchers.IO).launch {
                    eventStatusNotifyCoroutine()
                }
            }
            ConsentEvent.STUB -> loadState = UiState.STUB.name
            // DISABLED changes only cmpUiState; loadState keeps its previous value, for example
            // LOADED.
            ConsentEvent.DISABLED -> cmpUiState = UiState.DISABLED.name
            else -> {}
        }
    }

    private fun notifyLoaded(shouldBeResurfaced: Boolean) {
        // TC_LOADED is sent only when a TC string is already stored and the UI is not about to be
        // shown again. The loadState change happens whether or not an event listener is set.
        if (preferenceStorage?.getTcString() != null && !shouldBeResurfaced) {
            notifyEvent(ConsentEvent.TC_LOADED)
        }
        // LOADED is sent on every call, with or without the TC_LOADED event before it.
        notifyEvent(ConsentEvent.LOADED)
    }

    /**
     * Only IOException is caught and logged as a warning. Any other exception ends the launching
     * coroutine.
     */
    private suspend fun syncTrueTime(coroutineScope: CoroutineScope) {
        try {
            TimeProvider.instance().syncTime()
        } catch (e: IOException) {
            logWarning(coroutineScope, "NTP error occurred, device time will be used.")
        }
    }

    /**
     * Saves the configured identifying value and its simple class name before syncing. For
     * example, 42L is saved as "42" with type "Long".
     */
    private suspend fun syncUserDataCoroutine(
        field: String,
        callback: SubjectDataCallback,
        shouldUpdate: Boolean,
        continuation: Continuation<SubjectDataCallback>?
    ) {
        config?.plConfiguration?.identifyingValue?.let { preferenceStorage?.saveUserId(it.toString(), it::class.simpleName) }
        syncUserData(field, callback, shouldUpdate, continuation)
    }

    /**
     * Saves the new identifier with the type chosen by setPlConfigIdentifyingValue. When
     * shouldSync is true it starts a sync with a SubjectSyncCallback, no continuation and
     * setPLConfig true.
     */
    private suspend fun setPlConfigIdentifierCoroutine(
        identifyingValue: Any,
        type: String,
        shouldSync: Boolean
    ) {
        preferenceStorage?.saveUserId(identifyingValue.toString(), type)
        if (shouldSync) {
            syncPreferenceLink(null, SubjectSyncCallback(), true)
        }
    }

    /**
     * The vendor list is read at send time and may be null when the repository has not loaded one.
     */
    private suspend fun sendDauLog() {
        DauLogger(
            preferenceStorage,
            configurationRepository,
            database,
            globalVendorListRepository?.getVendorList()
        ).sendDau(
            ApiClient("https://dau.cmp.example/kinesis/streams/", null),
            preferenceStorage
        )
    }

    /**
     * Runs on Default. The primary manager always collects consent, and before sdkReady the
     * secondary manager's result replaces the primary's. The callback fires with (false, null)
     * when any of the three conditions holds. Example: accessible false, shouldShowConsentUi false
     * and forceShow true still fires it. When all three are false the callback is never called.
     */
    private suspend fun presentUserInterfaceCoroutine(
        context: Context?,
        callback: StatusCallback,
        forceShow: Boolean
    ) {
        withContext(Dispatchers.Default) {
            var accessible =
                consentManager!!.collectConsent(context, callback, configurationRepository!!)

            if (!sdkReady) {
                accessible =
                    secondaryConsentManager!!.collectConsent(
                        context,
                        callback,
                        configurationRepository!!
                    )
            }
            if (accessible || shouldShowConsentUi() || forceShow) {
                callback.onStatus(false, null)
            }
        }
    }

    /**
     * Suspends for 50 ms on the main dispatcher without blocking it. eventStatusNotify then runs
     * back on the launching IO coroutine, after notifyEvent has already set lastEventName.
     */
    private suspend fun eventStatusNotifyCoroutine() {
        withContext(Dispatchers.Main) {
            delay(50L)
            logDebug(this@PrivacyCore, "Last event: $lastEventName")
        }
        eventStatusNotify()
    }

    /**
     * Waits 250 ms after CMP_UI_SHOWN, longer than the 50 ms used for TC_LOADED and
     * USER_ACTION_COMPLETE.
     */
    private suspend fun eventStatusNotifyRetryCoroutine() {
        withContext(Dispatchers.Main) {
            delay(250L)
            logDebug(this@PrivacyCore, "CMP UI state: $cmpUiState")
        }
        eventStatusNotifyRetry()
    }

    private suspend fun eventStatusNotifyFinalCoroutine() {
        withContext(Dispatchers.Main) {
            delay(50L)
            logDebug(this@PrivacyCore, "CMP UI state: $cmpUiState")
        }
        eventStatusNotifyFinal()
    }

    /**
     * Update consent data
     */
    suspend fun giveConsent(
        consentData: ConsentData?,
        consentScreen: Int?,
        origin: EventOrigin,
        callback: StatusCallback
    ) {
        // The three managers run in order on Default: additional consent, then primary, then
        // secondary. An exception from an earlier one skips the rest; for example, a failure in
        // acStringManager leaves both Consent managers unchanged.
        try {
            withContext(Dispatchers.Default) {
                acStringManager?.giveConsent(consentData)
                consentManager?.giveConsent(consentData, consentScreen, origin)
                // Skipped when no secondary consent manager is set
                secondaryConsentManager?.giveConsent(consentData, consentScreen, origin)
            }
            // The UI sends USER_ACTION_COMPLETE itself; a choice made through the API is one too.
            if (origin == EventOrigin.API) notifyEvent(ConsentEvent.USER_ACTION_COMPLETE)
            // Success is reported only after all three managers returned and any
            // USER_ACTION_COMPLETE dispatch was launched.
            callback.onStatus(true, null)
        } catch (e: Exception) {
            // Any exception from the managers ends up here, so the callback is invoked exactly
            // once per call; a cancellation of the caller is passed on instead.
            if (e is CancellationException) throw e
            callback.onStatus(
                false,
                SdkError("Not able to give consent, error occurred ${e.localizedMessage}.")
            )
        }
    }

    private suspend fun revokeAllWithOriginCoroutine(
        consentScreen: Int?,
        origin: EventOrigin,
        callback: StatusCallback
    ) {
        try {
            withContext(Dispatchers.Default) {
                acStringManager?.revokeConsent()
                consentManager?.revokeConsent(consentScreen, origin)
                secondaryConsentManager?.revokeConsent(consentScreen, origin)
            }
            if (origin == EventOrigin.API) notifyEvent(ConsentEvent.USER_ACTION_COMPLETE)
            callback.onStatus(true, null)
        } catch (e: Exception) {
            callback.onStatus(false, SdkError("Not able to revoke all, error occurred ${e.localizedMessage}."))
        }
    }

    /**
     * Clears the configuration-updated flag, then requires a non-empty appId. Both failures set
     * ERROR through reportError and throw IllegalArgumentException to the caller.
     */
    internal suspend fun fetchConfiguration() {
        preferenceStorage?.setConfigurationUpdated(false)
        if (config?.appId.isNullOrEmpty()) {
            reportError(SdkError("No appId provided!"))
            throw IllegalArgumentException("No appId provided!")
        }
        logDebug(this, "Fetching configuration...")
        // A failed fetch throws only when the stored appId time is missing or older than seven
        // days. Example: the fetch fails and the stored time is three days old, so isConfigStale
        // is false and loading continues.
        if (configurationRepository?.fetchConfiguration() != true && isConfigStale()) {
            reportError(SdkError("Failed to validate. Provide valid appId!"))
            throw IllegalArgumentException("Failed to validate. Provide valid appId!")
        }
        // Debug logging is turned on only when the current configuration's logging flag is true; a
        // null configuration turns it off.
        with(LogcatHandler.Companion) { setDebugLogging(configurationRepository?.configuration?.logging == true) }
        logDebug(this, "Fetching configuration successfully finished")
        // Rewritten on every pass that does not throw, including one where the fetch failed but
        // the stored time was recent.
        preferenceStorage?.setAppIdTime(TimeProvider.now().time.toString())
    }

    /**
     * Clears the vendor-list-updated flag first. The result is null when no repository exists,
     * otherwise the value retrieveGvl returns.
     */
    internal suspend fun fetchGvl(): Boolean? {
        logDebug(this, "Fetching global vendor list...")
        preferenceStorage?.setGvlUpdated(false)
        return globalVendorListRepository?.retrieveGvl()
    }

    /**
     * The GDPR decision is stored before lastLoadTime is recorded.
     */
    internal suspend fun startSdk() {
        checkIfGDPRApplies()
        lastLoadTime = TimeProvider.now().time
    }

    internal suspend fun syncSubjects() {
        globalVendorListRepository?.checkIfGvlIsChanged(preferenceStorage, configurationRepository?.configuration)
    }

    /**
     * appContext must be assigned before initDependencies, which dereferences it with !!.
     */
    private fun initCallbacks(
        context: Context,
        callback: StatusCallback
    ) {
        initCallback = callback
        appContext = context
        initDependencies()
    }

    /**
     * allCountries true stores "applies". false triggers a geolocation lookup, and a failed lookup
     * (null) also stores "applies". null stores nothing, so any earlier gdprApplies value remains.
     */
    private suspend fun checkIfGDPRApplies() {
        gdprAppliesAllCountries = configurationRepository?.configuration?.geoTargeting?.allCountries
        logDebug(this, "GDPR applies from configuration(allCountries): $gdprAppliesAllCountries")
        if (gdprAppliesAllCountries != null) {
            if (gdprAppliesAllCountries == true) {
                setGdprApplies(true)
            } else {
                val geoProvider =
                    GeolocationProvider(
                        ApiClient("https://geo.cmp.example/", null)
                    )
                val geolocation = geoProvider.getGeolocation()
                if (geolocation != null) {
                    logDebug(this, "Your country and region is: $geolocation")
                    updateGdprFromLocation(geolocation)
                } else {
                    setGdprApplies(true)
                }
            }
        }
    }

    /**
     * With includeSelection true the country list is where GDPR applies; with false it lists the
     * exempt countries. Example: countries [A, B] and a device in C gives not applies when
     * includeSelection is true and applies when it is false. If either field is missing, nothing
     * is stored.
     */
    private fun updateGdprFromLocation(geolocation: Geolocation) {
        if (configurationRepository?.configuration?.geoTargeting?.countries != null &&
            configurationRepository?.configuration?.geoTargeting?.includeSelection != null
        ) {
            val countryList =
                configurationRepository?.configuration?.geoTargeting?.countries
            val includeSelection =
                configurationRepository?.configuration?.geoTargeting?.includeSelection
            if (includeSelection == true) {
                if (countryList!!.contains(geolocation.country)) {
                    setGdprApplies(true)
                } else {
                    setGdprApplies(false)
                }
            } else {
                if (!countryList!!.contains(geolocation.country)) {
                    setGdprApplies(true)
                } else {
                    setGdprApplies(false)
                }
            }
        }
    }

    /**
     * A missing or empty stored time counts as stale. The stored value must parse as a Long, or
     * toLong throws NumberFormatException.
     */
    private fun isConfigStale(): Boolean {
        val appIdTime =
            preferenceStorage!!.getAppIdTime()
        if (appIdTime.isNullOrEmpty()) {
            return true
        }
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000. Example: a time stored eight days ago gives a
        // difference of 691200000, which exceeds it, so the configuration is stale.
        val current = TimeProvider.now().time
        // Stale after seven days (in milliseconds)
        return current - appIdTime.toLong() > 604800000
    }

    internal fun onSdkReady() {
        // sdkReady must be set before resurfaceUi. The automatic presentation it may start goes
        // through presentUserInterfaceCoroutine, which checks this flag.
        sdkReady = true
        // Computed once, so notifyLoaded and resurfaceUi act on the same answer even if storage
        // changes between the two calls.
        val shouldBeResurfaced = shouldShowConsentUi()
        notifyLoaded(shouldBeResurfaced)
        resurfaceUi(shouldBeResurfaced)
        // Reports success once the UI decision is made; any presentation is still running on its
        // own coroutine.
        initCallback?.onStatus(true, null)
    }

    /**
     * There are three outcomes. No resurfacing sends DISABLED. A suppressed UI, or displayNotice
     * explicitly false, sends SHOULD_PRESENT_CONSENT_WALL. Otherwise presentation is launched with
     * forceShow false; a null displayNotice counts as showing.
     */
    internal fun resurfaceUi(shouldBeResurfaced: Boolean) {
        logDebug(this, "UI should be resurfaced value: $shouldBeResurfaced")
        if (shouldBeResurfaced) {
            if (isUiSuppressed()) {
                notifyEvent(ConsentEvent.SHOULD_PRESENT_CONSENT_WALL)
            } else {
                if (configurationRepository?.configuration
                        ?.displayNotice != false
                ) {
                    startSdkWithCallback(PresentationCallback(), false)
                } else {
                    notifyEvent(ConsentEvent.SHOULD_PRESENT_CONSENT_WALL)
                }
            }
        } else {
            notifyEvent(ConsentEvent.DISABLED)
        }
    }

    /**
     * A missing configuration, or a null flag, counts as not suppressed.
     */
    internal fun isUiSuppressed(): Boolean {
        return configurationRepository?.configuration?.suppressUserInterface == true
    }

    /**
     * preferenceStorage must already exist; before initialize the !! assertion throws
     * NullPointerException.
     */
    internal fun shouldShowConsentUi(): Boolean {
        return with(ConsentPolicy.Companion) {
            shouldShowConsent(configurationRepository?.configuration, preferenceStorage!!)
        }
    }

    /**
     * AUDIT_ID_CHANGED is sent only after the new id has been stored.
     */
    private fun generateAuditId() {
        ConsentIdGenerator().generateId(preferenceStorage)
        notifyEvent(ConsentEvent.AUDIT_ID_CHANGED)
        logDebug(this, "Audit id generated.")
    }

    /**
     * Fire-and-forget: the loading started by startInitialization does not wait for the time sync
     * to finish.
     */
    private fun launchInitialSync() {
        val timeSyncScope = CoroutineScope(Dispatchers.Default)
        timeSyncScope.launch { syncTrueTime(this) }
    }

    /**
     * A missing audit id is generated synchronously on the caller's thread, so it is stored before
     * the loading coroutine is launched.
     */
    private fun startInitialization() {
        launchInitialSync()
        val missingAuditId =
            preferenceStorage?.getSelmeMexAuditId().isNullOrEmpty()
        if (missingAuditId) {
            generateAuditId()
        }
        val ioLoadScope = CoroutineScope(Dispatchers.IO)
        ioLoadScope.launch { loadSdkCoroutine(this) }
    }

    /**
     * Stored as the integers 1 or 0 rather than as a Boolean.
     */
    private fun setGdprApplies(status: Boolean) {
        logDebug(this, "GDPR applies is $status")
        if (status) {
            preferenceStorage?.setGdprApplies(1)
        } else {
            preferenceStorage?.setGdprApplies(0)
        }
    }

    /**
     * LOADING is sent first, so loadState is LOADING before any dependency is built. The observer
     * is registered only after loading has been launched.
     */
    fun initialize(context: Context, callback: StatusCallback) {
        logInfo(this, "Acme SDK is initializing...")
        notifyEvent(ConsentEvent.LOADING)
        initCallbacks(context.applicationContext, callback)
        startInitialization()
        registerBackgroundObserver()
    }

    /**
     * Installs the log handler and replaces config. It does not rebuild configurationRepository,
     * which keeps the config instance it was built with. STUB resets loadState.
     */
    fun setConfiguration(lrConfiguration: LRPrivacyManagerConfig) {
        with(LogcatHandler.Companion) { install() }
        this.config = lrConfiguration
        notifyEvent(ConsentEvent.STUB)
        logInfo(this, "Acme SDK configured successfully.")
    }

    fun setCoroutineJob(job: Job) {
        coroutineJob = job
    }

    /**
     * Does nothing before initialize has set appContext, and the callback is then never called.
     * updateConsent becomes forceShow for the presentation.
     */
    fun startSdkWithCallback(callback: StatusCallback, updateConsent: Boolean = false) {
        appContext?.let {
            CoroutineScope(Dispatchers.IO).launch {
                presentUserInterfaceCoroutine(it, callback, updateConsent)
            }
        }
    }

    /**
     * Kept in the field for managers built later and set on both live managers, so a listener
     * replaced here reaches each manager.
     */
    fun setConsentUpdateCallback(consentUpdateCallback: ConsentListener) {
        this.consentUpdateCallback = consentUpdateCallback
        consentManager?.listener = consentUpdateCallback
        secondaryConsentManager?.listener = this.consentUpdateCallback
    }

    /**
     * Passes null consent data, so the managers receive only the screen and origin.
     */
    fun giveConsentWithEventOrigin(
        callback: StatusCallback,
        consentScreen: Int?,
        origin: EventOrigin
    ) {
        giveConsentWithOrigin(callback, null, consentScreen, origin)
    }

    /**
     * Before sdkReady the callback gets the error synchronously and nothing is launched. Otherwise
     * the work runs on IO with origin API, which also sends USER_ACTION_COMPLETE.
     */
    fun giveConsent(
        callback: StatusCallback,
        consentData: ConsentData?,
        consentScreen: Int?
    ) {
        if (!sdkReady) {
            val error = SdkError("Not able to give consent, until SDK is ready.")
            callback.onStatus(
                false,
                error
            )
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            giveConsent(consentData, consentScreen, EventOrigin.API, callback)
        }
    }

    /**
     * Same gate as giveConsent, but the caller chooses the origin. Only EventOrigin.API sends
     * USER_ACTION_COMPLETE.
     */
    fun giveConsentWithOrigin(
        callback: StatusCallback,
        consentData: ConsentData?,
        consentScreen: Int?,
        origin: EventOrigin
    ) {
        if (!sdkReady) {
            callback.onStatus(
                false,
                SdkError("Not able to give consent, until SDK is ready.")
            )
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            giveConsent(consentData, consentScreen, origin, callback)
        }
    }

    fun clearEventCallback() {
        eventCallback = null
    }

    fun setEventCallback(eventCallback: ConsentEventListener) {
        this.eventCallback = eventCallback
    }

    /**
     * The field is cleared first, so the secondary manager receives the same null as the primary.
     */
    fun resetCallbacks() {
        consentUpdateCallback = null
        consentManager?.listener = null
        secondaryConsentManager?.listener = consentUpdateCallback
    }

    /**
     * Before sdkReady the error is returned synchronously; afterwards the revocation runs on IO
     * with origin API.
     */
    fun revokeAll(callback: StatusCallback, consentScreen: Int?) {
        if (!sdkReady) {
            val error = SdkError("Not able to revoke all, until SDK is ready.")
            callback.onStatus(
                false,
                error
            )
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            revokeAllWithOriginCoroutine(consentScreen, EventOrigin.API, callback)
        }
    }

    fun revokeAllWithEventOrigin(callback: StatusCallback, consentScreen: Int?, origin: EventOrigin) {
        if (!sdkReady) {
            val error = SdkError("Not able to revoke all, until SDK is ready.")
            callback.onStatus(
                false,
                error
            )
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            revokeAllWithOriginCoroutine(
                consentScreen,
                origin,
                callback
            )
        }
    }

    /**
     * The checks run in order: feature enabled, apiKey set by a successful initPlSdk,
     * identifyingValue in config, then identifying field. The first check that fails reports
     * FAILURE with an error and resumes the continuation with the same callback. syncSubjectData
     * stays suspended until one of these resumes runs.
     */
    fun syncPreferenceLink(
        continuation: Continuation<SubjectDataCallback>?,
        callback: SubjectDataCallback,
        setPLConfig: Boolean = false
    ) {
        if (configurationRepository?.configuration?.preferenceLink?.enabled == true) {
            logDebug(this, "Syncing data for user started...")
            if (apiKey.isNullOrEmpty()) {
                logError(this, "API KEY should not be null or empty")
                val error = SdkError("API KEY should not be null or empty")
                callback.onSubjectData(null, PLSynchronizationStatus.FAILURE, error)
                continuation?.resume(callback)
                return
            }
            if (config?.plConfiguration?.identifyingValue == null) {
                logError(this, "Identifying value should not be null or empty")
                val error = SdkError("Identifying value should not be null or empty")
                callback.onSubjectData(null, PLSynchronizationStatus.FAILURE, error)
                continuation?.resume(callback)
                return
            }
            val field = configurationRepository?.configuration?.preferenceLink?.identifyingField
            if (field.isNullOrEmpty()) {
                logError(
                    this,
                    "Identifying field should not be null or empty"
                )
                val error = SdkError("Identifying field should not be null or empty")
                callback.onSubjectData(null, PLSynchronizationStatus.FAILURE, error)
                continuation?.resume(callback)
                return
            }
            // On this path the continuation is resumed later, inside the PL SDK callback in
            // syncUserDataCoroutine.
            CoroutineScope(Dispatchers.IO).launch {
                syncUserDataCoroutine(field, callback, setPLConfig, continuation)
            }
        } else {
            logWarning(
                this,
                "PL is not enabled! If you want to enable it change the settings in console."
            )
            val error = SdkError("PL is not enabled! If you want to enable it change the settings in console.")
            callback.onSubjectData(null, PLSynchronizationStatus.FAILURE, error)
            continuation?.resume(callback)
        }
    }

    fun getCoroutineJob(): Job? {
        return coroutineJob
    }

    fun getAuditId(): String? {
        return preferenceStorage?.getSelmeMexAuditId()
    }

    fun getLoadState(): String {
        return loadState
    }

    fun getCmpUiState(): String? {
        return cmpUiState
    }

    fun getLastEventName(): String? {
        return lastEventName
    }

    /**
     * Suspends until syncPreferenceLink or the sync it launches resumes the continuation, then
     * returns the callback that was passed in.
     */
    suspend fun syncSubjectData(callback: SubjectDataCallback): SubjectDataCallback {
        return suspendCoroutine { cont ->
            syncPreferenceLink(cont, callback)
        }
    }

    /**
     * The coroutine stays suspended until PlSdkInitCallback resumes it. That callback also stores
     * apiKey when initialization succeeds.
     */
    suspend fun initPlSdk(apiKey: String): Boolean {
        return suspendCoroutine { cont ->
            try {
                // Requires appContext to be set by initialize. The result is the PL SDK's success.
                appContext?.let {
                    PreferenceLinkSdk.instance.initialize(it, PlSdkInitCallback(cont, apiKey))
                }
            } catch (e: Exception) {
                logError(this, "PL SDK initialization failed with an error:${e.localizedMessage}")
                // Thrown from inside the suspendCoroutine block, so the caller of initPlSdk
                // receives the PlSdkException.
                throw PlSdkException("PL SDK initialization failed with an error:${e.localizedMessage}")
            }
        }
    }

    /**
     * Only String, Int and Long are accepted. Any other type is logged and the call returns, and a
     * null value is only logged.
     */
    internal suspend fun setPlConfigIdentifyingValue(identifyingValue: Any?, updateConsent: Boolean = false) {
        identifyingValue?.let { key ->
            val type = when (key) {
                is String -> "String"
                is Int -> "Int"
                is Long -> "Long"
                else -> {
                    logError(
                        this,
                        "Unable to identify user - invalid ID type, please add user with String or Number ID."
                    )
                    return
                }
            }
            val currentIdentifyingValue = preferenceStorage?.getUserId()
            // Updated whenever the type is accepted, even when the stored id leads to no sync
            // below.
            config?.plConfiguration?.identifyingValue = key
            // Sync and resurfacing happen only when the stored id is an empty string or differs
            // from the new key. Example: stored "abc" and new "xyz" triggers them; a null stored
            // id does not.
            if ((currentIdentifyingValue is String && currentIdentifyingValue.isEmpty()) ||
                (currentIdentifyingValue != null && currentIdentifyingValue != key)
            ) {
                withContext(Dispatchers.Main) {
                    setPlConfigIdentifierCoroutine(key, type, updateConsent)
                }
                // With updateConsent false this is false, so resurfaceUi sends DISABLED.
                val shouldResurface = updateConsent && shouldShowConsentUi()
                resurfaceUi(shouldResurface)
            }
        } ?: logError(
            this,
            "Unable to identify user, please add user id value."
        )
    }

    fun setPlAdditionalData(additionalData: HashMap<String, Any>) {
        config?.plConfiguration?.additionalData = additionalData
    }

    fun getPlAdditionalData(): HashMap<String, Any>? {
        return config?.plConfiguration?.additionalData
    }

    /**
     * A missing interaction time is passed as 0L. The comparison with the stored strings is done
     * by ConsentUtils.isUpdatedAfter.
     */
    fun hasValidConsent(): Boolean {
        val lastInteractionTimestamp = preferenceStorage?.getLastUserInteractionTime() ?: 0L
        val iabToken: String? = preferenceStorage?.getTcString()
        val selmeMexToken: String? = preferenceStorage?.getSelmeMexTcString()
        return ConsentUtils.isUpdatedAfter(lastInteractionTimestamp, iabToken, selmeMexToken)
    }

    fun getConsentRatesEvent(): ConsentRatesEvent {
        val vendorList =
            globalVendorListRepository?.getVendorList()
        val tcString = preferenceStorage?.getTcString() ?: ""
        val selmeMexTcString = preferenceStorage?.getSelmeMexTcString() ?: ""
        val gdprApplies = preferenceStorage?.getGdprApplies()
        return EventRecorder.createEvent(
            tcString,
            selmeMexTcString,
            vendorList,
            configurationRepository,
            gdprApplies,
            true
        )
    }

    fun setLanguageCode(languageCode: String) {
        this.languageCode = languageCode
    }

    /**
     * Returns the requested code when the supported locales contain either the whole code or its
     * first two characters. Example: "de-AT" is accepted when the list holds "de". Blank or
     * one-character codes go straight to the configured default, and "en" is used when no default
     * exists.
     */
    fun getLanguage(): String {
        val configuration =
            configurationRepository?.configuration
        return if (!languageCode.isNullOrBlank() && languageCode!!.length >= 2) {
            val supportedLocales =
                configuration?.supportedLocales
            if (supportedLocales != null && (
                supportedLocales.contains(languageCode!!) ||
                    supportedLocales.contains(languageCode!!.substring(0, 2))
                )
            ) {
                return languageCode ?: "en"
            }
            logWarning(
                this,
                "Provided language($languageCode) not supported, falling back to default language."
            )
            configuration?.defaultLocale ?: "en"
        } else {
            configuration?.defaultLocale ?: "en"
        }
    }

    /**
     * Same result as getLanguage, including its fallbacks.
     */
    fun getLanguageCode(): String {
        return getLanguage()
    }

    fun regenerateAuditId() {
        generateAuditId()
    }

    fun getContext(): Context? {
        return appContext
    }

    fun isSdkReady(): Boolean {
        return sdkReady
    }

    fun isDataProcessingEnabled(): Boolean {
        return dataProcessingEnabled
    }

    fun setDataProcessingEnabled(enabled: Boolean) {
        dataProcessingEnabled = enabled
    }

    fun resetConsentData() {
        preferenceStorage?.removePublisherRestrictionKeys()
        // Every IAB TCF key is removed except gdprApplies, and every SelmeMex key is removed
        // except APP_ID_TIME and the audit id. The GDPR decision, the configuration freshness time
        // and the audit id therefore survive a reset.
        preferenceStorage?.removeKeys(
            LrConstants.IabTcfKey.entries.filter { entry: LrConstants.IabTcfKey ->
                !listOf(
                    LrConstants.IabTcfKey.IABTCF_GDPR_APPLIES_KEY
                ).contains(entry)
            }.mapTo(HashSet()) { entry: LrConstants.IabTcfKey -> entry.key } + LrConstants.SelmeMexKey
                .entries.filter { entry: LrConstants.SelmeMexKey ->
                    !listOf<Any>(
                        LrConstants.SelmeMexKey.APP_ID_TIME,
                        LrConstants.SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY
                    ).contains(entry)
                }.mapTo(HashSet()) { entry: LrConstants.SelmeMexKey -> entry.key }
        )
        // User data is removed after the keys. Defaults are then written from the current cmpId
        // and the vendor list's policy version.
        preferenceStorage?.removeUserData()
        preferenceStorage?.setDefaults(
            configurationRepository?.configuration?.cmpId,
            globalVendorListRepository?.getVendorList()?.tcfPolicyVersion,
            "AA",
            0
        )
        preferenceStorage?.setSelmeMexTcfConfigVersion(
            configurationRepository?.configuration?.configurationVersion ?: 0
        )
        // Forced, so the managers are replaced after storage is reset.
        initConsentManagers(forceRebuild = true)
    }

    /**
     * Before sdkReady the error is sent both to event listeners (via reportError, which also sets
     * ERROR) and to this callback.
     */
    fun getConfiguration(callback: ConfigurationCallback) {
        if (!sdkReady) {
            reportError(SdkError("Configuration can not be fetched until SDK is ready."))
            callback.onConfiguration(null, SdkError("Configuration can not be fetched until SDK is ready."))
            return
        }
        callback.onConfiguration(configurationRepository?.configuration, null)
    }

    /**
     * Any exception from the consent check is logged and turns into null. ConsentUtils may also
     * return null itself.
     */
    fun getVendorConsents(vendors: List<VendorData>): List<VendorConsent>? {
        try {
            return getVendorConsents(
                consentManager?.tcModel,
                secondaryConsentManager?.tcModel,
                globalVendorListRepository?.getVendorList(),
                configurationRepository?.configuration,
                vendors
            )
        } catch (e: Exception) {
            logError(
                this,
                "Not able to retrieve consent data for vendors, error occurred " + e.localizedMessage + "."
            )
        }
        return null
    }

    private fun getVendorConsents(
        tcModel: TCModel?,
        lrTcModel: TCModel?,
        vendorList: VendorList?,
        lrConfig: Configuration?,
        vendors: List<VendorData>
    ): List<VendorConsent>? {
        return ConsentUtils.checkVendorConsents(vendors, tcModel, lrTcModel, lrConfig, vendorList)
    }

    /**
     * Before sdkReady this also sets loadState to ERROR through reportError.
     */
    fun getGlobalVendorList(callback: VendorListCallback) {
        if (sdkReady) {
            callback.onVendorList(globalVendorListRepository?.getVendorList(), null)
        } else {
            reportError(SdkError("Error while fetching global vendor list. SDK not ready yet."))
            callback.onVendorList(null, SdkError("Error while fetching global vendor list. SDK not ready yet."))
        }
    }

    /**
     * Null when the disclosure repository has not been created by initialize.
     */
    internal suspend fun getDisclosureData(vendorId: Int): List<Disclosure>? {
        return disclosureRepository?.getDisclosureData(vendorId)
    }

    fun getIdentifyingValue(): Any? {
        return preferenceStorage?.getUserId()
    }

    fun getStoredTcString(): String? {
        return preferenceStorage?.getTcString()
    }

    fun getStoredSelmeMexTcString(): String? {
        return preferenceStorage?.getSelmeMexTcString()
    }

    fun getStoredAcString(): String? {
        return preferenceStorage?.getIabAddtlConsent()
    }

    fun getConsentData(): ConsentData? {
        return ConsentUtils.buildConsentData(
            consentManager?.tcModel,
            secondaryConsentManager?.tcModel,
            configurationRepository?.configuration
        )
    }

    fun getPublisherConfiguration(): PublisherConfiguration? {
        return configurationRepository?.configuration?.consentDataConfig?.publisher
    }

    fun isPurposeOneTreatment(): Boolean {
        return configurationRepository?.configuration?.consentDataConfig?.purposeOneTreatment ?: false
    }

    fun restoreSharedPreference() {
        preferenceStorage?.flushPending()
    }

    suspend fun sendDailyActiveUser() {
        sendDauLog()
    }

    /**
     * A stored -1 counts as never recorded. Otherwise the stored day of the year is compared with
     * today's; example: stored 45 and today 46 returns true.
     */
    fun isNewDay(): Boolean {
        if (preferenceStorage?.getDailyActiveUsers() == -1) {
            return true
        }
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

        // A null stored value, for example before initialize, also counts as a new day.
        return preferenceStorage?.getDailyActiveUsers()?.let { it != currentDay } ?: true
    }

    fun persistSharedPreference() {
        preferenceStorage?.loadPreferences()
    }

    /**
     * Fire-and-forget on IO; nothing reports completion to the caller.
     */
    fun updateDataSilently() {
        logDebug(this, "Updating data silently...")
        CoroutineScope(Dispatchers.IO).launch {
            with(SilentUpdateTask) { execute() }
        }
    }

    private fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * Must see onComplete at most once, because resuming a suspendCoroutine continuation a second
     * time throws IllegalStateException.
     */
    class PlSdkInitCallback(
        private val continuation: Continuation<Boolean>,
        private val apiKey: String
    ) : CompletionCallback {
        override fun onComplete(success: Boolean, error: Error?) {
            if (success) {
                logDebug(this, "PL SDK initialized")
                setApiKey(apiKey)
            } else {
                logError(this, "PL SDK initialization failed with an error:" + error?.localizedMessage)
            }
            // Resumes on both paths, so initPlSdk returns false on failure instead of staying
            // suspended.
            continuation.resume(success)
        }
    }

    /**
     * Accepts the sync result and does nothing with it.
     */
    class SynchronizationStatusCallback : SubjectDataCallback {
        override fun onSubjectData(data: PLSubjectData?, status: PLSynchronizationStatus, error: SdkError?,) {
        }
    }

    /**
     * Used by resurfaceUi for automatic presentation; it only logs the result.
     */
    private class PresentationCallback : StatusCallback {
        override fun onStatus(success: Boolean, error: SdkError?) {
            logDebug(this, "Consent UI presentation finished: $success")
        }
    }
}
