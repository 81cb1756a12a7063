/*
 * Fetches the vendor list and configuration in parallel, stores configuration-derived defaults,
 * and starts optional preference-link and core SDK work. It then refreshes translations and vendor
 * data depending on whether the vendor list changed. Every job launched here is a child of the
 * given scope, so a caller such as withContext waits for it before resuming. Finally it settles
 * the preference-link identifying value and refreshes subject data and consent storage.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.preflink.LRPreferenceLinkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun configSyncCoroutine(scope: CoroutineScope) {

    // Both fetches start at once; the awaits below only fix when each result is read.
    val globalVendorListDeferred = scope.async { PrivacyCore.fetchGvl() }
    val configDeferred = scope.async { PrivacyCore.fetchConfiguration() }

    // The result is nullable; only an explicit true counts as updated further down.
    val globalVendorListUpdated = globalVendorListDeferred.await()

    configDeferred.await()
    // Set the configurationVersion as soon as we have the configuration data
    PrivacyCore.preferenceStorage?.setSelmeMexTcfConfigVersion(
        PrivacyCore.configurationRepository?.configuration?.configurationVersion ?: 0)

    // Ensure CMP ID and TCF policy version are saved
    PrivacyCore.preferenceStorage?.saveDefaultsIfEmpty(
        PrivacyCore.configurationRepository?.configuration?.cmpId,
        PrivacyCore.globalVendorListRepository?.getVendorList()?.tcfPolicyVersion,
        "AA",
        0
    )

    PrivacyCore.configurationRepository?.configuration?.preferenceLink?.let { plConfig ->
        val apiKey = plConfig.apiKey
        // A null enabled flag counts as disabled.
        if (plConfig.enabled == true && null != apiKey) {
            PrivacyCore.initPlSdk(apiKey)
        }
    }

    // Not awaited here, but the enclosing scope still waits for it as a child.
    scope.launch {
        PrivacyCore.startSdk()
    }

    if (globalVendorListUpdated != true) {
        PrivacyCore.database?.let {
            // The database is empty: load translations and use the fallback vendor list
            if (it.isDbEmpty()) {
                PrivacyCore.translationsRepository?.loadTranslations(
                    PrivacyCore.configurationRepository?.configuration,
                    PrivacyCore.getLanguage()
                )
                // Must follow loadTranslations, because the fallback list is built from the
                // translations just loaded.
                PrivacyCore.globalVendorListRepository?.useFallbackVendorList(
                    PrivacyCore.configurationRepository?.configuration,
                    PrivacyCore.translationsRepository?.getTranslations()
                )
            }
        }

    } else {
        scope.launch(Dispatchers.Default) {
            PrivacyCore.syncSubjects()
        }
        // A missing translations repository yields false, so the vendor list is then not saved.
        val vendorTranslationUpdated =
            PrivacyCore.translationsRepository?.loadTranslations(
                PrivacyCore.configurationRepository?.configuration,
                PrivacyCore.getLanguage()
            )
                ?: false
        if (vendorTranslationUpdated) {
            PrivacyCore.globalVendorListRepository?.saveVendorList(
                PrivacyCore.configurationRepository?.configuration,
                PrivacyCore.translationsRepository?.getTranslations()
            )
        }
    }

    val identifyingValue = PrivacyCore.config?.plConfiguration?.identifyingValue
    if (null != identifyingValue) {
        PrivacyCore.setPlConfigIdentifyingValue(identifyingValue)
    } else {
        // With no configured identifying value, the preference-link config is replaced and seeded
        // with the stored user ID; if config is null, neither step happens.
        PrivacyCore.config?.plConfiguration = LRPreferenceLinkConfig()
        PrivacyCore.config?.plConfiguration?.identifyingValue = PrivacyCore.preferenceStorage?.userId
    }

    if (!PrivacyCore.isUiSuppressed()) {
        PrivacyCore.syncSubjectData(PrivacyCore.SynchronizationStatusCallback())
    }
    if (PrivacyCore.hasValidConsent()) {
        PrivacyCore.consentManager?.recreateStorage()
    }
}
