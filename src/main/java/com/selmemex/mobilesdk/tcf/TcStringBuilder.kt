/*
 * Collects the fields of a TC string through chained setters, each of which returns the builder,
 * and turns them into bits in build. build writes every core field as a run of '0' and '1'
 * characters in IAB TCF v2 order, packs the run into bytes and hands those bytes to
 * TcStringDecoder. As a result, the returned TcString reads its values back from the encoded form.
 * The publisher TC segment is packed the same way into a BitSetConsentSource, but only after
 * setPublisherTC has been called. Any field that is never set keeps the default given below.
 */
package com.selmemex.mobilesdk.tcf

import com.selmemex.mobilesdk.consent.BitSetConsentSource
import com.selmemex.mobilesdk.consent.PublisherTCEntry
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.util.BitReader
import com.selmemex.mobilesdk.util.ConsentStringEncoder
import com.selmemex.mobilesdk.util.RangeDecoder
import com.selmemex.mobilesdk.util.Timestamp

/** Builds a TC string (IAB TCF v2): the core segment and, when set, the publisher TC segment. */
class TcStringBuilder {
    /**
     * created is taken when the builder is made, and lastUpdated starts equal to it unless it is
     * set separately.
     */
    private var created = Timestamp.now()
    private var lastUpdated = created
    private var cmpId = 0
    private var version = 0
    private var consentScreen = 0
    private var consentLanguage = "EN"
    private var vendorListVersion = 0
    private var tcfPolicyVersion = 2
    private var isServiceSpecific = false
    private var useNonStandardStacks = false
    private var specialFeatureOptIns: Set<Int> = emptySet()
    private var purposesConsent: Set<Int> = emptySet()
    private var purposesLegIntConsent: Set<Int> = emptySet()
    private var purposeOneTreatment = false
    private var publisherCC = "AA"
    private var vendorConsent: Set<Int> = emptySet()
    private var vendorLegIntConsent: Set<Int> = emptySet()
    private var publisherRestrictions: Set<PublisherRestrictionEntry> = emptySet()
    /**
     * If this stays null, build writes no publisher segment.
     */
    private var publisherTC: PublisherTCEntry? = null

    fun setCreated(value: Timestamp) = apply { created = value }
    fun setLastUpdated(value: Timestamp) = apply { lastUpdated = value }
    fun setCmpId(value: Int) = apply { cmpId = value }
    /** The CMP version. */
    fun setVersion(value: Int) = apply { version = value }
    fun setConsentScreen(value: Int) = apply { consentScreen = value }
    fun setConsentLanguage(value: String) = apply { consentLanguage = value }
    fun setVendorListVersion(value: Int) = apply { vendorListVersion = value }
    fun setTcfPolicyVersion(value: Int) = apply { tcfPolicyVersion = value }
    fun setIsServiceSpecific(value: Boolean) = apply { isServiceSpecific = value }
    fun setUseNonStandardStacks(value: Boolean) = apply { useNonStandardStacks = value }
    fun setSpecialFeatureOptIns(value: Set<Int>) = apply { specialFeatureOptIns = value }
    fun setPurposesConsent(value: Set<Int>) = apply { purposesConsent = value }
    fun setPurposesLegIntConsent(value: Set<Int>) = apply { purposesLegIntConsent = value }
    fun setPurposeOneTreatment(value: Boolean) = apply { purposeOneTreatment = value }
    fun setPublisherCC(value: String) = apply { publisherCC = value }
    fun setVendorConsent(value: Set<Int>) = apply { vendorConsent = value }
    fun setVendorLegIntConsent(value: Set<Int>) = apply { vendorLegIntConsent = value }
    fun setPublisherRestrictions(value: Set<PublisherRestrictionEntry>) = apply { publisherRestrictions = value }
    fun setPublisherTC(value: PublisherTCEntry) = apply { publisherTC = value }

