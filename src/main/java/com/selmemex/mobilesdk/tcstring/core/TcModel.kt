/*
 * Describes the core segment as abstract fields and read functions. The properties with bodies
 * only delegate to those members.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.util.Timestamp

/** The fields of a TC string core segment. */
interface TcModel {
    val cmpVersion: Int
    val cmpId: Int
    val vendorListVersion: Int
    val isServiceSpecific: Boolean
    val consentScreen: Int
    val usesNonStandardStacks: Boolean
    val tcfPolicyVersion: Int
    val publisherCountryCode: String
    val consentLanguage: String
    val createdDate: Timestamp
    val updatedDate: Timestamp
    val purposeOneTreatment: Boolean

    fun readPurposeConsents(): Set<Int>
    fun readLegitimateInterests(): Set<Int>
    fun readVendorConsents(): Set<Int>
    fun readSpecialFeatures(): Set<Int>
    fun toByteArray(): ByteArray
    fun readPublisherRestrictions(): Set<PublisherRestrictionEntry>
    fun readVendorLegitimateInterests(): Set<Int>

    /**
     * created, updateTime and timestamp only rename createdDate and updatedDate, so timestamp and
     * updateTime always give the same value.
     */
    val created: Timestamp get() = createdDate
    val updateTime: Timestamp get() = updatedDate
    /** When consent was last given. */
    val timestamp: Timestamp get() = updatedDate
    /**
     * Each of these properties calls its read function on every access, and nothing is cached
     * here. An implementation that decodes inside those functions therefore decodes again each
     * time.
     */
    val purposeConsents: Set<Int> get() = readPurposeConsents()
    val purposeLegitimateInterests: Set<Int> get() = readLegitimateInterests()
    val vendorConsents: Set<Int> get() = readVendorConsents()
    val vendorLegitimateInterests: Set<Int> get() = readVendorLegitimateInterests()
    val specialFeaturesOptIns: Set<Int> get() = readSpecialFeatures()
    val publisherRestrictions: Set<PublisherRestrictionEntry> get() = readPublisherRestrictions()
}
