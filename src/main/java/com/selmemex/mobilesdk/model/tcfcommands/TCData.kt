/*
 * Plain data classes for the TCData object. Every map is keyed by an id written as a string, and
 * listenerId stays null unless an event listener's copy sets it.
 */
package com.selmemex.mobilesdk.model.tcfcommands

/**
 * The IAB TCF v2 TCData object that __tcfapi getTCData and the event listeners receive.
 */
data class TCData(
    val tcString: String?,
    val tcfPolicyVersion: Int?,
    val cmpId: Int?,
    val cmpVersion: Int?,
    val gdprApplies: Boolean?,
    val eventStatus: String?,
    val cmpStatus: String?,
    val isServiceSpecific: Boolean?,
    val useNonStandardTexts: Boolean?,
    val publisherCC: String?,
    val purposeOneTreatment: Boolean?,
    val outOfBand: OutOfBand?,
    val purpose: PairConsents?,
    val vendor: PairConsents?,
    val specialFeatureOptins: Map<String, Boolean>?,
    val publisher: Publisher?,
    val GVL: String?,
    val addtlConsent: String?,
    val listenerId: Int? = null,
)

/**
 * The vendors of the allowed vendors and disclosed vendors segments, keyed by vendor id.
 */
data class OutOfBand(
    val allowedVendors: Map<String, Boolean>?,
    val disclosedVendors: Map<String, Boolean>?,
)

/** Consents and legitimate interests, keyed by id. */
data class PairConsents(
    val consents: Map<String, Boolean>?,
    val legitimateInterests: Map<String, Boolean>?,
)

/**
 * restrictions follows the IAB TCData layout: it maps a purpose id, then a vendor id, to the
 * restriction type.
 */
data class Publisher(
    val consents: Map<String, Boolean>?,
    val legitimateInterests: Map<String, Boolean>?,
    val customPurpose: PairConsents?,
    val restrictions: Map<String, Map<String, Int>>?,
)
