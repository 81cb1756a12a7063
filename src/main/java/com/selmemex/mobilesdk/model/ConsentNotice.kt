package com.selmemex.mobilesdk.model

/**
 * A row of the notice layer: a purpose (type 96) or special feature (type 100) with its icon.
 */
data class ConsentNotice(
    val title: String?,
    val iconResource: Int,
    val id: Int,
    val listOf: Int,
    val position: Int,
)
