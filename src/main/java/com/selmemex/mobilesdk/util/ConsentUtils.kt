/*
 * Turns the two decoded TC strings, the IAB one and the custom one, into the SDK's consent models.
 * It checks for later updates, works out per-vendor consent, merges the consent data and builds a
 * server request. A missing string gives false or null instead of a value.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.consent.PublisherConsent
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.tcstring.TcString
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder

/**
 * Reads consent out of the stored TC strings. The custom TC string holds the ids above the IAB
 * ranges shifted down (special features by 12, purposes by 24, vendors by 10000), as Consent
 * writes them; these functions shift them back.
 */
object ConsentUtils {

    /**
     * True when either stored string was updated after the given time, i.e. consent changed
     * outside a user interaction (a Preference Link sync), so the stored keys must be rebuilt.
     */
    fun isUpdatedAfter(timestamp: Long, iabToken: String?, selmeMexToken: String?): Boolean {
        // Null tokens are skipped, so two nulls give false. A token that decodes to nothing counts
        // as time 0, so it is never newer than a non-negative timestamp.
        return listOfNotNull(iabToken, selmeMexToken).any {
            (TcStringDecoder().decode(it)?.model?.updateTime?.timestamp ?: 0L) > timestamp
        }
    }

    /**
     * IAB vendors are looked up in the IAB string, custom vendors in the custom one.
     */
    fun checkVendorConsents(
        vendors: List<VendorData>,
        tcString: TcString?,
        lrTcString: TcString?,
        lrConfig: Configuration?,
        vendorList: VendorList?
    ): List<VendorConsent> {
        return vendors.map { vendor ->
            val consent = if (vendor.isCustom) {
                // Ids above 10000 are shifted down to match the custom string, so custom vendor
                // 10005 is looked up as 5, while a custom id of 42 is looked up unchanged.
                lrTcString?.model?.vendorConsents?.contains(if (vendor.id > 10000) vendor.id - 10000 else vendor.id)
            } else {
                tcString?.model?.vendorConsents?.contains(vendor.id)
            }
            // The result keeps the order of vendors, and a missing string or model counts as no
            // consent.
            VendorConsent(vendor.id, vendor.isCustom, consent == true)
        }
    }

    /**
     * Null when no consent is stored. The publisher's choice is given only when the configuration
     * has an enabled publisher section.
     */
    fun buildConsentData(tcString: TcString?, lrTcString: TcString?, configuration: Configuration?): ConsentData? {
        val model = tcString?.model ?: return null
        val custom = lrTcString?.model
        // Adds the shifted custom ids to the IAB ids, so IAB purposes {1, 2} with custom purposes
        // {3} give {1, 2, 27}; a missing custom model adds nothing.
        fun Set<Int>.with(customIds: Set<Int>?, shift: Int) = (this + customIds.orEmpty().map { it + shift }).toMutableSet()
        // A publisher section whose enabled flag is null still counts as enabled. Each publisher
        // choice is true when the IAB string's consent source lists any purposes, or any
        // legitimate-interest purposes.
        val publisher = configuration?.consentDataConfig?.publisher
        return ConsentData(
            model.specialFeaturesOptIns.with(custom?.specialFeaturesOptIns, 12),
            model.purposeConsents.with(custom?.purposeConsents, 24),
            model.purposeLegitimateInterests.with(custom?.purposeLegitimateInterests, 24),
            model.vendorConsents.with(custom?.vendorConsents, 10000),
            model.vendorLegitimateInterests.with(custom?.vendorLegitimateInterests, 10000),
            if (publisher == null || publisher.enabled == false) null else PublisherConsent(
                tcString.consentSource?.purposes?.isNotEmpty() == true,
                tcString.consentSource?.purposesLI?.isNotEmpty() == true
            )
        )
    }

    /**
     * Keeps the entries that name what they store. A null list stays null.
     */
    fun filterDisclosures(disclosures: List<Disclosure>?): List<Disclosure>? {
        // Both null and empty identifiers are dropped.
        return disclosures?.filter { !it.identifier.isNullOrEmpty() }
    }

    fun toTcStringDataRequest(tcString: TcString): TCStringDataRequest {
        val model = tcString.model
        // The id sets are sorted, so the request lists them in ascending order whatever the sets'
        // iteration order; the timestamps are passed as they are.
        return TCStringDataRequest(
            2,
            model.created.timestamp,
            model.updateTime.timestamp,
            model.cmpId,
            model.cmpVersion,
            model.consentScreen,
            model.consentLanguage,
            model.vendorListVersion,
            model.tcfPolicyVersion,
            model.isServiceSpecific,
            model.usesNonStandardStacks,
            model.purposeOneTreatment,
            model.publisherCountryCode,
            model.specialFeaturesOptIns.sorted(),
            model.purposeConsents.sorted(),
            model.purposeLegitimateInterests.sorted(),
            model.vendorConsents.sorted(),
            model.vendorLegitimateInterests.sorted()
        )
    }
}
