/*
 * Turns id sets into the bit and character strings stored for TC fields, and sizes their range
 * encodings.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry

object ConsentStringEncoder {

    // "1" at index n - 1 for each id n in ids, for example length 4 and {1, 3} give "1010".
    fun toBitString(length: Int, ids: Set<Int>?): String =
        (1..length).joinToString("") { if (ids?.contains(it) == true) "1" else "0" }

    // The IABTCF_PublisherRestrictions value: the restriction type at each restricted vendor's
    // position, "_" for the other vendors.
    fun toRestrictionString(entry: PublisherRestrictionEntry): String =
        (1..(entry.vendors?.maxOrNull() ?: 0)).joinToString("") {
            if (entry.vendors?.contains(it) == true) "${entry.restrictionType}" else "_"
        }

    // Bits taken by the range entries of the ids: the 12-bit count and each entry.
    fun rangeBitLength(ids: Set<Int>, ranges: List<IntRange> = RangeDecoder.toRangeEntries(ids)): Int =
        12 + ranges.sumOf { if (it.first == it.last) 17 else 33 }
}
