/*
 * Models the CMP configuration as kotlinx.serialization classes in which every field is nullable
 * and defaults to null, so a JSON document that leaves any field out still decodes.
 * Configuration's fields are var, which lets setDefaultValues fill the locale fields in place
 * after decoding, while the nested classes are read-only. ConsentDataConfiguration gathers the
 * vendor, publisher and restriction data used for consent, and only code inside the module can
 * construct it.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

/**
 * The CMP configuration of an app, as the configuration server serves it.
 */
@Serializable
data class Configuration(
    var appId: String? = null,
    var cmpId: Int? = null,
    var configurationVersion: Int? = null,
    var logging: Boolean? = null,
    var displayNotice: Boolean? = null,
    var suppressUserInterface: Boolean? = null,
    var supportedLocales: List<String>? = null,
    var defaultLocale: String? = null,
    var geoTargeting: GeoTargeting? = null,
    var preferenceLink: PreferenceLinkConfiguration? = null,
    var consentDataConfig: ConsentDataConfiguration? = null,
    var redisplayAfter: Delay? = null,
    var disclosure: DisclosureConfiguration? = null,
    var localization: Localization? = null,
    var topics: Topics? = null,
    var uiConfig: UiConfigTypes? = null,
) {
    companion object {
        /**
         * Fills what a configuration leaves out with the values the SDK works with.
         */
        @JvmStatic
        fun setDefaultValues(configuration: Configuration): Configuration = configuration.apply {
            // A null list and an empty list are treated alike; a list that has entries is kept
            // exactly as served.
            if (supportedLocales.isNullOrEmpty()) supportedLocales = listOf("en")
            // An empty string counts as missing, just as null does.
            if (defaultLocale.isNullOrEmpty()) defaultLocale = "en"
        }
    }
}

/**
 * Where the SDK applies: every country, or the listed ones included or excluded.
 */
@Serializable
data class GeoTargeting(
    val allCountries: Boolean? = null,
    val includeSelection: Boolean? = null,
    val countries: List<String>? = null,
)

/**
 * The Preference Link settings; any field the server leaves out decodes to null.
 */
@Serializable
data class PreferenceLinkConfiguration(
    val enabled: Boolean? = null,
    val apiKey: String? = null,
    val identifyingField: String? = null,
    val timeoutOption: String? = null,
    val timeoutValue: Long? = null,
)

/**
 * Delays, in seconds, after which the consent notice is shown again.
 */
@Serializable
data class Delay(
    val vendorChange: Long? = null,
    val configChange: Long? = null,
    val accept: Long? = null,
    val reject: Long? = null,
)

/**
 * stacks is a list of ids kept in the order served, and hideCustomPurposes is null when the server
 * leaves it out.
 */
@Serializable
data class DisclosureConfiguration(
    val stacks: List<Int>? = null,
    val hideCustomPurposes: Boolean? = null,
)

/**
 * The publisher's own purposes and features, shown beside the vendors'.
 */
@Serializable
data class PublisherConfiguration(
    val enabled: Boolean? = null,
    val name: String? = null,
    val purposes: List<Int>? = null,
    val legIntPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val lockedPurposes: List<Int>? = null,
)

/**
 * purposes is a Set, so an id repeated in the served JSON is held only once.
 */
@Serializable
data class LockedVendorPurpose(
    val vendorId: Int? = null,
    val purposes: Set<Int>? = null,
)

/**
 * Internal constructor: publisherRestrictions is of the SDK's internal type.
 */
@Serializable
class ConsentDataConfiguration internal constructor(
    val vendors: Set<Int>? = null,
    val publisher: PublisherConfiguration? = null,
    val publisherCC: String? = null,
    val purposeOneTreatment: Boolean? = null,
    val handleLegIntOnAcceptAndDenyAll: Boolean? = null,
    internal val publisherRestrictions: Set<PublisherRestrictionEntry>? = null,
    val lockedPurposesPerVendor: List<LockedVendorPurpose>? = null,
)
