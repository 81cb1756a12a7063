/*
 * Loads purpose translations for a language by running two jobs in parallel on the IO dispatcher:
 * a local fallback load for each supported locale, and a network fetch for the chosen language.
 * Both feed the shared translations map, keyed by language code. The companion object reads
 * per-language localization and topics by reflection, using the field named after the language
 * code, and returns the "en" field when that lookup throws.
 */
package com.selmemex.mobilesdk.consent2

import android.annotation.SuppressLint
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LangTopic
import com.selmemex.mobilesdk.model.configuration.Localization
import com.selmemex.mobilesdk.model.configuration.Topics
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import java.lang.reflect.Field
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class TranslationsProvider(
    private val retrofitClient: ApiClient,
    private val localLoader: VendorListLoader?
) : TranslationsSource() {
    /**
     * Values may be null, since fallback entries are stored even when the loader is absent or
     * returns nothing.
     */
    private val translations: MutableMap<String, VendorList?> = mutableMapOf()

    suspend fun loadTranslations(configuration: Configuration?, language: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val fallbackJob = async { loadFallbackTranslations(configuration) }
                val onlineJob = async { getOnlineTranslations(language) }

                // Fallback entries are written while that job runs, and the online result is
                // written only after both awaits. So an online list replaces a fallback entry
                // under the same key.
                fallbackJob.await()
                val vendorList = onlineJob.await()

                when {
                    // "en" succeeds without storing anything, because getOnlineTranslations
                    // returns null for it.
                    language == "en" -> true
                    vendorList != null -> {
                        // The key is the language exactly as passed. Fallback keys are truncated
                        // and lowercased, so "de-DE" is stored beside, not over, "de".
                        translations[language] = vendorList
                        true
                    }
                    else -> false
                }
            } catch (e: Exception) {
                logWarning(this, "Error occurred while getting translations. $e")
                false
            }
        }
    }

    private suspend fun loadFallbackTranslations(configuration: Configuration?) {
        logDebug(this, "Loading fallback translations...")

        configuration?.supportedLocales?.forEach { locale ->
            val lang = if (locale.length > 2) locale.substring(0, 2).lowercase(Locale.getDefault()) else locale.lowercase(Locale.getDefault())
            if (lang != "en") {
                // For "de" this asks the loader for "purposes-de.json".
                val vendorList = localLoader?.loadVendorList(String.format("purposes-%s.json", lang))
                vendorList?.parseVendorList()
                translations[lang] = vendorList
            }
        }

        logDebug(this, "Loading fallback translations finished.")
    }

    private suspend fun getOnlineTranslations(language: String): VendorList? {
        if (language == "en")
            return null

        logInfo(this, "Fetching selected language translations...")
        try {
            val retrofitService = retrofitClient.getLanguageService()

            // Truncated but not lowercased, so "de-DE" requests "de" while "DE" is sent as-is.
            val lang = if (language.length > 2) language.substring(0, 2) else language

            val localization = retrofitService.fetchPurposes(lang)
            logDebug(this, "Localization: $localization")
            // A non-2xx response is logged and falls through to the null return, the same as a
            // thrown network error.
            if (localization.isSuccessful) {
                val vendorList = localization.body()
                vendorList?.parseVendorList()
                return vendorList
            } else {
                logWarning(this, "Fetching selected language error. ${localization.message()}")
            }
        } catch (e: Exception) {
            logWarning(this, "Fetching selected language error. $e")
        }

        return null
    }

    /**
     * Hands back the internal map itself, so entries added by later loads are visible to earlier
     * callers.
     */
    fun getTranslations(): Map<String, VendorList?> {
        return translations
    }

    companion object LocalizationLookup {

        // Reads the field named after the selected language code
        @SuppressLint("DefaultLocale")
        fun getLocalization(selectedLanguage: String, configuration: Configuration?): LangLocalization? {
            return try {
                if (configuration != null) {
                    var localization: LangLocalization? = null
                    if (configuration.localization != null) {
                        // The language must match a declared field name exactly. A missing field
                        // such as "de-DE" throws NoSuchFieldException, which the catch turns into
                        // the "en" localization.
                        val field: Field = configuration.localization!!.javaClass.getDeclaredField(selectedLanguage)
                        field.isAccessible = true
                        localization = field.get(configuration.localization!!) as LangLocalization?
                    }
                    // When configuration.localization is null, this returns null rather than the
                    // "en" fallback.
                    localization
                } else {
                    logError(this, "Localization not available.")
                    null
                }
            } catch (e: Exception) {
                logError(this, "Localization not available. ${e.localizedMessage}")
                // Only exceptions reach the "en" fallback; a null configuration takes the logged
                // null branch instead.
                return configuration?.localization?.en
            }
        }

        // Reads the field named after the selected language code
        @SuppressLint("DefaultLocale")
        fun getTopics(selectedLanguage: String, configuration: Configuration?): List<LangTopic>? {
            return try {
                if (configuration != null) {
                    var topics: List<LangTopic>? = null
                    if (configuration.topics != null) {
                        val field: Field = configuration.topics!!.javaClass.getDeclaredField(selectedLanguage)
                        field.isAccessible = true
                        // The cast cannot check element types, so a field of another list type
                        // passes here and fails only when an element is used.
                        topics = field.get(configuration.topics!!) as List<LangTopic>?
                    }
                    topics
                } else {
                    logError(this, "Topics not available.")
                    null
                }
            } catch (e: Exception) {
                logError(this, "Topics not available. ${e.localizedMessage}")
                // On any reflection failure, this returns the "en" topics, or null if topics are
                // missing.
                return configuration?.topics?.en
            }
        }
    }
}
