package com.selmemex.mobilesdk.model.tcfcommands

/**
 * The IAB TCF v2 PingReturn object that __tcfapi ping answers with.
 */
data class PingReturn(
    val gdprApplies: Boolean?,
    val cmpLoaded: Boolean,
    val cmpStatus: String?,
    val displayStatus: String?,
    val apiVersion: String,
    val cmpVersion: Int?,
    val cmpId: Int?,
    val gvlVersion: Int?,
    val tcfPolicyVersion: Int?,
)
