/*
 * A serializable GVL purpose with a per-language copy through getTranslated and an icon lookup by
 * id; Icons is a singleton whose JvmStatic method lets Java call it without INSTANCE.
 */
package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

/**
 * A GVL purpose. Ids above the IAB range are the publisher's custom purposes.
 */
@Serializable
data class Purpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /**
     * The test is strictly above 24: id 24 is not custom, and id 25 is.
     */
    val isCustom: Boolean get() = id > 24

    /** This purpose with the texts of [language]; itself when that language is missing. */
    fun getTranslated(language: String): Purpose =
        languageMap?.get(language)?.let { copy(name = it.name, description = it.description, descriptionLegal = it.descriptionLegal) } ?: this

    object Icons {
        @JvmStatic
        fun getIconById(id: Int): Int = when (id) {
            1 -> R.drawable.lr_privacy_manager_ic_purpose_1
            2, 3, 4 -> R.drawable.lr_privacy_manager_ic_purpose_ads
            5, 6 -> R.drawable.lr_privacy_manager_ic_purpose_content
            else -> R.drawable.lr_privacy_manager_ic_purpose_measure
        }
    }
}
