/*
 * Builds the JSON body for saving consent state. It starts from the caller's additional data, adds
 * the consent fields under ConverterKeys names, and converts the result with RequestDataConverter.
 */
package com.selmemex.plsdkandroid.model

import app.network.util.ConverterKeys
import app.network.util.RequestDataConverter
import kotlinx.serialization.json.JsonElement

/**
 * The device's consent state, sent as the subject's data.
 */
class PMSubjectData(
    val iabTcString: String,
    val lrTcString: String,
    val additionalConsent: String,
    val auditId: String,
    val configVersion: Int,
    val lastInteractionTime: Long,
    val identifyingValue: Any?,
    val identifyingField: String?
) {
    /**
     * The additional data with the consent state and the identifying value added to it.
     */
    fun getRequestBody(additionalData: Map<String, Any>?): Map<String, JsonElement> {
        // Works on a copy, so the caller's map is left unchanged; null additional data starts from
        // an empty map.
        val data = HashMap(additionalData ?: emptyMap())
        // These are set after the copy, so they override any caller key with the same name.
        data[ConverterKeys.IAB_TC_STRING] = iabTcString
        data[ConverterKeys.LR_TC_STRING] = lrTcString
        data[ConverterKeys.ADDITIONAL_CONSENT] = additionalConsent
        data[ConverterKeys.AUDIT_ID] = auditId
        data[ConverterKeys.CONFIG_VERSION] = configVersion
        data[ConverterKeys.LAST_INTERACTION_TIME] = lastInteractionTime
        // Added only when both field and value are set. It is added last, so it overrides even a
        // consent key with the same name.
        if (identifyingField != null && identifyingValue != null) data[identifyingField] = identifyingValue
        return RequestDataConverter().toJsonElementMap(data)
    }
}
