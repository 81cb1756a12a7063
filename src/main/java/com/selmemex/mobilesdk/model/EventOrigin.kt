package com.selmemex.mobilesdk.model

/**
 * Where a consent came from: given implicitly, through the API or in the consent manager UI.
 */
enum class EventOrigin { IMPLICIT, API, MANAGER }
