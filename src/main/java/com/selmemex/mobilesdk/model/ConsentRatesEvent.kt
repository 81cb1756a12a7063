package com.selmemex.mobilesdk.model

/**
 * The kind of consent a user interaction gave, as counted for consent rates.
 */
enum class ConsentRatesEvent { ACCEPT_ALL, DENY_ALL, PARTIAL_CONSENT, NO_CONSENT }
