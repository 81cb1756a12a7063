package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The colours, buttons and logo of one mode of the consent UI.
 */
@Serializable
data class UiConfig(
    val isDarkMode: Boolean? = null,
    val backgroundColor: String? = null,
    val headerColor: String? = null,
    val tabTitleFontColor: String? = null,
    val paragraphFontColor: String? = null,
    val accentFontColor: String? = null,
    val navigationLinkFontColor: String? = null,
    val acceptButton: ButtonConfig? = null,
    val saveAndExitButton: ButtonConfig? = null,
    val denyButton: ButtonConfig? = null,
    val manageSettingsBtn: ButtonConfig? = null,
    val headerLogoUrl: String? = null,
    val linkFontColor: String? = null,
    val secondaryBackgroundColor: String? = null,
)

@Serializable
data class UiConfigTypes(
    val normalMode: UiConfig? = null,
    val darkMode: UiConfig? = null,
    val globalUiConfig: GlobalUIConfig? = null,
)

@Serializable
data class GlobalUIConfig(
    val headerShowLogo: Boolean? = null,
    val rejectAllFirstLayerVisibility: Boolean? = null,
    val rejectAllSecondLayerVisibility: Boolean? = null,
    val backToNoticeVisibility: Boolean? = null,
    val closeDialogEnabledOnNotice: Boolean? = null,
    val closeDialogEnabledOnManager: Boolean? = null,
    val acceptAllDialogEnabled: Boolean? = null,
    val saveAndExitDialogEnabled: Boolean? = null,
    val denyAllDialogEnabled: Boolean? = null,
    val androidCustomFont: CustomFontConfiguration? = null,
)

@Serializable
data class CustomFontConfiguration(
    val androidRegularFontName: String? = null,
    val androidSemiBoldFontName: String? = null,
    val androidBoldFontName: String? = null,
)

@Serializable
data class ButtonConfig(
    val bgColor: String? = null,
    val textColor: String? = null,
    val strokeColor: String? = null,
    val borderShape: String? = null,
    val showShadow: Boolean? = null,
) {
    /**
     * The buttons a mode gets when its configuration leaves them out.
     */
    object DefaultButton {
        @JvmStatic
        fun getAcceptButton(isDarkMode: Boolean) = ButtonConfig("#73c06b", "#ffffff", "#73c06b", "rounded", false)

        @JvmStatic
        fun getSaveAndExitButton(isDarkMode: Boolean) = ButtonConfig("#73c06b", "#ffffff", "#73c06b", "rounded", false)

        @JvmStatic
        fun getDenyButton(isDarkMode: Boolean) =
            ButtonConfig(if (isDarkMode) "#000000" else "#ffffff", "#73c06b", "#73c06b", "rounded", false)

        @JvmStatic
        fun getManageSettingsButton(isDarkMode: Boolean) =
            ButtonConfig(if (isDarkMode) "#000000" else "#ffffff", "#73c06b", "#73c06b", "rounded", false)
    }
}
