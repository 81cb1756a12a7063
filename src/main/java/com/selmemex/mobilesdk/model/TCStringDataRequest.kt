package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The decoded fields of a TC string, as an audit log carries them.
 */
@Serializable
data class TCStringDataRequest(
    val version: Int? = null,
    val created: Long? = null,
    val lastUpdated: Long? = null,
    val cmpId: Int? = null,
    val cmpVersion: Int? = null,
    val consentScreen: Int? = null,
    val consentLanguage: String? = null,
    val vendorListVersion: Int? = null,
    val tcfPolicyVersion: Int? = null,
    val isServiceSpecific: Boolean? = null,
    val useNonStandardStacks: Boolean? = null,
    val purposeOneTreatment: Boolean? = null,
    val publisherCC: String? = null,
    val specialFeatureOptIns: List<Int>? = null,
    val purposesConsent: List<Int>? = null,
    val purposesLITransparency: List<Int>? = null,
    val vendorConsents: List<Int>? = null,
    val vendorLegitimateInterests: List<Int>? = null,
)
