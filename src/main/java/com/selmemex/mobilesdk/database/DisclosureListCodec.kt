/*
 * Converts a nullable Disclosure list to and from JSON text; null passes through unchanged both
 * ways.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.Disclosure
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DisclosureListCodec {

    fun encode(disclosureList: List<Disclosure>?): String? {
        return disclosureList?.let { Json { ignoreUnknownKeys = true }.encodeToString(it) }
    }

    fun decode(encoded: String?): List<Disclosure>? {
        // Unknown JSON keys are skipped; malformed text still throws a serialization exception.
        return encoded?.let { Json { ignoreUnknownKeys = true }.decodeFromString<List<Disclosure>>(it) }
    }
}
