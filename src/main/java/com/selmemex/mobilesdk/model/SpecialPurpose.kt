/*
 * A serializable GVL special purpose; getTranslated returns a copy whose name, description and
 * legal description come from languageMap for one language, or this object unchanged.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class SpecialPurpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /** This item with the texts of [language]; itself when that language is missing. */
    fun getTranslated(language: String): SpecialPurpose =
        languageMap?.get(language)?.let { copy(name = it.name, description = it.description, descriptionLegal = it.descriptionLegal) } ?: this
}
