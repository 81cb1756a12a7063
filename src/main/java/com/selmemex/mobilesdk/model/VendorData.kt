package com.selmemex.mobilesdk.model

/**
 * A vendor whose consent checkConsent is asked about.
 */
data class VendorData(val id: Int, val isCustom: Boolean = false)

/**
 * The answer of checkConsent for one vendor.
 */
data class VendorConsent(val id: Int, val isCustom: Boolean, val consent: Boolean)
