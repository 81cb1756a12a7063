package com.selmemex.mobilesdk.model

/**
 * A row of the vendor lists: a group header, the consent-all row, the publisher or a vendor,
 * told apart by type.
 */
data class VendorAdapterItem(
    val id: Int? = null,
    val name: String? = null,
    val type: Int? = null,
    val isTurned: Boolean? = null,
    val isLocked: Boolean? = null,
    val isCustom: Boolean? = null,
    val claimsConsent: Boolean? = null,
    val contentDescription: String? = null,
)
