package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * A GVL vendor, with the IAB fields the SDK reads. isFromATPList marks the Google ATP vendors
 * that go into the AC string.
 */
@Serializable
data class Vendor(
    val id: Int,
    val name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    val flexiblePurposes: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val specialFeatures: List<Int>? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val isFromATPList: Boolean = false,
)
