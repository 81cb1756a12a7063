/*
 * Converts a nullable list of Int to and from a JSON array string such as "[1,2,3]", returning
 * null for null input.
 */
package com.selmemex.mobilesdk.database

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IntegerListCodec {

    fun encode(list: List<Int>?): String? {
        return list?.let { Json { ignoreUnknownKeys = true }.encodeToString(it) }
    }

    fun decode(encoded: String?): List<Int>? {
        return encoded?.let { Json { ignoreUnknownKeys = true }.decodeFromString<List<Int>>(it) }
    }
}
