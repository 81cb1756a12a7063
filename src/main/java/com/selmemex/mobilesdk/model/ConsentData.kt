package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.consent.PublisherConsent

/**
 * The choices of a consent given through the UI or the API: ids allowed per category.
 */
data class ConsentData(
    val specialFeaturesAllowed: MutableSet<Int>? = null,
    val purposesAllowed: MutableSet<Int>? = null,
    val purposesLegIntAllowed: MutableSet<Int>? = null,
    val vendorsAllowed: MutableSet<Int>? = null,
    val vendorLegIntAllowed: MutableSet<Int>? = null,
    val publisherTransparencyConsent: PublisherConsent? = null,
)
