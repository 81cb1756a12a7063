/*
 * Builds, stores and announces a TCF consent string from the user's choices, the vendor list and
 * the SDK configuration. giveConsent and revokeConsent both go through getTcStringData, which
 * loads the vendor list, normalizes the caller's choices and assembles a TcString, and then
 * through applyTcString, which encodes it, persists it and notifies. The encoded tcString and its
 * decoded tcModel are the shared state: both are set before anything is stored or announced. The
 * isSelmeMexTcString flag splits every step. When it is set, only ids above the standard ranges
 * are kept, shifted down into a second string. That string is stored under its own key and
 * announced through a longer path.
 */
package com.selmemex.mobilesdk

import android.content.Context
import android.content.Intent
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.consent.PublisherTCEntry
import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.listener.StatusCallback
import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.mobilesdk.auditlog.AuditLogger
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.tcf.TcString
import com.selmemex.mobilesdk.tcf.TcStringBuilder
import com.selmemex.mobilesdk.tcf.TcStringDecoder
import com.selmemex.mobilesdk.tcf.TcStringEncoder
import com.selmemex.mobilesdk.util.ConsentStringEncoder
import com.selmemex.mobilesdk.util.Timestamp
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class is responsible for holding the given consent and saving/notifying the callbacks.
 */
internal class Consent(
    private val isSelmeMexTcString: Boolean,
    var listener: ConsentListener?,
    private val database: DatabaseManager?,
    private val vendorListSource: GvlProvider?,
    private val preferences: ConsentPreferences?,
    private val configSource: ConfigurationProvider?,
    private val encoder: TcStringEncoder,
    private val decoder: TcStringDecoder
) {
    /**
     * With isSelmeMexTcString the stored string is read from the SelmeMex key, otherwise from the standard
     * tcString key; recreateStorage always reads the standard key.
     */
    private var tcString: String? =
        if (isSelmeMexTcString) preferences?.selmeMexTcString else preferences?.tcString
    /**
     * Decoded form of tcString. It is set only at construction, in applyTcString and in
     * recreateStorage, and is read for stored fields, the update time and the creation timestamp
     * of the next string.
     */
    var tcModel: TcString? = null
        private set

    init {
        // Decoded once at construction, so a restored string's creation time is carried into later
        // strings; null when nothing is stored under the chosen key.
        tcModel = if (tcString != null) decoder.decode(tcString!!) else null
    }

    /**
     * Records nothing when there is no model or the model has no update timestamp.
     */
    private fun storeUpdateTime() {
        tcModel?.model?.updateTime?.timestamp?.let { preferences?.setLastUserInteractionTime(it) }
    }

    private fun persistConsent() {
        // tcString must already be non-null here; applyTcString encodes it first, so the non-null
        // assertion holds on that path.
        if (isSelmeMexTcString) {
            // With isSelmeMexTcString only the SelmeMex string is stored; the per-field keys are written only
            // on the other path.
            preferences?.setSelmeMexTcString(tcString!!)
        } else {
            writeTcStringToPreferences()
        }
    }

    /**
     * Returns the publisher part of the string, or null so that getTcStringData leaves it unset.
     */
    private fun buildPurposeConsent(
        data: ConsentData?,
        isConsentGiven: Boolean
    ): PublisherTCEntry? {
        val publisher = configSource?.configuration?.consentDataConfig?.publisher
        // A null enabled flag counts as enabled; only an explicit false or a missing publisher
        // config skips the entry.
        if (publisher == null || publisher.enabled == false) return null

        // A null allowed set means no restriction. With isSelmeMexTcString only ids above 24 are kept, shifted
        // down, so 27 becomes 3 and 5 is dropped; otherwise only ids up to 24 are kept unchanged.
        fun getIds(ids: Iterable<Int>?, allowed: Set<Int>?): Set<Int> {
            return ids
                ?.filter { id -> allowed?.contains(id) != false && (if (isSelmeMexTcString) id > 24 else id <= 24) }
                ?.map { id -> if (id > 24) id - 24 else id }?.toSet() ?: emptySet()
        }

        // On refusal the publisher entry is empty, but with isSelmeMexTcString locked purposes are still added.
        return if (!isConsentGiven) {
            val mapped = PublisherTCEntry(emptySet(), emptySet(), 0, emptySet(), emptySet())
            if (isSelmeMexTcString) applyLockedPurposes(mapped) else mapped
        } else {
            // With caller data, each publisher set needs its matching transparency flag to be
            // true; a missing transparency object gives an empty set. Without data, every
            // configured publisher id in range is taken.
            val consents = if (data == null || data.publisherTransparencyConsent?.givenConsent == true) {
                getIds(publisher.purposes, data?.purposesAllowed)
            } else emptySet()
            val legint = if (data == null || data.publisherTransparencyConsent?.givenLegIntConsent == true) {
                getIds(publisher.legIntPurposes, data?.purposesLegIntAllowed)
            } else emptySet()
            val mapped = PublisherTCEntry(consents, legint, 0, emptySet(), emptySet())
            if (isSelmeMexTcString) applyLockedPurposes(mapped) else mapped
        }
    }

    /**
     * Adds every configured publisher purpose that is also listed as locked, with ids above 24
     * shifted down by 24. For example, purposes 1, 2 and 3 with 2 locked add 2 even after a
     * refusal.
     */
    private fun applyLockedPurposes(entry: PublisherTCEntry): PublisherTCEntry {
        val publisher = configSource?.configuration?.consentDataConfig?.publisher
        val isLocked = publisher?.lockedPurposes?.isNotEmpty() == true

        val lockedPublisherPurposes = if (isLocked) {
            publisher?.purposes
                ?.filter { publisher?.lockedPurposes?.contains(it) == true }
                ?.map { if (it > 24) it - 24 else it }?.toSet() ?: emptySet()
        } else emptySet()
        val lockedPublisherLegIntPurposes = if (isLocked) {
            publisher?.legIntPurposes
                ?.filter { publisher?.lockedPurposes?.contains(it) == true }
                ?.map { if (it > 24) it - 24 else it }?.toSet() ?: emptySet()
        } else emptySet()

        return PublisherTCEntry(
            entry.pubPurposes union lockedPublisherPurposes,
            entry.pubPurposesLI union lockedPublisherLegIntPurposes,
            0,
            emptySet(),
            emptySet()
        )
    }

    /**
     * Writes the model out field by field under the per-field keys; used by persistConsent and
     * recreateStorage.
     */
    private fun writeTcStringToPreferences() {
        // Cleared first so that a purpose whose restrictions are gone leaves no old key behind.
        preferences?.removePublisherRestrictionKeys()
        preferences?.setTcString(tcString)
        val model = tcModel?.model

        // A missing model writes null ids, country AA and purpose-one treatment 0.
        preferences?.setDefaults(model?.cmpId, model?.tcfPolicyVersion, model?.publisherCountryCode ?: "AA", if (model?.purposeOneTreatment == true) 1 else 0)
        // A TC string carries no gdprApplies: the value decided at load stays (unknown counts as 1)
        preferences?.setGdprApplies(if (preferences?.getGdprApplies() != 0) 1 else 0)
        // Each bit string is sized by the largest id in its set, or 0 when the set is empty or
        // missing.
        preferences?.setVendorConsents(ConsentStringEncoder.toBitString(model?.vendorConsents?.maxOrNull() ?: 0, model?.vendorConsents))
        preferences?.setVendorLegitimateInterests(ConsentStringEncoder.toBitString(model?.vendorLegitimateInterests?.maxOrNull() ?: 0, model?.vendorLegitimateInterests))
        preferences?.setPurposeConsents(ConsentStringEncoder.toBitString(model?.purposeConsents?.maxOrNull() ?: 0, model?.purposeConsents))
        preferences?.setPurposeLegitimateInterests(ConsentStringEncoder.toBitString(model?.purposeLegitimateInterests?.maxOrNull() ?: 0, model?.purposeLegitimateInterests))
        preferences?.setSpecialFeaturesOptIns(ConsentStringEncoder.toBitString(model?.specialFeaturesOptIns?.maxOrNull() ?: 0, model?.specialFeaturesOptIns))
        model?.publisherRestrictions?.groupBy { it.purposeId ?: 0 }?.forEach { (purposeId, entries) ->
            // A restriction without a purposeId is stored under purpose 0. Restrictions of one
            // purpose share its key: each vendor takes the type of the restriction that names it.
            val strings = entries.map { ConsentStringEncoder.toRestrictionString(it) }
            // Merges the strings position by position, taking the first non-underscore character
            // and padding shorter strings with underscores. For example, 1_0 and _2__ give 120_.
            // When two entries name the same vendor, the earlier entry wins.
            val merged = CharArray(strings.maxOf { it.length }) { i -> strings.map { it.getOrElse(i) { '_' } }.firstOrNull { it != '_' } ?: '_' }
            preferences?.setPublisherRestriction(String(merged), purposeId)
        }
        // The publisher part comes from the TcString's consentSource, not from the model, and is
        // written with the same bit-string sizing.
        val consentSource = tcModel?.consentSource
        preferences?.setPublisherConsent(ConsentStringEncoder.toBitString(consentSource?.purposes?.maxOrNull() ?: 0, consentSource?.purposes))
        preferences?.setPublisherLegitimateInterests(ConsentStringEncoder.toBitString(consentSource?.purposesLI?.maxOrNull() ?: 0, consentSource?.purposesLI))
        preferences?.setPublisherCustomPurposesConsents(ConsentStringEncoder.toBitString(consentSource?.customPurposes?.maxOrNull() ?: 0, consentSource?.customPurposes))
        preferences?.setPublisherCustomPurposesLegitimateInterests(ConsentStringEncoder.toBitString(consentSource?.customPurposesLI?.maxOrNull() ?: 0, consentSource?.customPurposesLI))
    }

    /**
     * Prunes the caller's sets in place, so later readers of the same object, including
     * buildPurposeConsent, see the pruned sets. It does nothing unless the configuration lists
     * vendors.
     */
    private fun removeUnknownIds(data: ConsentData?, list: VendorList?) {
        val vendors = configSource?.configuration?.consentDataConfig?.vendors
        if (vendors.isNullOrEmpty()) {
            return
        }
        val internalVendorsAllowed = list?.vendorsList?.map { it.id }
        // With no vendor list the lookup yields null, which is not false, so nothing is removed.
        data?.vendorsAllowed?.removeAll { internalVendorsAllowed?.contains(it) == false }
        data?.vendorLegIntAllowed?.removeAll { internalVendorsAllowed?.contains(it) == false }
        val purposesAllowed = list?.purposesList?.map { it.id }
        data?.purposesAllowed?.removeAll { purposesAllowed?.contains(it) == false }
        data?.purposesLegIntAllowed?.removeAll { purposesAllowed?.contains(it) == false }
        val specialFeaturesAllowed = list?.specialFeaturesList?.map { it.id }
        data?.specialFeaturesAllowed?.removeAll { specialFeaturesAllowed?.contains(it) == false }
    }

    /**
     * On refusal the result is empty. With consent, it is the union of all vendors' special
     * features, and it is empty when there is no vendor list.
     */
    private fun getSpecialFeatureIds(isConsentGiven: Boolean, vendorList: VendorList?): Set<Int> {
        val ids =
            if (!isConsentGiven) mutableListOf<Int>()
            else vendorList?.vendorsList
                ?.flatMap { vendor -> vendor.specialFeatures ?: listOf() } ?: return mutableSetOf()
        return if (isSelmeMexTcString) {
            ids
                .filter { it > 12 }
                .map { it - 12 }.toMutableSet()
        } else ids.toMutableSet()
    }

    /**
     * Same rule as getSpecialFeatureIds, over vendors' consent purposes with the purpose range of
     * 24.
     */
    private fun getPurposeIds(isConsentGiven: Boolean, vendorList: VendorList?): Set<Int> {
        val ids =
            if (!isConsentGiven) mutableListOf<Int>()
            else vendorList?.vendorsList
                ?.flatMap { vendor -> vendor.purposes ?: listOf() } ?: return mutableSetOf()
        return if (isSelmeMexTcString) {
            ids
                .filter { it > 24 }
                .map { it - 24 }.toMutableSet()
        } else ids.toMutableSet()
    }

    private fun getVendorLegIntPurposes(
        isConsentGiven: Boolean,
        vendorList: VendorList?
    ): Set<Int> {
        val handleLegIntOnAcceptAndDenyAll =
            configSource?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll
        // On refusal, leg-int purposes are still collected when handleLegIntOnAcceptAndDenyAll is
        // explicitly false; a null setting counts as true.
        val ids =
            if (isConsentGiven || handleLegIntOnAcceptAndDenyAll == false) {
                vendorList?.vendorsList
                    ?.flatMap { vendor -> vendor.legIntPurposes ?: listOf() }
                    ?: return mutableSetOf()
            } else mutableListOf<Int>()
        return if (isSelmeMexTcString) {
            ids
                .filter { it > 24 }
                .map { it - 24 }.toMutableSet()
        } else ids.toMutableSet()
    }

    private fun getVendorConsentIds(
        isConsentGiven: Boolean,
        isLegint: Boolean,
        vendorList: VendorList?
    ): Set<Int> {
        val handleLegIntOnAcceptAndDenyAll =
            configSource?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll
        // A vendor counts if it declares at least one purpose of the requested kind. With isSelmeMexTcString
        // ids above 10000 are kept shifted down, for example 10042 becomes 42; otherwise only ids
        // up to 10000 are kept.
        val ids =
            if (isConsentGiven || (isLegint && handleLegIntOnAcceptAndDenyAll == false)) {
                // For example, vendors 5 with purposes [1] and 7 with an empty list give 5 for
                // consent; on a refusal with the leg-int exception, only vendors that declare
                // leg-int purposes are kept.
                vendorList?.vendorsList
                    ?.filter { if (isLegint) !it.legIntPurposes.isNullOrEmpty() else !it.purposes.isNullOrEmpty() }
                    ?.map { it.id }
                    ?: return mutableSetOf()
            } else mutableListOf<Int>()
        return if (isSelmeMexTcString) {
            ids
                .filter { it > 10000 }
                .map { it - 10000 }.toMutableSet()
        } else ids.filter { it <= 10000 }.toMutableSet()
    }

    /**
     * This runs before persistConsent, so the check sees the standard key as it was before this
     * update. The job is cancelled only while no standard string has been stored.
     */
    private fun cancelPendingJob() {
        if (PrivacyCore.getCoroutineJob()?.isActive == true && preferences?.tcString.isNullOrEmpty()) {
            PrivacyCore.getCoroutineJob()?.cancel()
        }
    }

    /**
     * Always returns a ConsentData with non-null sets, even for null input. Inside
     * getTcStringData, however, it is only called for non-null data.
     */
    internal suspend fun normalizeConsentData(
        data: ConsentData?,
        vendorList: VendorList?
    ): ConsentData {

        // Prunes ids unknown to the vendor list first, then applies the range rule. For example,
        // without the flag, purpose 27 is dropped; with it, 27 becomes 3.
        removeUnknownIds(data, vendorList)

        // With isSelmeMexTcString only ids above the standard range are kept, shifted down by that range.
        val specialFeaturesAllowed =
            data?.specialFeaturesAllowed?.let { ids ->
                if (isSelmeMexTcString) {
                    ids
                        .filter { it > 12 }
                        .map { it - 12 }.toMutableSet()
                } else ids.filter { it in 1..12 }.toMutableSet()
            } ?: mutableSetOf()
        val purposesAllowed =
            data?.purposesAllowed?.let { ids ->
                if (isSelmeMexTcString) {
                    ids
                        .filter { it > 24 }
                        .map { it - 24 }.toMutableSet()
                } else ids.filter { it in 1..24 }.toMutableSet()
            } ?: mutableSetOf()
        val purposesLegIntAllowed =
            data?.purposesLegIntAllowed?.let { ids ->
                if (isSelmeMexTcString) {
                    ids
                        .filter { it > 24 }
                        .map { it - 24 }.toMutableSet()
                } else ids.filter { it in 1..24 }.toMutableSet()
            } ?: mutableSetOf()

        val vendorsAllowed =
            data?.vendorsAllowed?.let { ids ->
                if (isSelmeMexTcString) {
                    ids
                        .filter { it > 10000 }
                        .map { it - 10000 }.toMutableSet()
                } else ids.filter { it in 1..10000 }.toMutableSet()
            } ?: mutableSetOf()

        val vendorLegIntAllowed =
            data?.vendorLegIntAllowed?.let { ids ->
                if (isSelmeMexTcString) {
                    ids
                        .filter { it > 10000 }
                        .map { it - 10000 }.toMutableSet()
                } else ids.filter { it in 1..10000 }.toMutableSet()
            } ?: mutableSetOf()

        // The transparency consent passes through unchanged, since buildPurposeConsent reads it
        // from the raw data.
        return ConsentData(
            specialFeaturesAllowed,
            purposesAllowed,
            purposesLegIntAllowed,
            vendorsAllowed,
            vendorLegIntAllowed,
            data?.publisherTransparencyConsent
        )
    }

    /**
     * Builds from the caller's choices with consent given, then stores and notifies in one step.
     */
    suspend fun giveConsent(
        data: ConsentData?,
        consentScreen: Int?,
        eventOrigin: EventOrigin
    ) {
        val tcString = getTcStringData(data, consentScreen)
        applyTcString(tcString, eventOrigin)
    }

    /**
     * When data is given, its normalized sets are never null, so the vendor-list defaults below
     * apply only when data is null.
     */
    internal suspend fun getTcStringData(
        data: ConsentData?,
        consentScreen: Int?,
        givenConsent: Boolean = true
    ): TcString {
        val vendorList = vendorListSource?.getVendorList()
        // Also mutates data through removeUnknownIds before buildPurposeConsent reads it.
        val consentData = data?.let { normalizeConsentData(it, vendorList) }
        val specialFeatureIds =
            getSpecialFeatureIds(
                givenConsent,
                vendorList
            )
        val purposeIds = getPurposeIds(givenConsent, vendorList)
        val purposeLegIntIds = getVendorLegIntPurposes(givenConsent, vendorList)
        val vendorIdsConsent = getVendorConsentIds(givenConsent, false, vendorList)
        val vendorLegIntConsent = getVendorConsentIds(givenConsent, true, vendorList)
        val vendorListVersion = vendorList?.vendorListVersion ?: 0
        val language = PrivacyCore.getLanguage()
        // Both null and empty country codes fall back to AA.
        val publisherCC = configSource?.configuration?.consentDataConfig?.publisherCC.let { if (it.isNullOrEmpty()) "AA" else it }
        val purposeOneTreatment =
            configSource?.configuration?.consentDataConfig?.purposeOneTreatment ?: false
        val publisherRestrictions =
            configSource?.configuration?.consentDataConfig?.publisherRestrictions ?: hashSetOf()
        // The creation time is kept from the current model, so only lastUpdated changes on later
        // consents.
        return TcStringBuilder()
            .setCreated(tcModel?.model?.created ?: Timestamp.now()!!)
            .setLastUpdated(Timestamp.now()!!)
            .setCmpId(configSource?.configuration?.cmpId ?: 3)
            .setVersion(1)
            .setConsentScreen(consentScreen ?: 1)
            .setConsentLanguage(language)
            .setVendorListVersion(vendorListVersion)
            .setTcfPolicyVersion(vendorListSource?.getVendorList()?.tcfPolicyVersion ?: 2)
            .setIsServiceSpecific(true)
            .setUseNonStandardStacks(false)
            .setSpecialFeatureOptIns(consentData?.specialFeaturesAllowed ?: specialFeatureIds)
            .setPurposesConsent(consentData?.purposesAllowed ?: purposeIds)
            .setPurposesLegIntConsent(
                consentData?.purposesLegIntAllowed
                    ?: purposeLegIntIds
            )
            .setPurposeOneTreatment(purposeOneTreatment)
            .setPublisherCC(publisherCC)
            .setVendorConsent(consentData?.vendorsAllowed ?: vendorIdsConsent)
            .setVendorLegIntConsent(consentData?.vendorLegIntAllowed ?: vendorLegIntConsent)
            .setPublisherRestrictions(publisherRestrictions)
            .also {
                // Receives the raw data rather than consentData, because getIds does its own isSelmeMexTcString
                // range shift; an already shifted id would be shifted twice.
                val publisherConsentData = buildPurposeConsent(data, givenConsent)
                // When buildPurposeConsent returns null, no publisher part is set.
                publisherConsentData?.let { publisherTC -> it.setPublisherTC(publisherTC) }
            }
            .build()
    }

    /**
     * tcString must be non-null; applyTcString sets it before calling.
     */
    internal suspend fun notifyConsentUpdated(eventOrigin: EventOrigin) {
        logInfo("Consent is updated: $tcString")
        // Without isSelmeMexTcString the listener is notified and nothing else runs: no audit log, daily-active
        // check, dismissal record or callback registration.
        if (!isSelmeMexTcString) {
            listener?.onConsentUpdated(tcString!!)
            return
        }
        listener?.onTcfUpdated(tcString!!)

        // The audit upload runs in a new IO scope that is not awaited and not tied to the caller's
        // cancellation, so it can finish after this method returns.
        CoroutineScope(Dispatchers.IO).launch {
            val vendorList = vendorListSource?.getVendorList()
            val auditLogger = AuditLogger(
                null,
                preferences,
                configSource,
                database,
                vendorList,
                eventOrigin
            )
            auditLogger.uploadLog(ApiClient("https://consent-logs.example/kinesis/streams/", null))
        }

        resendDauLog()

        // On the isSelmeMexTcString path preferences must be non-null, or this throws.
        with(ConsentPolicy.Companion) { recordDismissal(preferences!!) }

        // A null configuration or a null setting skips the sync; only an explicit false runs it.
        // Its result is discarded by EmptySubjectListener.
        if (configSource?.configuration?.suppressUserInterface == false) {
            PrivacyCore.syncPreferenceLink(null, EmptySubjectListener())
        }
    }

    /**
     * The order matters. The string is encoded before persistConsent and notifyConsentUpdated
     * dereference it, and cancelPendingJob runs before persistConsent so it sees the previously
     * stored standard string.
     */
    internal suspend fun applyTcString(tcString: TcString, eventOrigin: EventOrigin) {
        this.tcString = encoder.encode(tcString)
        this.tcModel = tcString
        cancelPendingJob()
        saveConfigVersion()
        persistConsent()
        notifyConsentUpdated(eventOrigin)
    }

    /**
     * Passes no data, so every set comes from the refusal rules: empty, apart from leg-int ids
     * when the configuration keeps them, plus locked publisher purposes on the flag path.
     */
    suspend fun revokeConsent(consentScreen: Int?, eventOrigin: EventOrigin) {
        val tcString = getTcStringData(null, consentScreen, false)
        applyTcString(tcString, eventOrigin)
    }

    /**
     * Starts the consent screen, ui/activity/ParentHomeScreen, from the application context. Only
     * the primary manager starts it, so both managers' strings share one screen, which reports
     * the outcome itself. True when the screen was started.
     */
    fun collectConsent(context: Context?, callback: StatusCallback, configurationProvider: ConfigurationProvider): Boolean {
        // Returns false without starting anything for the secondary manager or a missing context.
        if (isSelmeMexTcString || context == null) return false
        val appContext = context.applicationContext
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
        // non-activity context such as the application context.
        appContext.startActivity(
            Intent(appContext, ParentHomeScreen::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }

    /**
     * Sends the daily-active report only when PrivacyCore reports a new day.
     */
    internal suspend fun resendDauLog() {
        if (PrivacyCore.isNewDay()) {
            PrivacyCore.sendDailyActiveUser()
        }
    }

    /**
     * Zeroes the next resurface time and sets the consent-accept flag; called at the end of
     * recreateStorage.
     */
    private fun resetPreferences() {
        preferences?.setNextResurfaceTime(0)
        preferences?.setConsentAccept(true)
    }

    /**
     * Stores 0 when no configuration version is available.
     */
    private fun saveConfigVersion() {
        preferences?.setSelmeMexTcfConfigVersion(configSource?.configuration?.configurationVersion ?: 0)
    }

    /**
     * Always reads the standard key, whatever isSelmeMexTcString is, and rewrites all per-field
     * keys from it.
     */
    fun recreateStorage() {
        logDebug("TCF recreating shared preference storage started...")
        tcString = preferences?.tcString
        if (tcString != null) {
            // When no string is stored, the current model stays and is what gets written out.
            tcModel = decoder.decode(tcString!!)
        }
        writeTcStringToPreferences()
        storeUpdateTime()
        resetPreferences()
        logDebug("TCF recreating shared preference storage finished...")
    }

    /**
     * Discards the result of syncPreferenceLink; nothing waits on the sync.
     */
    private class EmptySubjectListener : SubjectDataCallback {
        override fun onSubjectData(
            data: PLSubjectData?,
            status: PLSynchronizationStatus,
            error: SdkError?
        ) {
        }
    }
}
