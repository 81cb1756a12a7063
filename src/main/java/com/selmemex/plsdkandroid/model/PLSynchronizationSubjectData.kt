package com.selmemex.plsdkandroid.model

import kotlinx.serialization.json.JsonElement

/**
 * One synchronization: the subject, the device's latest time and the data to save.
 */
class PLSynchronizationSubjectData(
    val apiKey: String,
    val timestamp: Long?,
    val identifyingField: String?,
    val identifyingValue: Any?,
    val data: Map<String, JsonElement>
)
