package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The texts of a GVL item in one language.
 */
@Serializable
data class Translation(
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
)