    fun build(): TcString {
        // The first field, 2 written in six bits, is the core segment's TCF version. The two
        // 36-bit date fields take the timestamp divided by 100.
        val core = StringBuilder()
            .append(bits(2, 6))
            .append(bits(created.timestamp / 100, 36))
            .append(bits(lastUpdated.timestamp / 100, 36))
            .append(bits(cmpId, 12))
            .append(bits(version, 12))
            .append(bits(consentScreen, 6))
            .append(letters(consentLanguage))
            .append(bits(vendorListVersion, 12))
            .append(bits(tcfPolicyVersion, 6))
            .append(flag(isServiceSpecific))
            .append(flag(useNonStandardStacks))
            .append(ConsentStringEncoder.toBitString(12, specialFeatureOptIns))
            .append(ConsentStringEncoder.toBitString(24, purposesConsent))
            .append(ConsentStringEncoder.toBitString(24, purposesLegIntConsent))
            .append(flag(purposeOneTreatment))
            .append(letters(publisherCC))
            .append(vendorSection(vendorConsent))
            .append(vendorSection(vendorLegIntConsent))
            .append(bits(publisherRestrictions.size, 12))
        // Each restriction writes a 6-bit purpose id, a 2-bit restriction type and then its
        // vendors as range entries. A null purpose or type is written as 0, and null vendors are
        // written as zero entries.
        publisherRestrictions.forEach {
            core.append(bits(it.purposeId ?: 0, 6)).append(bits(it.restrictionType ?: 0, 2))
                .append(rangeEntries(it.vendors.orEmpty()))
        }
        // The publisher segment starts with segment type 3 in three bits. Its two custom purpose
        // bit fields are each numOfCustomPurposes bits long.
        val publisher = publisherTC?.let {
            BitSetConsentSource(BitReader(toBytes(StringBuilder()
                .append(bits(3, 3))
                .append(ConsentStringEncoder.toBitString(24, it.pubPurposes))
                .append(ConsentStringEncoder.toBitString(24, it.pubPurposesLI))
                .append(bits(it.numOfCustomPurposes, 6))
                .append(ConsentStringEncoder.toBitString(it.numOfCustomPurposes, it.pubCustomPurposes))
                .append(ConsentStringEncoder.toBitString(it.numOfCustomPurposes, it.pubCustomPurposesLI)))))
        }
        return TcString(TcStringDecoder(BitReader(toBytes(core))), publisher)
    }

    // MaxVendorId, then a bit field or ranges, whichever is shorter.
    private fun vendorSection(ids: Set<Int>): String {
        val maxVendorId = ids.maxOrNull() ?: 0
        // A bit field costs maxVendorId bits, so ranges are chosen only when they are strictly
        // shorter. An empty set gives a MaxVendorId of 0.
        val useRanges = ConsentStringEncoder.rangeBitLength(ids) < maxVendorId
        return bits(maxVendorId, 16) + flag(useRanges) +
                if (useRanges) rangeEntries(ids) else ConsentStringEncoder.toBitString(maxVendorId, ids)
    }

    private fun rangeEntries(ids: Set<Int>): String {
        val ranges = RangeDecoder.toRangeEntries(ids)
        // NumEntries is written in 12 bits. Each entry is then either a 0 followed by one 16-bit
        // id, or a 1 followed by a 16-bit start id and a 16-bit end id. For example, the ranges
        // 1..3 and 7..7 take 12 + 33 + 17 = 62 bits.
        return bits(ranges.size, 12) + ranges.joinToString("") {
            if (it.first == it.last) "0" + bits(it.first, 16) else "1" + bits(it.first, 16) + bits(it.last, 16)
        }
    }

    /**
     * The binary digits are padded on the left to length and only the last length digits are kept.
     * So bits(5, 6) is "000101", and bits(70, 6) keeps only the low six bits, "000110".
     */
    private fun bits(value: Number, length: Int) =
        java.lang.Long.toBinaryString(value.toLong()).padStart(length, '0').takeLast(length)

    private fun flag(value: Boolean) = if (value) "1" else "0"

    // Two letters, A = 0, six bits each; "de-AT" gives "DE".
    private fun letters(value: String) = value.uppercase().padEnd(2, 'A').take(2).map { bits(it - 'A', 6) }.joinToString("")

    /**
     * The bit run is padded with '0' up to whole bytes, so 10 bits become 16. Each group of eight
     * is then read as a base-2 byte.
     */
    private fun toBytes(bits: CharSequence) =
        bits.padEnd((bits.length + 7) / 8 * 8, '0').chunked(8).map { it.toInt(2).toByte() }.toByteArray()
}
