/*
 * Decodes and builds TC string range sections, reading bits through BitReader at absolute bit
 * positions.
 */
package com.selmemex.mobilesdk.util

/** Range entries of a TC string: a 12-bit count, then per entry IsARange, start id and, for a range, end id (16 bits each). */
object RangeDecoder {

    fun decodeRange(offset: Int, bits: BitReader): Set<Int> {
        val ids = HashSet<Int>()
        var position = offset + 12
        repeat(bits.readUInt(offset, 12)) {
            val isRange = bits.readBoolean(position)
            val start = bits.readUInt(position + 1, 16)
            val end = if (isRange) bits.readUInt(position + 17, 16) else start
            // A single id takes 1+16 = 17 bits; a range takes 1+16+16 = 33 bits.
            position += if (isRange) 33 else 17
            // start..end is empty when end is below start, so nothing is added. Entries range 3..5
            // and single 9 give {3, 4, 5, 9}.
            ids.addAll(start..end)
        }
        return ids
    }

    // Consecutive ids joined into ranges, in ascending order.
    fun toRangeEntries(ids: Set<Int>): List<IntRange> {
        val ranges = mutableListOf<IntRange>()
        // Sorting first means adjacency only needs a check against the last range: {9, 3, 4, 5}
        // becomes [3..5, 9..9].
        ids.sorted().forEach { id ->
            val last = ranges.lastOrNull()
            if (last != null && last.last + 1 == id) ranges[ranges.size - 1] = last.first..id else ranges.add(id..id)
        }
        return ranges
    }
}
