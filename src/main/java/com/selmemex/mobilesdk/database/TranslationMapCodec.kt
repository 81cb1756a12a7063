/*
 * Converts a nullable String-to-Translation map into a JSON object and back; null passes through
 * unchanged.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TranslationMapCodec {

    /**
     * Map keys become JSON property names, each value a nested Translation object.
     */
    fun encode(translationsMap: Map<String, Translation>?): String? {
        return translationsMap?.let { Json { ignoreUnknownKeys = true }.encodeToString(it) }
    }

    fun decode(encoded: String?): Map<String, Translation>? {
        return encoded?.let { Json { ignoreUnknownKeys = true }.decodeFromString<Map<String, Translation>>(it) }
    }
}
