/*
 * Serializable log payloads. DauLog wraps a DauData record with a partition key under the JSON
 * keys PartitionKey and Data, and LogResponse reads the sink's reply, whose fields default to
 * null.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field here has SerialName, so its keys are the Kotlin property names; timestamp is the only
 * non-text field.
 */
@Serializable
data class DauData(
    val auditId: String,
    val deviceType: String,
    val configVersion: String,
    val osFamily: String,
    val eventName: String,
    val appId: String,
    val consentString: String,
    val customConsentString: String,
    val libraryVersion: String,
    val timestamp: Long,
)

/**
 * SerialName fixes the JSON keys, as in AuditLog.
 */
@Serializable
data class DauLog(
    @SerialName("PartitionKey") val partitionKey: String,
    @SerialName("Data") val data: DauData,
)

/**
 * What the log sink answers to a posted log.
 */
@Serializable
data class LogResponse(
    @SerialName("SequenceNumber") val sequenceNumber: String? = null,
    @SerialName("ShardId") val shardId: String? = null,
)
