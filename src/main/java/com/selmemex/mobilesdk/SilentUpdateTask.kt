package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Background data refresh.
 *
 * Loads the GVL and the configuration in parallel. If the GVL load succeeded, the UI config
 * update is launched on the main thread and translations are loaded; when that succeeds too,
 * the vendor list is saved. Afterwards the preference link timeout is checked and the
 * follow-up tasks are started.
 *
 * Any exception is caught and logged so that a failed refresh never crashes the host app.
 */
internal object SilentUpdateTask {
    suspend fun CoroutineScope.execute() {
        try {
            withContext(Dispatchers.IO) {
                val gvlDeferred = async { PrivacyCore.fetchGvl() }
                val configDeferred = async { PrivacyCore.fetchConfiguration() }
                val gvlSuccess = gvlDeferred.await()
                // Awaited even though the result is unused, so the configuration is loaded before
                // the translations and the preference link read it.
                configDeferred.await()

                // Compared with true so that a null result counts as a failure.
                if (gvlSuccess == true) {
                    // withContext waits for coroutines launched here before execute returns. A
                    // failure in any of them comes out of withContext into the catch below.
                    launch(Dispatchers.Main) { PrivacyCore.syncSubjects() }
                    val translationsSuccess = PrivacyCore.translationsRepository?.loadTranslations(configuration = PrivacyCore.configurationRepository?.configuration, language = PrivacyCore.getLanguage())
                    if (translationsSuccess == true) {
                        PrivacyCore.globalVendorListRepository?.saveVendorList(
                            configuration = PrivacyCore.configurationRepository?.configuration,
                            translationsLite = PrivacyCore.translationsRepository?.getTranslations()
                        )
                    }
                }

                val configuration = PrivacyCore.configurationRepository?.configuration
                val preferenceLink = configuration?.preferenceLink
                if (preferenceLink?.enabled == true) {
                    // The unit is in milliseconds. An unrecognised option gives 0, so the
                    // expiration equals the last load time. For example, 5 "minutes" adds 300,000
                    // ms.
                    val unit = when (preferenceLink.timeoutOption) {
                        "minutes" -> 60L * 1000L
                        "hours" -> 3600L * 1000L
                        "seconds" -> 1L * 1000L
                        else -> 0L
                    }
                    // Without a last load time the link counts as expired
                    val expiration = PrivacyCore.lastLoadTime?.plus((preferenceLink.timeoutValue ?: 0L) * unit) ?: 0L
                    // A null suppression flag also skips the sync.
                    if (expiration < TimeProvider.now().time && PrivacyCore.isUiSuppressed() == false) {
                        PrivacyCore.syncSubjectData(SubjectSyncCallback())
                    }
                }

                if (PrivacyCore.hasValidConsent()) {
                    PrivacyCore.consentManager?.recreateStorage()
                }
                PrivacyCore.resurfaceUi(PrivacyCore.shouldShowConsentUi())
                launch { clearDatabaseCoroutine() }
                launch { delayedRetryCoroutine(this) }
            }
        } catch (e: Exception) {
            logWarning("Silent update failed: ${e.localizedMessage}")
        }
    }
}
