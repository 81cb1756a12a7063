package com.selmemex.plsdkandroid.model

/**
 * What the caller asks to synchronize: the subject (identifyingField holds identifyingValue) and
 * its additional data.
 */
data class PMSyncDataRequest(
    val apiKey: String,
    val identifyingField: String?,
    val identifyingValue: Any?,
    val additionalData: Map<String, Any>?
)
