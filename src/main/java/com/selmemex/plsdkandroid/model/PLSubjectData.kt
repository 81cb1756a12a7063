/*
 * Decoded by kotlinx.serialization, with absent fields falling back to their null defaults. The
 * JSON key dataMap fills data, not the dataMap property. Each read of dataMap converts the data
 * again.
 */
package com.selmemex.plsdkandroid.model

import app.network.util.RequestDataConverter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A subject's record on the server: its metadata and the data last saved for it.
 */
@Serializable
class PLSubjectData(
    val metaData: MetaData? = null,
    @SerialName("dataMap") val data: Map<String, JsonElement>? = null
) {
    /**
     * The subject's additional data: the saved data without the keys the SDK sends itself.
     */
    @Suppress("UNCHECKED_CAST")
    val dataMap: Map<String, Any>?
        get() = data?.let { RequestDataConverter().toPrimitiveMap(it) as Map<String, Any> }

    /**
     * An absent timestamp decodes as null.
     */
    @Serializable
    class MetaData(val timestamp: Long? = null)
}
