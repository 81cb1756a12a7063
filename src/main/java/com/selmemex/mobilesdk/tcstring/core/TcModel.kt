package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.util.Timestamp

/** The fields of a TC string core segment. */
interface TcModel {
    /** The CMP version. */
    val version: Int
    val cmpId: Int
    val vendorListVersion: Int
    val isServiceSpecific: Boolean
    val consentScreen: Int
    val usesNonStandardStacks: Boolean
    /** The TCF policy version. */
    val purposesLimitation: Int
    val publisherCountryCode: String
    val consentLanguage: String
    val createdDate: Timestamp
    val updatedDate: Timestamp
    /** The purpose one treatment flag. */
    val hasSpecialFeatureOptIns: Boolean

    fun readPurposeConsents(): Set<Int>
    fun readLegitimateInterests(): Set<Int>
    fun readVendorConsents(): Set<Int>
    fun readSpecialFeatures(): Set<Int>
    fun toByteArray(): ByteArray
    fun readPublisherRestrictions(): Set<PublisherRestrictionEntry>
    /** The vendor legitimate interests. */
    fun readVendorConsentRange(): Set<Int>

    val cmpVersion: Int get() = version
    val tcfPolicyVersion: Int get() = purposesLimitation
    val purposeOneTreatment: Boolean get() = hasSpecialFeatureOptIns
    val created: Timestamp get() = createdDate
    val updateTime: Timestamp get() = updatedDate
    /** When consent was last given. */
    val timestamp: Timestamp get() = updatedDate
    val purposeConsents: Set<Int> get() = readPurposeConsents()
    val purposeLegitimateInterests: Set<Int> get() = readLegitimateInterests()
    val vendorConsents: Set<Int> get() = readVendorConsents()
    val vendorLegitimateInterests: Set<Int> get() = readVendorConsentRange()
    val specialFeaturesOptIns: Set<Int> get() = readSpecialFeatures()
    val publisherRestrictions: Set<PublisherRestrictionEntry> get() = readPublisherRestrictions()
}
