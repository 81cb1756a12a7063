package com.selmemex.mobilesdk.model.preflink

/**
 * The Preference Link subject: its identifying value and the additional data synced with it.
 */
data class LRPreferenceLinkConfig(
    var identifyingValue: Any? = null,
    var additionalData: HashMap<String, Any>? = null,
)
