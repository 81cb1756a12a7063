/*
 * Loads the vendor list from the network, keeps it or a stored or bundled offline copy in memory,
 * trims it to what the publisher configuration discloses, attaches per-language text and saves it.
 * Callers first run retrieveGvl, which fills remoteVendorList, or on network failure loads an
 * offline list into vendorList if none is held. After a true result, saveVendorList processes the
 * remote list and makes it current; after a false one, useFallbackVendorList processes the held
 * list in place. checkIfGvlIsChanged also needs a prior successful retrieveGvl, since it reads
 * remoteVendorList with a non-null assertion.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.database.DatabaseManager
import com.selmemex.mobilesdk.database.VendorConsentChecker
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.z.VendorListNetworkProvider
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.util.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null database means no stored copy is read or written and offline loading goes straight to the
 * bundled file; a null fallbackFileReader leaves that file path returning null.
 */
internal class GvlProvider(
    private val networkProvider: VendorListNetworkProvider,
    private val database: DatabaseManager?,
    private val fallbackFileReader: VendorListLoader?
) {
    /**
     * The list served to readers; replaced by saveVendorList or an offline load, and mutated in
     * place by useFallbackVendorList.
     */
    private var vendorList: VendorList? = null
    /**
     * Result of the latest fetch, null after a failed one; saveVendorList and checkIfGvlIsChanged
     * assume it is set.
     */
    private var remoteVendorList: VendorList? = null

    /**
     * Restrictions run before vendor filtering so that the purpose ids collected from vendors
     * already reflect the restricted purposes.
     */
    private fun applyConsentConfiguration(vendorList: VendorList?, configuration: Configuration?) {
        configuration?.consentDataConfig?.let {
            if (!it.publisherRestrictions.isNullOrEmpty())
                applyPublisherRestrictions(vendorList, it.publisherRestrictions!!)

            // Purpose and feature pruning and the publisher's own ids only take effect when the
            // configuration lists vendors; with no vendor list those master lists stay untouched.
            if (!it.vendors.isNullOrEmpty())
                applyPublisherConfiguration(vendorList, it.vendors!!, it.publisher)
        }

        // With no stacks configured every stack is dropped rather than all being kept.
        if (!configuration?.disclosure?.stacks.isNullOrEmpty())
            filterStacks(vendorList, configuration?.disclosure?.stacks!!)
        else
            vendorList?.stacksList = mutableListOf()
    }

    /**
     * Keeps only stacks whose id is configured, in list order; config [2, 5] against stacks 1, 2,
     * 3 keeps just stack 2.
     */
    private fun filterStacks(vendorList: VendorList?, stacksFromConfig: List<Int>) {
        vendorList?.apply {
            stacksList = stacksList?.filter { stackFromConfig -> stacksFromConfig.any { it == stackFromConfig.id } }
        }
    }

    /**
     * For each language key, each purpose, special purpose, feature, special feature and stack
     * gets languageMap[key] set from the item with the same id in that language's list. A missing
     * item or null translation still writes an entry, with empty strings, and a repeated key
     * overwrites the earlier entry.
     */
    private fun applyTranslations(vendorList: VendorList?, translations: Map<String, VendorList?>?) {
        if (vendorList != null && translations != null)
            translations.keys.forEach { key ->
                vendorList.apply {
                    val translation = translations[key]
                    purposesList?.forEach {
                        // The map is created on first use so the set call below always has a
                        // target.
                        if (it.languageMap == null)
                            it.languageMap = mutableMapOf()
                        it.languageMap?.set(
                            key, Translation(
                                translation?.purposesList?.firstOrNull { purposeTranslated ->
                                    purposeTranslated.id == it.id
                                }?.name.orEmpty(),
                                translation?.purposesList?.firstOrNull { purposeTranslated ->
                                    purposeTranslated.id == it.id
                                }?.description.orEmpty(),
                                translation?.purposesList?.firstOrNull { purposeTranslated ->
                                    purposeTranslated.id == it.id
                                }?.descriptionLegal.orEmpty()
                            )
                        )
                    }
                    specialPurposesList?.forEach {
                        if (it.languageMap == null)
                            it.languageMap = mutableMapOf()
                        it.languageMap?.set(
                            key, Translation(
                                translation?.specialPurposesList?.firstOrNull { specialPurposeTranslated ->
                                    specialPurposeTranslated.id == it.id
                                }?.name.orEmpty(),
                                translation?.specialPurposesList?.firstOrNull { specialPurposeTranslated ->
                                    specialPurposeTranslated.id == it.id
                                }?.description.orEmpty(),
                                translation?.specialPurposesList?.firstOrNull { specialPurposeTranslated ->
                                    specialPurposeTranslated.id == it.id
                                }?.descriptionLegal.orEmpty()
                            )
                        )
                    }
                    featuresList?.forEach {
                        if (it.languageMap == null)
                            it.languageMap = mutableMapOf()
                        it.languageMap?.set(
                            key, Translation(
                                translation?.featuresList?.firstOrNull { featureTranslated ->
                                    featureTranslated.id == it.id
                                }?.name.orEmpty(),
                                translation?.featuresList?.firstOrNull { featureTranslated ->
                                    featureTranslated.id == it.id
                                }?.description.orEmpty(),
                                translation?.featuresList?.firstOrNull { featureTranslated ->
                                    featureTranslated.id == it.id
                                }?.descriptionLegal.orEmpty()
                            )
                        )
                    }
                    specialFeaturesList?.forEach {
                        if (it.languageMap == null)
                            it.languageMap = mutableMapOf()
                        it.languageMap?.set(
                            key, Translation(
                                translation?.specialFeaturesList?.firstOrNull { featureTranslated ->
                                    featureTranslated.id == it.id
                                }?.name.orEmpty(),
                                translation?.specialFeaturesList?.firstOrNull { specialFeatureTranslated ->
                                    specialFeatureTranslated.id == it.id
                                }?.description.orEmpty(),
                                translation?.specialFeaturesList?.firstOrNull { specialFeatureTranslated ->
                                    specialFeatureTranslated.id == it.id
                                }?.descriptionLegal.orEmpty()
                            )
                        )
                    }
                    // Stacks carry no legal description, so the third field is always empty.
                    stacksList?.forEach {
                        if (it.languageMap == null)
                            it.languageMap = mutableMapOf()
                        it.languageMap?.set(
                            key, Translation(
                                translation?.stacksList?.firstOrNull { stack -> stack.id == it.id }?.name.orEmpty(),
                                translation?.stacksList?.firstOrNull { stack -> stack.id == it.id }?.description.orEmpty(),
                                ""
                            )
                        )
                    }
                }
            }
    }

    /**
     * Drops every occurrence of the purpose, so [1, 2, 2, 3] without 2 gives [1, 3]; a null
     * purpose leaves the values unchanged and a null list stays null.
     */
    private fun List<Int>?.withoutPurpose(purpose: Int?) =
        this?.filterNot { purpose?.let { purposeToFilter -> it == purposeToFilter } ?: false }

    /**
     * A vendor is changed only if the entry names it and the purpose is in its flexible purposes,
     * except that type 0 applies regardless of flexibility. Vendor objects are edited in place;
     * the filter only picks them. Other restriction types are ignored.
     */
    private fun applyPublisherRestrictions(vendorList: VendorList?, publisherRestrictions: Set<PublisherRestrictionEntry>) {
        publisherRestrictions.forEach { restrictionEntry ->
            restrictionEntry.vendors?.let { vendors ->
                vendorList?.vendorsList?.apply {
                    filter { vendor ->
                        vendors.contains(vendor.id)
                                && (vendor.flexiblePurposes?.contains(restrictionEntry.purposeId) == true
                                || restrictionEntry.restrictionType == 0)
                    }.forEach { restrictedVendor ->
                        when (restrictionEntry.restrictionType) {
                            // Type 0 removes the purpose from both the consent and
                            // legitimate-interest lists.
                            0 -> {
                                restrictedVendor.purposes =
                                    restrictedVendor.purposes.withoutPurpose(restrictionEntry.purposeId)
                                restrictedVendor.legIntPurposes =
                                    restrictedVendor.legIntPurposes.withoutPurpose(restrictionEntry.purposeId)
                            }
                            // Type 1 moves the purpose to consent: with purposes [1, 3], legInt
                            // [2] and purpose 2, the result is purposes [1, 3, 2], legInt []. A
                            // null purposes list stays null, and purposeId must be non-null here.
                            1 -> {
                                restrictedVendor.legIntPurposes =
                                    restrictedVendor.legIntPurposes.withoutPurpose(restrictionEntry.purposeId)
                                restrictedVendor.purposes =
                                    restrictedVendor.purposes?.union(setOf(restrictionEntry.purposeId!!))?.toList()
                            }
                            // Type 2 is the mirror case, moving the purpose from consent to
                            // legitimate interest.
                            2 -> {
                                restrictedVendor.purposes =
                                    restrictedVendor.purposes.withoutPurpose(restrictionEntry.purposeId)
                                restrictedVendor.legIntPurposes =
                                    restrictedVendor.legIntPurposes?.union(setOf(restrictionEntry.purposeId!!))
                                        ?.toList()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Narrows vendors to those configured, collects the ids their remaining entries use,
     * optionally adds the publisher's ids, then drops every master-list entry no one references.
     */
    private fun applyPublisherConfiguration(
        vendorList: VendorList?,
        vendorsFromConfig: Set<Int>?,
        publisher: PublisherConfiguration?
    ) {
        var featureIds: List<Int>?
        var purposeIds: List<Int>?
        var legIntPurposeIds: List<Int>?
        var specialFeatureIds: List<Int>?
        var specialPurposeIds: List<Int>?

        if (!vendorsFromConfig.isNullOrEmpty() && vendorList != null) {
            // Filtering keeps the list's own vendor order; ids configured but absent from the list
            // are simply not matched.
            vendorList.vendorsList =
                vendorList.vendorsList?.filter { vendorFromGVL -> vendorsFromConfig.any { it == vendorFromGVL.id } }
        }

        // If vendorsList is null each id list is null, and the filters below then empty the
        // matching master lists because of the false default.
        featureIds = vendorList?.vendorsList?.flatMap { it.features.orEmpty() }?.distinct()
        purposeIds = vendorList?.vendorsList?.flatMap { it.purposes.orEmpty() }?.distinct()
        legIntPurposeIds = vendorList?.vendorsList?.flatMap { it.legIntPurposes.orEmpty() }?.distinct()
        specialFeatureIds = vendorList?.vendorsList?.flatMap { it.specialFeatures.orEmpty() }?.distinct()
        specialPurposeIds = vendorList?.vendorsList?.flatMap { it.specialPurposes.orEmpty() }?.distinct()

        // A null enabled flag counts as disabled.
        if (publisher != null && publisher.enabled == true) {
            // Publisher ids are only merged into non-null lists; special feature ids come from
            // vendors alone.
            featureIds = featureIds?.union(publisher.features.orEmpty())?.toList()
            purposeIds = purposeIds?.union(publisher.purposes.orEmpty())?.toList()
            legIntPurposeIds = legIntPurposeIds?.union(publisher.legIntPurposes.orEmpty())?.toList()
            specialPurposeIds = specialPurposeIds?.union(publisher.specialPurposes.orEmpty())?.toList()
        }

        vendorList?.apply {
            featuresList = featuresList?.filter { feature -> featureIds?.any { it == feature.id } ?: false }

            // A purpose survives if any vendor uses it under consent or under legitimate interest.
            purposesList = purposesList?.filter { purpose ->
                purposeIds?.any { it == purpose.id } ?: false || legIntPurposeIds?.any { it == purpose.id } ?: false
            }

            specialFeaturesList = specialFeaturesList?.filter { specialFeature ->
                specialFeatureIds?.any { it == specialFeature.id } ?: false
            }

            specialPurposesList = specialPurposesList?.filter { specialPurpose ->
                specialPurposeIds?.any { it == specialPurpose.id } ?: false
            }
        }
    }

    /**
     * Returns null when no list is loaded yet or the id is absent.
     */
    fun findVendorById(vendorId: Int) =
        vendorList?.vendorsList?.firstOrNull { it.id == vendorId }

    fun getVendorList(): VendorList? = vendorList

    /**
     * Processing runs on the Default dispatcher; the result becomes current only after all edits
     * finish. Requires a successful retrieveGvl, as the non-null assertion below fails otherwise
     * when a database is present.
     */
    suspend fun saveVendorList(configuration: Configuration?, translationsLite: Map<String, VendorList?>?) {
        withContext(Dispatchers.Default) {
            applyConsentConfiguration(remoteVendorList, configuration)
            applyTranslations(remoteVendorList, translationsLite)
        }
        vendorList = remoteVendorList
        // Without a database nothing is persisted and the list lives only in memory.
        database?.saveVendorList(vendorList!!)
    }

    /**
     * Hands the stored copy, null when there is no database or nothing saved, and the fresh remote
     * list to the consent checker.
     */
    suspend fun checkIfGvlIsChanged(consentPreferences: ConsentPreferences?, configuration: Configuration?) {
        val storedVendorList = database?.getStoredGvl()
        val vendorConsentChecker = VendorConsentChecker()
        vendorConsentChecker.checkVendorConsent(storedVendorList, remoteVendorList!!, consentPreferences, configuration)
    }

    /**
     * An absent or empty database falls back to the bundled file; otherwise the stored list is
     * returned. The file result is null when there is no reader or loading yields nothing.
     */
    private suspend fun getOfflineVendorList(): VendorList? {
        logDebug(this, "Getting offline GVL...")
        return if (database == null || database.isDbEmpty()) {
            logDebug(this, "Getting offline GVL from fallback file.")
            val fileName = "vendor-list.json"
            val fileVendorList = fallbackFileReader?.loadVendorList(fileName)
            // parseVendorList is called on the loaded object, and that same object is returned.
            fileVendorList?.parseVendorList()
            fileVendorList
        } else {
            logDebug(this, "Getting offline GVL from DB.")
            database.getStoredGvl()
        }
    }

    /**
     * Edits the held list in place; a null list makes this a no-op, and a second call filters the
     * already trimmed list again.
     */
    suspend fun useFallbackVendorList(configuration: Configuration?, translationsLite: Map<String, VendorList?>?) {
        withContext(Dispatchers.Default) {
            applyConsentConfiguration(vendorList, configuration)
            applyTranslations(vendorList, translationsLite)
        }
    }

    /**
     * Returns true only for a network result; on failure it loads an offline list only if none is
     * held, and still returns false even when that load succeeds.
     */
    suspend fun retrieveGvl(): Boolean {
        remoteVendorList = networkProvider.fetchVendorList()
        if (remoteVendorList == null) {
            if (vendorList == null) vendorList = getOfflineVendorList()
            return false
        }
        return true
    }
}
