package com.selmemex.mobilesdk.model

/**
 * A row of the disclosures table: one vendor's disclosures, stored as one encoded list.
 */
data class VendorDisclosureData(
    val id: Int,
    val vendorId: Int?,
    val content: List<Disclosure>?,
)
