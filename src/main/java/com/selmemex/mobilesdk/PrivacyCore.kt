package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.acstring.ATPConsent
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logWarning
import com.selmemex.plsdkandroid.callback.CompletionCallback
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.f0
import kotlinx.coroutines.withContext
import kotlinx.coroutines.y0

/**
 * Every manager and repository below starts as null, and each call site uses a safe call, so an
 * unset one is skipped rather than failing.
 */
object PrivacyCore {

    private var preferenceLinkManager: ATPConsent? = null
    private var consentManager: Consent? = null
    private var secondaryConsentManager: Consent? = null
    private var preferenceStorage: ConsentPreferences? = null
    private var configurationRepository: ConfigurationProvider? = null
    private var globalVendorListRepository: GvlProvider? = null

    //region - Data

    /**
     * Update consent data
     */
    suspend fun giveConsent(
        consentData: ConsentData,
        requestHttpCode: Int?,
        origin: EventOrigin,
        callback: StatusCallback
    ) {
        try {
            withContext(y0.a()) {
                // Managers are updated in a fixed order. If one throws, the later ones are skipped
                // and earlier updates are not rolled back.
                preferenceLinkManager?.giveConsent(consentData)
                consentManager?.giveConsent(consentData, requestHttpCode, origin)
                // Skipped when no secondary consent manager is set
                secondaryConsentManager?.giveConsent(consentData, requestHttpCode, origin)
            }
            // Success is reported only after all managers finish, including when none are set.
            callback.onStatus(true, null)
        } catch (e: Exception) {
            // Any exception from the managers ends up here, so the callback is invoked exactly
            // once per call.
            callback.onStatus(
                false,
                SdkError("Not able to give consent, error occurred ${e.localizedMessage}.")
            )
        }
    }

    //endregion

    //region - Initialization

    private suspend fun syncTrueTime(coroutineScope: f0) {
        try {
            // Only IOException falls back to device time; other exceptions propagate to the
            // caller.
            TimeProvider.instance().syncTime()
        } catch (e: IOException) {
            logWarning(coroutineScope, "NTP error occurred, device time will be used.")
        }
    }

    suspend fun initializeSdkState() {

    }

    suspend fun loadConfigurationState() {

    }

    suspend fun loadGvlState(): Any? {
        return null
    }

    private suspend fun startSdk() {
        initializeSdkState()
    }

    private suspend fun fetchConfiguration() {
        loadConfigurationState()
    }

    private suspend fun fetchGvl(): Any? {
        return loadGvlState()
    }

    private suspend fun syncSubjects() {
        // A null configuration is passed when no configuration repository is set.
        globalVendorListRepository?.checkIfGvlIsChanged(preferenceStorage, configurationRepository?.getConfiguration())
    }

    //endregion

    //region - Helpers

    private fun setApiKey(apiKey: String) {

    }

    //endregion

    class PlSdkInitCallback(
        private val continuation: Continuation<Boolean>,
        private val apiKey: String
    ) : CompletionCallback {
        override fun onComplete(success: Boolean, error: Error?) {
            if (success) {
                logDebug(this, "PL SDK initialized")
                // The API key is stored only when initialization succeeds.
                setApiKey(apiKey)
            } else {
                logError(this, "PL SDK initialization failed with an error:" + error?.localizedMessage)
            }
            // Resumed on both paths so the suspended caller always gets the result. A second
            // onComplete would fail to resume again.
            continuation.resume(success)
        }
    }

    class SynchronizationStatusCallback : SubjectDataCallback {
        override fun onSubjectData(data: PLSubjectData?, status: PLSynchronizationStatus, error: SdkError?,) {
        }
    }

    class PresentationCallback : StatusCallback {
        override fun onStatus(success: Boolean, error: SdkError?) {
            // Logged whatever the success flag or error.
            logDebug(this, "UI presented")
        }
    }

}
