/*
 * Decodes a TC string into its core model and optional side segments, reading every field straight
 * from a BitReader on each access with nothing cached. Fields up to bit 229 sit at fixed offsets.
 * The vendor consent, vendor legitimate interest and publisher restriction sections follow one
 * another with variable widths, so private getters chain their start offsets by measuring the
 * section before each one. Reading a later section therefore decodes all earlier ones again.
 */
package com.selmemex.mobilesdk.tcstring.core

import android.util.Base64
import com.selmemex.mobilesdk.consent.BitSetConsentSource
import com.selmemex.mobilesdk.tcstring.ConsentSet
import com.selmemex.mobilesdk.tcstring.TcString
import com.selmemex.mobilesdk.util.BitReader
import com.selmemex.mobilesdk.util.ConsentStringEncoder
import com.selmemex.mobilesdk.util.RangeDecoder
import com.selmemex.mobilesdk.util.Timestamp
import java.util.HashSet

// Reads the fields of a TC string core segment; all numbers are bit offsets and bit sizes.
class TcStringDecoder(
    private val bits: BitReader
) : TcModel {

    // With no bits it serves as the decoder of whole TC strings.
    constructor() : this(BitReader(ByteArray(0)))

    /**
     * Decodes the core segment and the disclosed vendors (type 1), allowed vendors (type 2) and
     * publisher TC (type 3) segments that follow it. Null when the string is no version 2 TC string.
     */
    fun decode(tcString: String): TcString? = try {
        // Each dot-separated part becomes its own reader, the core first; bad base64 throws and
        // ends in the catch below.
        val segments = tcString.split('.').map { BitReader(Base64.decode(it, Base64.URL_SAFE)) }
        val model = TcStringDecoder(segments[0])
        // Reading the last field of each segment (the restrictions read every section before them)
        // fails on a cut string.
        model.readPublisherRestrictions()
        // Side segments are found by their first 3 bits; the first match wins, and an absent type
        // leaves that TcString field null.
        fun segment(type: Int) = segments.drop(1).firstOrNull { it.readUInt(0, 3) == type }
        // The version is the first 6 bits of the core; any value but 2 gives null.
        if (segments[0].readUInt(0, 6) != 2) null
        else TcString(
            model,
            segment(3)?.let { BitSetConsentSource(it).apply { customPurposesLI } },
            segment(2)?.let(::ConsentSet),
            segment(1)?.let(::ConsentSet)
        )
    } catch (e: Exception) {
        // Any failure while splitting, reading bits or building the result turns into null instead
        // of propagating.
        null
    }

    override val cmpVersion: Int
        get() = bits.readUInt(90, 12)

    override val cmpId: Int
        get() = bits.readUInt(78, 12)

    override val vendorListVersion: Int
        get() = bits.readUInt(120, 12)

    override val isServiceSpecific: Boolean
        get() = bits.readBoolean(138)

    override val consentScreen: Int
        get() = bits.readUInt(102, 6)

    override val usesNonStandardStacks: Boolean
        get() = bits.readBoolean(139)

    override val tcfPolicyVersion: Int
        get() = bits.readUInt(132, 6)

    override val publisherCountryCode: String
        get() = bits.readAlpha(201, 12).uppercase()

    override val consentLanguage: String
        get() = bits.readAlpha(108, 12).lowercase()

    override val createdDate: Timestamp
        get() = bits.readTimestamp(6, 36)

    override val updatedDate: Timestamp
        get() = bits.readTimestamp(42, 36)

    override val purposeOneTreatment: Boolean
        get() = bits.readBoolean(200)

    /**
     * Bit 152 + i - 1 holds purpose i, so bits 152 through 175 give ids 1 to 24; with bits 152 and
     * 154 set the result is {1, 3}.
     */
    override fun readPurposeConsents(): Set<Int> {
        val consents = HashSet<Int>()
        (152 until 176).forEach { index ->
            if (bits.readBoolean(index)) {
                consents.add(index - 152 + 1)
            }
        }

        return consents
    }

    override fun readLegitimateInterests(): Set<Int> {
        val consents = HashSet<Int>()
        (176 until 200).forEach { index ->
            if (bits.readBoolean(index)) {
                consents.add(index - 176 + 1)
            }
        }

        return consents
    }

    override fun readVendorConsents(): Set<Int> {
        // Bit 229 picks the form; in bitfield form vendor k is bit 230 + k - 1 and the count at
        // 213 bounds it, so count 3 with bits 230 and 232 set yields {1, 3}, and count 0 yields an
        // empty set.
        return if (isVendorRangeEncoded()) {
            RangeDecoder.decodeRange(230, bits)
        } else {
            val vendorConsents = HashSet<Int>()
            val vendorCount = readVendorCount()

            (230 until (230 + vendorCount)).forEach { index ->
                if (bits.readBoolean(index)) {
                    vendorConsents.add(index - 230 + 1)
                }
            }

            vendorConsents
        }
    }

    override fun readSpecialFeatures(): Set<Int> {
        val consents = HashSet<Int>()
        (140 until 152).forEach { index ->
            if (bits.readBoolean(index)) consents.add(index - 140 + 1)
        }

        return consents
    }

    override fun toByteArray(): ByteArray {
        return bits.toByteArray()
    }

    override fun readPublisherRestrictions(): Set<PublisherRestrictionEntry> {
        val restrictions = HashSet<PublisherRestrictionEntry>()
        // Entries are packed back to back: a 6-bit purpose, a 2-bit type and a 12-bit entry count,
        // then per vendor entry a 1-bit range flag and one 16-bit id, or two for a range; offset
        // moves past each field so the next read starts where the last ended.
        val entryCount = bits.readUInt(publisherRestrictionsOffset, 12)
        var offset = publisherRestrictionsOffset + 12

        repeat(entryCount) {
            val purposeId = bits.readUInt(offset, 6)
            offset += 6

            val restrictionType = bits.readUInt(offset, 2)
            offset += 2

            val numEntries = bits.readUInt(offset, 12)
            offset += 12

            val vendors = mutableSetOf<Int>()
            repeat(numEntries) {
                val isRange = bits.readBoolean(offset++)
                val startId = bits.readUInt(offset, 16)
                offset += 16

                if (isRange) {
                    val endId = bits.readUInt(offset, 16)
                    offset += 16

                    // A range whose start exceeds its end adds no vendors, but its 33 bits are
                    // still consumed; 3..5 adds 3, 4 and 5.
                    if (startId <= endId) {
                        ((startId..endId).forEach { vendors.add(it) })
                    }
                } else {
                    vendors.add(startId)
                }
            }

            restrictions.add(PublisherRestrictionEntry(purposeId, restrictionType, vendors))
        }

        return restrictions
    }

    override fun readVendorLegitimateInterests(): Set<Int> {
        val offset = vendorLegitimateInterestEntriesStart

        // Works like readVendorConsents, but its start and bitfield length depend on where the
        // vendor consent section ends.
        return if (isVendorLegitimateInterestRangeEncoded) {
            RangeDecoder.decodeRange(offset, bits)
        } else {
            val rangeConsents = HashSet<Int>()
            val numEntries = maxVendorLegitimateInterestId

            (offset until (offset + numEntries)).forEach { index ->
                if (bits.readBoolean(index)) rangeConsents.add(index - offset + 1)
            }

            rangeConsents
        }
    }

    // First bit after the vendor legitimate interest section.
    private val publisherRestrictionsOffset: Int
        get() = vendorLegitimateInterestEntriesStart + if (isVendorLegitimateInterestRangeEncoded) {
            // The range form stores no total length, so the ids are decoded, regrouped into ranges
            // and their encoded bit count computed by ConsentStringEncoder.rangeBitLength.
            val rangeEntries = readVendorLegitimateInterests()
            val ranges = RangeDecoder.toRangeEntries(rangeEntries)
            ConsentStringEncoder.rangeBitLength(rangeEntries, ranges)
        } else {
            // In bitfield form the section is one bit per id up to the stored maximum.
            maxVendorLegitimateInterestId
        }

    // First bit of the vendor legitimate interest entries.
    private val vendorLegitimateInterestEntriesStart: Int
        get() = vendorLegitimateInterestRangeFlag + 1

    // Range encoding flag of the vendor legitimate interest section.
    private val vendorLegitimateInterestRangeFlag: Int
        get() = vendorLegitimateInterestStart + 16

    // First bit after the vendor consent section.
    private val vendorLegitimateInterestStart: Int
        get() = (if (isVendorRangeEncoded()) {
            // Same measurement for vendor consents; the result plus 230 is where the legitimate
            // interest section begins.
            val rangeEntries = readVendorConsents()
            val ranges = RangeDecoder.toRangeEntries(rangeEntries)
            ConsentStringEncoder.rangeBitLength(rangeEntries, ranges)
        } else {
            // The bitfield is exactly vendor count bits long, so a count of 100 places the next
            // section at bit 330.
            val numEntries = readVendorCount()
            numEntries
        }).plus(230)

    fun isVendorRangeEncoded(): Boolean {
        return bits.readBoolean(229)
    }

    val isVendorLegitimateInterestRangeEncoded: Boolean
        get() = bits.readBoolean(vendorLegitimateInterestRangeFlag)

    /**
     * Read from the 16 bits just before the range flag at 229; in bitfield form it is also the
     * section width.
     */
    fun readVendorCount(): Int {
        return bits.readUInt(213, 16)
    }

    /**
     * The 16-bit field that opens the legitimate interest section; the range flag follows it and
     * the entries start one bit later.
     */
    val maxVendorLegitimateInterestId: Int
        get() = bits.readUInt(vendorLegitimateInterestStart, 16)
}
