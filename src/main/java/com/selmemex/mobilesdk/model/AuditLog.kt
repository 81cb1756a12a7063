/*
 * Serializable audit record pairing a partition key with LogData, using capitalized JSON names.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuditLog(
    @SerialName("PartitionKey") var partitionKey: String,
    @SerialName("Data") var data: LogData,
)
