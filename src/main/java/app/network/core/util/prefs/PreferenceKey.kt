/*
 * Maps each preference to the key string it is stored under. Every entry except LAST_SYNC_TIME
 * reuses a key from the consent SDK's constants, so the two sides never disagree on the string.
 */
package app.network.core.util.prefs

import com.selmemex.mobilesdk.util.LrConstants.IabTcfKey
import com.selmemex.mobilesdk.util.LrConstants.SelmeMexKey

/**
 * The consent SDK's preference keys that Preference Link reads, and its own LAST_SYNC_TIME.
 */
enum class PreferenceKey(val key: String) {
    IAB_TC_STRING(IabTcfKey.IABTCF_TC_STRING_KEY.key),
    IABTCF_ADDTLCONSENT(IabTcfKey.IABTCF_ADDTLCONSENT_KEY.key),
    LR_TC_STRING(SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.key),
    LIVE_RAMP_AUDIT_ID(SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.key),
    LIVE_RAMP_TCF_CONFIG_VERSION(SelmeMexKey.LIVE_RAMP_TCF_CONFIG_VERSION.key),
    LAST_INTERACTION_TIME(SelmeMexKey.LAST_USER_INTERACTION_TIME.key),
    LAST_SYNC_TIME("PLLastSyncTime")
}
