/*
 * Groups SharedPreferences key names, the HTTP codes the SDK names and screen icon ids as enums
 * and companion functions. Each enum constant wraps its raw key or code. The companion returns
 * each key set as a list and the icons as a map from key to drawable id.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.R

/**
 * The preference keys the SDK stores its state under, the HTTP codes it tells apart and the icons
 * its screens look up by key.
 */
class LrConstants {

    /**
     * The IAB TCF v2 in-app keys (default SharedPreferences).
     */
    enum class IabTcfKey(val key: String) {
        /**
         * These values are the IAB TCF's standard in-app key names, which other consent-reading
         * code looks up by exact spelling, so they must stay exactly as written.
         */
        IABTCF_CMP_SDK_ID_KEY("IABTCF_CmpSdkID"),
        IABTCF_CMP_SDK_VERSION_KEY("IABTCF_CmpSdkVersion"),
        IABTCF_POLICY_VERSION_KEY("IABTCF_PolicyVersion"),
        IABTCF_GDPR_APPLIES_KEY("IABTCF_gdprApplies"),
        IABTCF_PUBLISHER_CC_KEY("IABTCF_PublisherCC"),
        IABTCF_PURPOSE_ONE_TREATMENT_KEY("IABTCF_PurposeOneTreatment"),
        IABTCF_USE_NON_STANDARD_STACKS_KEY("IABTCF_UseNonStandardStacks"),
        /**
         * RNSelmemexModule reads this key by the same literal string, so the two must stay equal.
         */
        IABTCF_TC_STRING_KEY("IABTCF_TCString"),
        IABTCF_VENDOR_CONSENTS_KEY("IABTCF_VendorConsents"),
        IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY("IABTCF_VendorLegitimateInterests"),
        IABTCF_PURPOSE_CONSENTS_KEY("IABTCF_PurposeConsents"),
        IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY("IABTCF_PurposeLegitimateInterests"),
        IABTCF_SPECIAL_FEATURES_OPT_INS_KEY("IABTCF_SpecialFeaturesOptIns"),
        // A prefix: one key per purpose id, "IABTCF_PublisherRestrictions7" for purpose 7
        IABTCF_PUBLISHER_RESTRICTIONS_KEY("IABTCF_PublisherRestrictions"),
        IABTCF_PUBLISHER_CONSENT_KEY("IABTCF_PublisherConsent"),
        IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherLegitimateInterests"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY("IABTCF_PublisherCustomPurposesConsents"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherCustomPurposesLegitimateInterests"),
        IABTCF_ADDTLCONSENT_KEY("IABTCF_AddtlConsent")
    }

    /**
     * The SDK's own keys (USER_ID and USER_ID_TYPE live in the secondary preferences file).
     */
    enum class SelmeMexKey(val key: String) {
        /**
         * All these values start with LR_, and all TCF keys start with IABTCF_, so no key name is
         * shared between the two sets.
         */
        LIVE_RAMP_TC_STRING_KEY("LR_tcString"),
        LIVE_RAMP_AUDIT_ID_KEY("LR_auditId"),
        LIVE_RAMP_TCF_CONFIG_VERSION("LR_tcfConfigVersion"),
        LAST_USER_INTERACTION_TIME("LR_lastUserInteractionTime"),
        NEXT_RESURFACE_TIME("LR_nextResurfaceTime"),
        CONSENT_ACCEPT("LR_consentAccept"),
        CONSENT_DENY("LR_consentDeny"),
        APP_ID_TIME("LR_appIdTime"),
        CONFIGURATION_UPDATED("LR_configurationUpdated"),
        GVL_UPDATED("LR_gvlUpdated"),
        USER_ID("LR_userId"),
        USER_ID_TYPE("LR_userIdType")
    }

    /**
     * Only these three codes are named; any other status has no constant.
     */
    enum class HttpStatus(val code: Int) {
        OK(200),
        FORBIDDEN(403),
        NOT_FOUND(404)
    }

    /**
     * getTopicStartIconResMap builds a new map on every call. A key not in the map gives null from
     * get, unlike no_icon, which gives 0.
     */
    companion object {
        /**
         * entries returns the constants in declaration order.
         */
        fun getIabTcfKeys(): List<IabTcfKey> = IabTcfKey.entries

        fun getSelmeMexKeys(): List<SelmeMexKey> = SelmeMexKey.entries

        /**
         * Drawable ids by the keys the screens pass; "no_icon" is 0, no drawable.
         */
        fun getTopicStartIconResMap(): Map<String, Int> = mapOf(
            "arrow_left" to R.drawable.lr_privacy_manager_ic_arrow_left,
            "arrow_down" to R.drawable.lr_privacy_manager_ic_arrow_down,
            "arrow_down_white" to R.drawable.lr_privacy_manager_ic_arrow_down_white,
            "no_icon" to 0
        )
    }
}
