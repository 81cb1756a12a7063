package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The texts of the consent UI in one language.
 */
@Serializable
data class LangLocalization(
    val accept: String? = null,
    val acceptAll: String? = null,
    val acceptAllDescription: String? = null,
    val accessibilityAccept: String? = null,
    val accessibilityBack: String? = null,
    val accessibilityBooleanConsent: String? = null,
    val accessibilityBooleanLI: String? = null,
    val accessibilityClose: String? = null,
    val accessibilityCustomize: String? = null,
    val accessibilityDisclosurePurpose: String? = null,
    val accessibilityFeatureInfo: String? = null,
    val accessibilityInformationModule: String? = null,
    val accessibilityPurposeInfo: String? = null,
    val accessibilityPurposeList: String? = null,
    val accessibilityReject: String? = null,
    val accessibilitySave: String? = null,
    val accessibilityVendorList: String? = null,
    val accessibilityVendors: String? = null,
    val accessibilityWindow: String? = null,
    val alwaysOn: String? = null,
    val backButtonDialogTitle: String? = null,
    val backToNotice: String? = null,
    val cancel: String? = null,
    val consent: String? = null,
    val copyToClipboard: String? = null,
    val deny: String? = null,
    val denyAll: String? = null,
    val denyAllDescription: String? = null,
    val domain: String? = null,
    val giveConsentToAll: String? = null,
    val iabExplanation: String? = null,
    val identifier: String? = null,
    val legitimateInterest: String? = null,
    val legitimateInterestNote: String? = null,
    val manageSettings: String? = null,
    val manageVendors: String? = null,
    val maxAgeSeconds: String? = null,
    val moreInfo: String? = null,
    val myAuditId: String? = null,
    val off: String? = null,
    val on: String? = null,
    val privacyInformation: String? = null,
    val purposes: String? = null,
    val reset: String? = null,
    val resetAuditIdDialogBody: String? = null,
    val resetAuditIdDialogTitle: String? = null,
    val resetMyAuditId: String? = null,
    val revokeConsentToAll: String? = null,
    val saveAndExit: String? = null,
    val thirdPartyVendors: String? = null,
    val tip: String? = null,
    val type: String? = null,
    val vendors: String? = null,
    val vendorsTitle: String? = null,
)

/**
 * The UI texts per language; each field is named by its language code.
 */
@Serializable
data class Localization(
    val en: LangLocalization? = null,
    val nl: LangLocalization? = null,
)

@Serializable
data class LangTopic(
    val title: String? = null,
    val description: String? = null,
)

/**
 * The privacy information topics per language; each field is named by its language code.
 */
@Serializable
data class Topics(
    val en: List<LangTopic>? = null,
    val nl: List<LangTopic>? = null,
)
