/*
 * Holds a decoded TC string as its segments. ConsentSet reads an allowed or disclosed vendors
 * segment from fixed bit offsets in a BitReader.
 */
package com.selmemex.mobilesdk.tcstring

import com.selmemex.mobilesdk.consent.ConsentSource
import com.selmemex.mobilesdk.tcstring.core.TcModel
import com.selmemex.mobilesdk.util.BitReader
import com.selmemex.mobilesdk.util.RangeDecoder

typealias TcStringDecoder = com.selmemex.mobilesdk.tcstring.core.TcStringDecoder

/**
 * A TC string: the core segment as [model], the publisher TC segment as [consentSource], and the
 * allowed vendors and disclosed vendors segments as the first and second consent sets.
 */
class TcString(
    val model: TcModel,
    val consentSource: ConsentSource?,
    val firstConsentSet: ConsentSet? = null,
    val secondConsentSet: ConsentSet? = null
) {
    /**
     * Another name for model; both return the same object.
     */
    val tcModel: TcModel get() = model
}

/** The vendors of an allowed or disclosed vendors segment: type (3 bits), MaxVendorId (16), IsRangeEncoding, then a bit field or ranges. */
class ConsentSet(bits: BitReader) {
    /**
     * Bit 19 picks the encoding. In a bit field, vendor i sits at bit 19 + i, so vendor 1 is bit
     * 20, and a MaxVendorId of 0 gives an empty set.
     */
    val vendorIds: Set<Int> =
        if (bits.readBoolean(19)) RangeDecoder.decodeRange(20, bits)
        else (1..bits.readUInt(3, 16)).filter { bits.readBoolean(19 + it) }.toSet()
}
