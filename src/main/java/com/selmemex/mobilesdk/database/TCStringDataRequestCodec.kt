/*
 * Serializes a nullable TCStringDataRequest to JSON text and parses it back, returning null
 * whenever the input is null.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.TCStringDataRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TCStringDataRequestCodec {

    fun encode(request: TCStringDataRequest?): String? =
        request?.let {
            Json { ignoreUnknownKeys = true }.encodeToString<TCStringDataRequest>(
                it
            )
        }

    /**
     * Keys not declared by TCStringDataRequest are ignored when parsing; missing required fields
     * still fail.
     */
    fun decode(encoded: String?): TCStringDataRequest? =
        encoded?.let { Json { ignoreUnknownKeys = true }.decodeFromString<TCStringDataRequest>(it) }
}
