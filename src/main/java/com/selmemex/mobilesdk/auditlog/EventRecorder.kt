/*
 * createEvent decodes both stored strings and classifies them against the vendor list, and
 * sendEvent turns that class into two flags on ConsentPreferences. The two calls are separate, so
 * a caller can classify for the logs without recording anything.
 */
package com.selmemex.mobilesdk.auditlog

import com.selmemex.mobilesdk.ConfigurationProvider
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder

/**
 * Tells which kind of consent the stored strings hold (for the audit and DAU logs and
 * getConsentType), and records it where ConsentPolicy reads it.
 */
internal object EventRecorder {

    /**
     * ACCEPT_ALL when the IAB string consents to everything an accept all grants, DENY_ALL when
     * neither string consents to any purpose or vendor, PARTIAL_CONSENT otherwise, and NO_CONSENT
     * without a readable string or, for the DAU log, where the GDPR does not apply.
     */
    fun createEvent(
        tcString: String,
        customTcString: String,
        vendorList: VendorList?,
        sdkConfig: ConfigurationProvider?,
        gdprApplies: Int?,
        forDau: Boolean
    ): ConsentRatesEvent {
        // Checked before any decoding: for the DAU log, a gdprApplies of exactly 0 decides the
        // result whatever the strings hold, while null or 1 go on to decoding.
        if (forDau && gdprApplies == 0) return ConsentRatesEvent.NO_CONSENT
        // An IAB string that fails to decode ends the check here, whereas an undecodable custom
        // string only becomes null.
        val model = TcStringDecoder().decode(tcString)?.model ?: return ConsentRatesEvent.NO_CONSENT
        val custom = TcStringDecoder().decode(customTcString)?.model
        // What an accept all grants: the IAB vendors that ask consent for a purpose, and those purposes
        val vendors = vendorList?.vendorsList.orEmpty().filter { it.id <= 10000 && !it.purposes.isNullOrEmpty() }
        val purposes = vendors.flatMap { it.purposes.orEmpty() }.filter { it <= 24 }
        return when {
            // DENY_ALL is tested first, so strings without any purpose or vendor consent give
            // DENY_ALL even when vendorList is null and no vendors are required.
            model.purposeConsents.isEmpty() && model.vendorConsents.isEmpty() &&
                custom?.purposeConsents.isNullOrEmpty() && custom?.vendorConsents.isNullOrEmpty() -> ConsentRatesEvent.DENY_ALL
            model.purposeConsents.containsAll(purposes) && model.vendorConsents.containsAll(vendors.map { it.id }) -> ConsentRatesEvent.ACCEPT_ALL
            else -> ConsentRatesEvent.PARTIAL_CONSENT
        }
    }

    /**
     * Records an accept all or a deny all for ConsentPolicy's redisplay delays; a partial consent
     * is neither.
     */
    fun sendEvent(event: ConsentRatesEvent, consentPreferences: ConsentPreferences?) {
        // Both flags are written on every call, so recording one result clears the other's flag
        // and a partial consent clears both. Without preferences nothing is written.
        consentPreferences?.setConsentAccept(event == ConsentRatesEvent.ACCEPT_ALL)
        consentPreferences?.setConsentDeny(event == ConsentRatesEvent.DENY_ALL)
    }
}
