/*
 * Serializable model of a vendor's device storage disclosure entries and of the file body that
 * holds them; every field defaults to null, so absent JSON keys decode without error.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of a vendor's IAB device storage disclosure.
 */
@Serializable
data class Disclosure(
    val identifier: String? = null,
    val type: Type? = null,
    val maxAgeSeconds: Long? = null,
    val domain: String? = null,
    val purposes: List<Int>? = null,
) {
    @Serializable
    enum class Type {
        /**
         * SerialName maps the lowercase JSON strings cookie, web and app onto these constants.
         */
        @SerialName("cookie") COOKIE,
        @SerialName("web") WEB,
        @SerialName("app") APP,
    }
}

/**
 * The body of a vendor's device storage disclosure file.
 */
@Serializable
data class DisclosureResponse(val disclosures: List<Disclosure>? = null)
