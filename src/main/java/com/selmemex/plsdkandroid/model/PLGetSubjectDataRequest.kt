/*
 * Carries what a subject-data fetch needs; the identifying value can be any type and is read out
 * only as a string.
 */
package com.selmemex.plsdkandroid.model

class PLGetSubjectDataRequest(
    val apiKey: String,
    val identifyingField: String,
    private val identifyingValue: Any,
    val timestamp: Long
) {
    // The identifying value as it goes into the request path
    fun getIdentifyingValue(): String = identifyingValue.toString()
}
