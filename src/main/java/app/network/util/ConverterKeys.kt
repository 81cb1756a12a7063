/*
 * Field names of the subject data JSON; SyncCallbackAdapter reads three of them back from a sync
 * response.
 */
package app.network.util

/**
 * The keys of the subject data the SDK sends itself, beside the caller's additional data.
 */
object ConverterKeys {
    const val IAB_TC_STRING = "iab_tc_string"
    const val LR_TC_STRING = "lr_tc_string"
    const val ADDITIONAL_CONSENT = "additional_consent"
    const val AUDIT_ID = "audit_id"
    const val CONFIG_VERSION = "config_version"
    const val LAST_INTERACTION_TIME = "last_interaction_time"

    /**
     * The six keys above plus identifying_field and timestamp, together the names kept apart from
     * the caller's additional data.
     */
    val excludedKeys = setOf(
        IAB_TC_STRING, LR_TC_STRING, ADDITIONAL_CONSENT, AUDIT_ID, CONFIG_VERSION,
        LAST_INTERACTION_TIME, "identifying_field", "timestamp"
    )
}
