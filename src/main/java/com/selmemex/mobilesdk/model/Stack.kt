package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * A GVL stack: a named group of purposes and special features.
 */
@Serializable
data class Stack(
    val id: Int,
    val purposes: List<Int>? = null,
    val specialFeatures: List<Int>? = null,
    val name: String? = null,
    val description: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /** This stack with the texts of [language]; itself when that language is missing. */
    fun getTranslated(language: String): Stack =
        languageMap?.get(language)?.let { copy(name = it.name, description = it.description) } ?: this
}
