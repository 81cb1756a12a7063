/*
 * Checks the TC string round trip: a builder fills every field that Consent.getTcStringData sets,
 * TcStringEncoder joins a core segment and a publisher segment with a dot, and three decoder
 * classes must each read the same values back. The raw bits are also compared at fixed offsets in
 * both segments, and a string from another CMP is decoded. The IABTCF_ preference keys written by
 * Consent.recreateStorage are compared key by key. Malformed input must decode to null, and
 * AcStringGenerator output is checked for order and for the empty case.
 */
package com.selmemex.mobilesdk.tcstring

import android.content.Context
import com.selmemex.mobilesdk.Consent
import com.selmemex.mobilesdk.acstring.AcStringGenerator
import com.selmemex.mobilesdk.consent.PublisherTCEntry
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.tcf.TcStringBuilder
import com.selmemex.mobilesdk.tcf.TcStringEncoder
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.util.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TcStringTest {

    /**
     * This is purpose 2 with restriction type 1 for vendors 8, 9, 10 and 40; the same object is
     * expected back from decoding and shapes the IABTCF_PublisherRestrictions2 value.
     */
    private val restriction = PublisherRestrictionEntry(2, 1, setOf(8, 9, 10, 40))

    // The setters Consent.getTcStringData calls.
    private fun encoded(): String = TcStringEncoder().encode(
        TcStringBuilder()
            .setCreated(Timestamp(1_600_000_000_000)).setLastUpdated(Timestamp(1_700_000_000_000))
            .setCmpId(300).setVersion(1).setConsentScreen(2).setConsentLanguage("de-AT")
            .setVendorListVersion(150).setTcfPolicyVersion(4).setIsServiceSpecific(true)
            .setUseNonStandardStacks(false).setSpecialFeatureOptIns(setOf(2))
            .setPurposesConsent(setOf(1, 3, 24)).setPurposesLegIntConsent(setOf(2, 7))
            .setPurposeOneTreatment(true).setPublisherCC("NL")
            .setVendorConsent(setOf(2, 3, 4, 755)).setVendorLegIntConsent(setOf(1, 3))
            .setPublisherRestrictions(setOf(restriction))
            .setPublisherTC(PublisherTCEntry(setOf(1), setOf(2, 3), 2, setOf(1), setOf(2)))
            .build()
    )

    /**
     * Turns a base64url segment into a bit string: each signed byte is masked with 0xff, written
     * in binary and left padded with zeros to eight places, so byte 5 becomes 00000101. The URL
     * decoder accepts a segment without padding.
     */
    private fun bits(segment: String) =
        java.util.Base64.getUrlDecoder().decode(segment).joinToString("") { String.format("%8s", Integer.toBinaryString(it.toInt() and 0xff)).replace(' ', '0') }

    @Test
    fun builtStringDecodesBackThroughEachDecoderName() {
        val string = encoded()
        listOf(
            com.selmemex.mobilesdk.tcf.TcStringDecoder().decode(string),
            com.selmemex.mobilesdk.decoder.TcStringDecoder().decode(string),
            TcStringDecoder().decode(string)
        ).forEach { decoded ->
            val model = decoded!!.model
            assertEquals(listOf(300, 1, 2, 150, 4), listOf(model.cmpId, model.cmpVersion, model.consentScreen, model.vendorListVersion, model.tcfPolicyVersion))
            // Only two letters of the language are encoded, so de-AT comes back as de.
            assertEquals(listOf("de", "NL", true, true), listOf(model.consentLanguage, model.publisherCountryCode, model.isServiceSpecific, model.purposeOneTreatment))
            // Both times are whole multiples of 100 ms, so the deciseconds that the core segment
            // stores give them back exactly.
            assertEquals(listOf(1_600_000_000_000, 1_700_000_000_000), listOf(model.created.timestamp, model.timestamp.timestamp))
            assertEquals(listOf(setOf(2), setOf(1, 3, 24), setOf(2, 7), setOf(2, 3, 4, 755), setOf(1, 3)),
                listOf(model.specialFeaturesOptIns, model.purposeConsents, model.purposeLegitimateInterests, model.vendorConsents, model.vendorLegitimateInterests))
            // Restrictions are read from tcModel, and the publisher choices set through
            // setPublisherTC are read from consentSource.
            assertEquals(setOf(restriction), decoded.tcModel.publisherRestrictions)
            val publisher = decoded.consentSource!!
            assertEquals(listOf(setOf(1), setOf(2, 3), setOf(1), setOf(2)),
                listOf(publisher.purposes, publisher.purposesLI, publisher.customPurposes, publisher.customPurposesLI))
        }
        // The offsets of the specification, read off the raw bits.
        val (core, publisher) = string.split('.').map(::bits)
        // Version 2 in six bits.
        assertEquals("000010", core.substring(0, 6))
        // CmpId starts at bit 78, after the 6-bit version and two 36-bit timestamps: 6 + 36 + 36 =
        // 78.
        assertEquals(Integer.toBinaryString(300).padStart(12, '0'), core.substring(78, 90))
        // After cmp id, cmp version and consent screen (12 + 12 + 6 bits) the language starts at
        // 108, with one 6-bit letter index per letter counted from a = 0: d is 3 and e is 4.
        assertEquals("000011" + "000100", core.substring(108, 120))
        // Purpose consents start at 152, after language, list version, policy version, two flags
        // and special features (108 + 12 + 12 + 6 + 1 + 1 + 12); bits 1, 3 and 24 of the 24 are
        // set.
        assertEquals("101" + "0".repeat(20) + "1", core.substring(152, 176))
        // Bit 200 comes after the 24 purpose legitimate interest bits and holds purpose one
        // treatment.
        assertEquals("1", core.substring(200, 201))
        // After the 12-bit publisher country at 201, the vendor consent section starts at 213: max
        // vendor id 755 in 16 bits, a 1 for range encoding, then 12 bits counting 2 entries, which
        // fits ids 2 to 4 as one range and 755 as another.
        assertEquals(Integer.toBinaryString(755).padStart(16, '0') + "1" + "000000000010", core.substring(213, 242))
        // In the publisher segment: type 3, then 24 consent bits with purpose 1 set, 24 legitimate
        // interest bits with 2 and 3 set, a 6-bit count of 2 custom purposes, then 10 for custom
        // consent 1 and 01 for custom legitimate interest 2, which is 61 bits in all.
        assertEquals("011" + "1" + "0".repeat(23) + "011" + "0".repeat(21) + "000010" + "10" + "01", publisher.substring(0, 61))
        // A string from another CMP, its fields read off by hand: cmp 888, language EN, list 15,
        // purposes 6 and 23, vendors 1 to 10, purpose 7 restricted to consent for vendor 32.
        val other = TcStringDecoder().decode("COwAdDhOwAdDhN4ABAENAPCgAAQAAv___wAAAFP_AAp_4AI6ACACAA")!!.model
        assertEquals(listOf(888, "en", 15, setOf(6, 23), (1..10).toSet(), setOf(PublisherRestrictionEntry(7, 1, setOf(32)))),
            listOf(other.cmpId, other.consentLanguage, other.vendorListVersion, other.purposeConsents, other.vendorConsents, other.publisherRestrictions))
    }

    @Test
    fun storedStringIsWrittenToTheIabKeys() {
        val shared = RuntimeEnvironment.getApplication().getSharedPreferences("tc", Context.MODE_PRIVATE)
        val string = encoded()
        // The encoded string is stored first, and recreateStorage then fills the IABTCF_ keys from
        // it.
        ConsentPreferences(shared, null).setTcString(string)
        Consent(false, null, null, null, ConsentPreferences(shared, null), null, TcStringEncoder(), TcStringDecoder()).recreateStorage()
        // Only IABTCF_ keys are compared, so any other key in the tc file does not matter. Bit
        // strings start at id 1: 0100001 marks purposes 2 and 7, the vendor string runs up to 755
        // with 2, 3 and 4 set, and the restriction value has 1 at vendors 8, 9, 10 and 40 with _
        // for every other vendor.
        assertEquals(mapOf(
            "IABTCF_TCString" to string, "IABTCF_CmpSdkID" to 300, "IABTCF_CmpSdkVersion" to 1, "IABTCF_PolicyVersion" to 4,
            "IABTCF_PublisherCC" to "NL", "IABTCF_PurposeOneTreatment" to 1, "IABTCF_gdprApplies" to 1,
            "IABTCF_PurposeConsents" to "101" + "0".repeat(20) + "1", "IABTCF_PurposeLegitimateInterests" to "0100001",
            "IABTCF_VendorConsents" to "0111" + "0".repeat(750) + "1", "IABTCF_VendorLegitimateInterests" to "101",
            "IABTCF_SpecialFeaturesOptIns" to "01", "IABTCF_PublisherRestrictions2" to "_______111" + "_".repeat(29) + "1",
            "IABTCF_PublisherConsent" to "1", "IABTCF_PublisherLegitimateInterests" to "011",
            "IABTCF_PublisherCustomPurposesConsents" to "1", "IABTCF_PublisherCustomPurposesLegitimateInterests" to "01"
        ), shared.all.filterKeys { it.startsWith("IABTCF_") })
    }

    @Test
    fun malformedStringIsRejected() {
        val string = encoded()
        // Forty characters carry 240 bits, which ends before the 12-bit entry count that runs to
        // bit 242, so the decoder must give null.
        assertNull(TcStringDecoder().decode(string.substring(0, 40)))
        assertNull(TcStringDecoder().decode("not a TC string"))
        // Version 1 in the first six bits.
        assertNull(TcStringDecoder().decode("B" + string.substring(1)))
    }

    @Test
    fun acStringListsConsentedAtpIdsInOrder() {
        // The ids come out in ascending order after the 1~ prefix, joined by dots, and an empty
        // set leaves only the prefix.
        assertEquals("1~1.35.41.101", AcStringGenerator().generate(setOf(101, 1, 41, 35)))
        assertEquals("1~", AcStringGenerator().generate(emptySet()))
    }
}
