/*
 * Extracts big-endian bit fields from a byte array, building each read from single-bit reads.
 */
package com.selmemex.mobilesdk.util

/**
 * Reads the fields of one TC string segment; offsets and lengths are in bits, the first bit being
 * the highest bit of the first byte. Reading past the last byte throws.
 */
class BitReader(private val bytes: ByteArray) {

    /**
     * Offset 10 reads byte 1, shifted right by 5.
     */
    fun readBoolean(offset: Int): Boolean = (bytes[offset / 8].toInt() shr (7 - offset % 8)) and 1 == 1

    fun readLong(offset: Int, length: Int): Long =
        (offset until offset + length).fold(0L) { value, bit -> (value shl 1) or (if (readBoolean(bit)) 1L else 0L) }

    /**
     * A field longer than 32 bits keeps only its low 32.
     */
    fun readUInt(offset: Int, length: Int): Int = readLong(offset, length).toInt()

    // Letters are stored as 6-bit numbers, A = 0.
    fun readAlpha(offset: Int, length: Int): String =
        (offset until offset + length step 6).map { 'A' + readUInt(it, 6) }.joinToString("")

    // Stored in deciseconds.
    fun readTimestamp(offset: Int, length: Int): Timestamp = Timestamp(readLong(offset, length) * 100)

    fun toByteArray(): ByteArray = bytes

    fun getBit(offset: Int): Boolean = readBoolean(offset)

    fun getInt(offset: Int, length: Int): Int = readUInt(offset, length)
}
