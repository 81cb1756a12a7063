/*
 * A serializable GVL special feature with a per-language copy through getTranslated and an icon
 * chosen by id that Java can call as a static method.
 */
package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
data class SpecialFeature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /** This item with the texts of [language]; itself when that language is missing. */
    fun getTranslated(language: String): SpecialFeature =
        languageMap?.get(language)?.let { copy(name = it.name, description = it.description, descriptionLegal = it.descriptionLegal) } ?: this

    object Icons {
        /**
         * Only id 1 gets the location icon; every other id, including 0 and negatives, gets the
         * device scan icon.
         */
        @JvmStatic
        fun getIconById(id: Int): Int =
            if (id == 1) R.drawable.lr_privacy_manager_ic_location else R.drawable.lr_privacy_manager_ic_device_scan
    }
}
