/*
 * Builds an Additional Consent string from ATP vendors and writes it to consent storage.
 * giveConsent and revokeConsent both compute a set of vendor ids with computeAcVendorIds, then
 * call updateAcString, which generates the string and saves it. The acString field holds the
 * latest value and starts from what storage already has. Giving consent may first prune the
 * consent data against the vendor list, then uses the allowed purposes and vendors to pick ATP
 * vendors; revoking always yields an empty id set.
 */
package com.selmemex.mobilesdk.acstring

import com.selmemex.mobilesdk.ConfigurationProvider
import com.selmemex.mobilesdk.GvlProvider
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.storage.ConsentPreferences

/**
 * AC String generation using ATP consent data.
 * Reads consent data and vendor lists to build the Additional Consent (AC) string
 * and stores it in the consent preferences.
 */
internal class ATPConsent(
    private val vendorListProvider: GvlProvider?,
    private val consentStorage: ConsentPreferences?,
    private val configurationProvider: ConfigurationProvider?,
    private val acStringGenerator: AcStringGenerator
) {
    /**
     * Seeded from storage so it reflects earlier consent before either method runs.
     */
    private var acString: String? = consentStorage?.iabAddtlConsent

    suspend fun giveConsent(consentData: ConsentData?) {
        val acVendorIds = computeAcVendorIds(consentData = consentData, hasConsent = true)
        updateAcString(acVendorIds)
    }


    suspend fun revokeConsent() {
        // With hasConsent false, getAtpVendors returns nothing, so the generator receives an empty
        // set.
        val acVendorIds = computeAcVendorIds(consentData = null, hasConsent = false)
        updateAcString(acVendorIds)
    }


    private fun saveAcString() {
        // Only reached right after updateAcString assigns acString.
        consentStorage?.setAddtlConsent(acString!!)
    }
    private suspend fun computeAcVendorIds(consentData: ConsentData?, hasConsent: Boolean): Set<Int> {
        val vendorList = vendorListProvider?.getVendorList()
        var consentVendorIds: Set<Int> = setOf()
        var consentPurposesIds: Set<Int> = setOf()

        if (hasConsent) {
            // applyVendorFilters changes consentData's lists in place, so the two collectors below
            // read the pruned values.
            if (consentData != null) applyVendorFilters(consentData, vendorList)
            consentPurposesIds = collectAllowedPurposeIds(consentData, vendorList)
            consentVendorIds = collectAllowedVendorIds(consentData, vendorList)
        }

        val atpVendors = getAtpVendors(hasConsent, vendorList)

        val applicableVendors = when {
            // A vendor qualifies only if the user allowed every ATP purpose, its id is among the
            // allowed vendor ids, and it declares every ATP purpose itself. For example,
            // qualifying vendor 20015 is returned as 15.
            consentPurposesIds.containsAll(AtpPurposes.ids) ->
                atpVendors
                    .filter { it.id in consentVendorIds }
                    .filter { it.purposes?.containsAll(AtpPurposes.ids) == true }
                    .toSet()

            else -> setOf()
        }

        // ATP vendor ids are offset by 20000 in the vendor list
        return applicableVendors
            .map { it.id }
            .map { it - 20000 }
            .toSet()
    }

    private fun getAtpVendors(
        hasConsent: Boolean,
        vendorList: VendorList?
    ): Set<Vendor> {
        return when {
            hasConsent && vendorList?.vendorsList?.isNotEmpty() == true ->
                vendorList.vendorsList!!.filter { it.purposes?.isNotEmpty() == true && it.isFromATPList }
                    .toSet()

            else -> setOf()
        }
    }


    private fun collectAllowedPurposeIds(consentData: ConsentData?, vendorList: VendorList?): Set<Int> {
        // Ids outside 1..24 are dropped. If the consent data or its list is null, every purpose
        // any vendor declares counts as allowed, while a non-null list that filters to nothing
        // gives an empty set.
        return consentData?.purposesAllowed
            ?.filter { it in 1..24 }
            ?.toSet()
            ?: vendorList?.vendorsList
                ?.flatMap { it.purposes ?: emptyList() }
                ?.toSet()
            ?: setOf()
    }

    private fun collectAllowedVendorIds(consentData: ConsentData?, vendorList: VendorList?): Set<Int> {
        // Only ids above 20000 are kept, so 20000 itself is excluded. Null consent data falls back
        // to every vendor-list id above 20000.
        return consentData?.vendorsAllowed
            ?.filter { it > 20000 }
            ?.toSet()
            ?: vendorList?.vendorsList
                ?.map { it.id }
                ?.filter { it > 20000 }
                ?.toSet()
            ?: setOf()
    }

    private fun applyVendorFilters(
        consentData: ConsentData?,
        vendorList: VendorList?
    ) {
        // Pruning happens only when the configuration lists vendors; otherwise the consent data is
        // left as is.
        if (configurationProvider?.configuration?.consentDataConfig?.vendors.isNullOrEmpty()) return

        val vendorIds = vendorList?.vendorsList?.map { it.id }
        // A null vendor list skips this step rather than clearing every allowed vendor.
        if (vendorIds != null) consentData?.vendorsAllowed?.removeAll { it !in vendorIds }

        val purposeList = vendorList?.purposesList?.map { it.id }
        if (purposeList != null) consentData?.purposesAllowed?.removeAll { it !in purposeList }
    }

    private suspend fun updateAcString(acVendorIds: Set<Int>) {
        // The assignment must come first because saveAcString reads acString with a non-null
        // assertion.
        acString = acStringGenerator.generate(acVendorIds)
        saveAcString()
    }
}
