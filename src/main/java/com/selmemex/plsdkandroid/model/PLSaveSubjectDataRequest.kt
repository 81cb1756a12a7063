/*
 * Carries the JSON data to save for a subject, with a timestamp that may be null.
 */
package com.selmemex.plsdkandroid.model

import kotlinx.serialization.json.JsonElement

class PLSaveSubjectDataRequest(
    val data: Map<String, JsonElement>,
    val apiKey: String,
    val identifyingField: String,
    private val timestamp: Long?
) {
    fun getTimeStamp(): Long? = timestamp
}
