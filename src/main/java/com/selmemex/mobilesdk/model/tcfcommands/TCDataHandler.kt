/*
 * Builds a TCF-style TCData snapshot from stored consent preferences and delivers it to a
 * TcDataCallback. executeCommand checks the callback type, the stored GDPR status and any vendor
 * id filter, then calls getTcData. getTcData returns early when GDPR does not apply. Otherwise it
 * decodes the stored TC string for the out-of-band vendor sets on the IO dispatcher, then parses
 * the stored bit strings and publisher restrictions on the Main dispatcher. Any parsing exception
 * is logged and yields null, which executeCommand reports as an unsuccessful callback.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.PrivacyCore
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.decoder.TcStringDecoder
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.listener.tcf.TcDataCallback
import com.selmemex.mobilesdk.model.PubRestrictionType
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TCDataHandler() {

    /* Parse bit strings (eg: 101100..) from shared prefs into a map with keys 1-length. */
    private fun parseBinary(
        bitString: String?,
        filterIds: IntArray?
    ): Map<String, Boolean> {
        // A null or empty string gives an empty map, a non-empty filter gives one entry per
        // requested id, and otherwise each character becomes an entry with a 1-based key. For
        // example, "101" with no filter gives {"1":true,"2":false,"3":true}, and with filter [2,5]
        // gives {"2":false,"5":false}.
        return when {
            bitString.isNullOrEmpty() -> emptyMap()

            filterIds != null && filterIds.isNotEmpty() -> filterIds.associate { id ->
                // Ids beyond the bit string are reported as false
                id.toString() to (!bitString.isNullOrEmpty() && id <= bitString.length && bitString[id - 1] == '1')
            }

            else -> bitString.mapIndexed { index: Int, ch: Char ->
                (index+1).toString() to (ch.equals('1'))
            }.toMap()

        }
    }

    /**
     * Result is purpose id mapped to (vendor id mapped to restriction type), read from a fresh
     * decode of the stored TC string; it is empty when there is no TC string or it has no
     * restrictions.
     */
    private fun parsePublisherRestrictions(
        filterIds: IntArray?,
        preferences: ConsentPreferences?
    ): Map<String, Map<String, Int>> {

        val tcData = if (preferences?.tcString != null) {
            TcStringDecoder().decode(preferences.tcString!!)
        } else {
            null
        }
        val pubRestrictions = tcData?.tcModel?.publisherRestrictions

        // For example, restrictions (purpose 2, vendors [1,4], type 1) and (purpose 2, vendors
        // [7], type 0) with filter [4,7] give {"2": {"4":1, "7":0}}; when two restrictions name
        // the same vendor, the later one in the list wins because map addition keeps the
        // right-hand value.
        if (pubRestrictions.isNullOrEmpty()) return emptyMap()

        // Restrictions that share a purpose id are merged into one vendor map. A null filter
        // keeps every vendor, and a null restriction type is reported as 3.
        return pubRestrictions.groupBy({ it.purposeId.toString() }) { pubRestriction ->
                    (pubRestriction.vendors?.filter { vendorId ->
                        filterIds == null || vendorId in filterIds
                    }?.associate { vendorId ->
                        vendorId.toString() to (pubRestriction.restrictionType ?: PubRestrictionType.UNDEFINED.value)
                    } ?: emptyMap())
        }.mapValues { (_, vendors) -> vendors.reduce { all, more -> all + more } }
    }

    /**
     * Maps vendor ids to whether they appear in the first (isFirstParty) or second out-of-band
     * consent set of the decoded TC string.
     */
    private suspend fun parseOOBData(
        isFirstParty: Boolean, filterIds: IntArray?, databaseManager: DatabaseManager?,
        preferences: ConsentPreferences?
    ): Map<String, Boolean> {

        val tcData = if (preferences?.tcString != null) {
            TcStringDecoder().decode(preferences.tcString!!)
        } else {
            null
        }

        val oobIds = if (isFirstParty) {
            tcData?.firstConsentSet?.vendorIds
        } else {
            tcData?.secondConsentSet?.vendorIds
        }

        // An empty or absent consent set yields no entries even when a filter is given.
        return if (oobIds.isNullOrEmpty()) {
            return emptyMap()

        } else if (filterIds != null && filterIds.isNotEmpty()) {
            filterIds.associate { vendorId ->
                vendorId.toString() to (vendorId in oobIds)
            }

        } else {
            // Without a filter the keys come from every vendor id in the database, so a null
            // DatabaseManager gives an empty map.
            databaseManager?.getAllVendorIds()?.associate { vendorId ->
                vendorId.toString() to (vendorId in oobIds)
            } ?: emptyMap()
        }
    }

    /**
     * filterIds narrows only the vendor consent, vendor legitimate interest, out-of-band and
     * publisher restriction maps; purpose, special feature and publisher maps always hold every
     * stored bit.
     */
    suspend fun getTcData(
        databaseManager: DatabaseManager?,
        preferences: ConsentPreferences?,
        filterIds: IntArray? = null
    ): TCData? {

        val tcString = preferences?.tcString
        val tcfPolicyVersion = 2
        val cmpId = preferences?.cmpSdkId
        val cmpVersion = 1
        // True only when the stored value is exactly 1; null or any other number counts as not
        // applying.
        val gdprApplies = preferences?.gdprApplies == 1

        // If gdpr Applies false, return empty and leave other fields null.
        if (!gdprApplies) return TCData(
            null, tcfPolicyVersion, cmpId, cmpVersion, gdprApplies,
            null, null, null, null, null, null, null, null, null, null, null, null, null
        )

        // The states as the IAB TCF v2 API names them: TC_LOADED gives "tcloaded", LOADED "loaded".
        val lastEventStatus = PrivacyCore.getLastEventName()?.lowercase()?.replace("_", "")
        val cmpStatus = PrivacyCore.getLoadState().lowercase()
        val isServiceSpecific = true
        val useNonStandardTexts = preferences?.useNonStandardStacks == 1
        val publisherCC = preferences?.publisherCc
        val purposeOneTreatment = preferences?.purposeOneTreatment == 1

        // Stays null unless every step inside the try succeeds, because the assignment is the last
        // step.
        var tcData: TCData? = null

        // Run OOB data parsing in background
        withContext(Dispatchers.IO) {
            try {
                val oobFirstParty = parseOOBData(true, filterIds, databaseManager, preferences)
                val oobSecondParty = parseOOBData(false, filterIds, databaseManager, preferences)
                val outOfBand = OutOfBand(oobFirstParty, oobSecondParty)

                // withContext suspends until this block finishes, so tcData is already set when
                // the function returns.
                withContext(Dispatchers.Main) {
                    val purpose = PairConsents(
                        parseBinary(preferences?.purposeConsents, null),
                        parseBinary(preferences?.purposeLegitimateInterests, null)
                    )
                    val vendor = PairConsents(
                        parseBinary(preferences?.vendorConsents, filterIds),
                        parseBinary(preferences?.vendorLegitimateInterests, filterIds)
                    )
                    val specialFeatureOptins =
                        parseBinary(preferences?.specialFeaturesOptIns, null)
                    val publisher = Publisher(
                        parseBinary(preferences?.publisherConsent, null),
                        parseBinary(preferences?.publisherLegitimateInterests, null),
                        PairConsents(
                            parseBinary(preferences?.publisherCustomPurposesConsents, null),
                            parseBinary(
                                preferences?.publisherCustomPurposesLegitimateInterests,
                                null
                            )
                        ),
                        parsePublisherRestrictions(filterIds, preferences)
                    )

                    tcData = TCData(
                        tcString, tcfPolicyVersion,
                        cmpId, cmpVersion, gdprApplies,
                        lastEventStatus, cmpStatus, isServiceSpecific,
                        useNonStandardTexts, publisherCC, purposeOneTreatment,
                        outOfBand,
                        purpose, vendor, specialFeatureOptins, publisher,
                        GVL = "",
                        preferences?.iabAddtlConsent,
                    )
                }

            } catch (e: Exception) {
                // The exception is not rethrown, so the caller sees a null result instead.
                logError("Get TCData parsing error: ${e.localizedMessage}.")
            }
        }

        return tcData
    }

    /**
     * callback and filterIds arrive untyped and are checked at runtime below.
     */
    suspend fun executeCommand(
        callback: Any?,
        filterIds: Any?,
        context: Context?
    ) {
        // Preferences combine the default shared preferences of the given context with a named
        // preferences file taken from PrivacyCore's context; a null context leaves this null,
        // which then falls into the unknown-GDPR branch.
        val consentPreferences = context?.let {
            ConsentPreferences(
                PreferenceManager.getDefaultSharedPreferences(it.applicationContext),
                PrivacyCore.getContext()?.applicationContext
                    ?.getSharedPreferences("com.selmemex.mobilesdk.preferences", Context.MODE_PRIVATE)
            )
        }
        val databaseManager = context?.let { DatabaseManager(it.applicationContext) }
        // A callback of the wrong type is only logged and never invoked.
        if (callback !is TcDataCallback) {
            return logError("__tcfapi: getTCFData unexpected callback type.")
        }

        val gdprApplies = consentPreferences?.gdprApplies
        // A missing value (null) marks an unknown GDPR status. The callback is not invoked in that
        // case.
        val isGDPRAppliesUnknown = gdprApplies == null
        if (isGDPRAppliesUnknown) {
            return logError("__tcfapi: GDPR applies is unknown.")
        }

        // A filter that is not an IntArray, or an empty array, is treated as no filter.
        val filterIdsList = filterIds as? IntArray
        if (filterIdsList == null || filterIdsList.isEmpty()) {
            val newTCData = getTcData(databaseManager, consentPreferences)
            // The success flag mirrors whether TCData was produced.
            callback.onTcData(newTCData, newTCData != null)
            logInfo("__tcfapi: Sent callback for getTCFData.")
        } else {
            // Only positive vendor ids are accepted
            if (filterIdsList.any { it <= 0 }) {
                // One zero or negative id rejects the whole request: for example, [3, 0] gives
                // onTcData(null, false) without any parsing.
                callback.onTcData(null, false)
                return logError("__tcfapi: Invalid number found in getTCData parameters.")
            }
            val newTCData = getTcData(databaseManager, consentPreferences, filterIdsList)
            callback.onTcData(newTCData, newTCData != null)
            return logInfo("__tcfapi: Sent callback for filtered getTCFData.")
        }
    }
}
