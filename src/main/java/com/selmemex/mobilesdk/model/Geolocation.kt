/*
 * Decodes a JSON object whose only field is country, null when the key is absent.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Geolocation(val country: String? = null)
