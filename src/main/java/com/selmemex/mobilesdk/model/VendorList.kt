package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.util.logWarning
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Representation of the Global Vendor List.
 */
@Serializable
data class VendorList(
    /**
     * Version of the Global Vendor List specification as an integer.
     */
    var gvlSpecificationVersion: Int? = null,
    /**
     * Version as an integer number.
     */
    var vendorListVersion: Int? = null,
    /**
     * The TCF policy version that the Global Vendor List is compiled for as an integer number.
     */
    var tcfPolicyVersion: Int? = null,
    /**
     * Date-time that this Global Vendor List was last updated as a string.
     */
    var lastUpdated: String? = null,
    /**
     * Data purposes in the Global Vendor List as a JSON object.
     */
    val purposes: JsonObject? = null,
    /**
     * Special purposes in the Global Vendor List as a JSON object.
     */
    val specialPurposes: JsonObject? = null,
    /**
     * Features in the Global Vendor List as a JSON object.
     */
    val features: JsonObject? = null,
    /**
     * Special features used by vendors in the Global Vendor List as a JSON object.
     */
    val specialFeatures: JsonObject? = null,
    /**
     * Stacks from the Global Vendor List as a JSON object.
     */
    val stacks: JsonObject? = null,
    /**
     * Vendors from the Global Vendor List as a JSON object.
     */
    val vendors: JsonObject? = null
) {

    /**
     * These additional variables are used to provide more convenient access to list elements.
     */
    var id: Int? = 0
    /**
     * Starting empty lets callers read an absent or unparsed section as an empty list rather than
     * null.
     */
    var purposesList: List<Purpose>? = mutableListOf()
    var specialPurposesList: List<SpecialPurpose>? = mutableListOf()
    var featuresList: List<Feature>? = mutableListOf()
    var specialFeaturesList: List<SpecialFeature>? = mutableListOf()
    var stacksList: List<Stack>? = mutableListOf()
    var vendorsList: List<Vendor>? = mutableListOf()

    /**
     * Unlike the primary defaults, the version fields start at 0 and lastUpdated at an empty
     * string.
     */
    constructor() : this(0, 0, 0, "", null, null, null, null, null, null)

    fun parseVendorList() {
        // Extra keys inside entries are skipped instead of failing the decode.
        val parser = Json { ignoreUnknownKeys = true }
        // One try covers every section, so the first failing decode stops the rest. Sections
        // already parsed keep their new lists, and later ones keep their previous values (empty at
        // first). The error is logged, not rethrown.
        try {
            purposes?.let {
                // The JSON object is re-serialized to text and decoded as a map. Its keys are
                // dropped and HashMap order is undefined, so entries are sorted by their own id.
                purposesList = parser.decodeFromString<HashMap<String, Purpose>>(it.toString()).values.sortedBy { purpose -> purpose.id }
            }

            specialPurposes?.let {
                specialPurposesList = parser.decodeFromString<HashMap<String, SpecialPurpose>>(it.toString()).values.sortedBy { specialPurpose -> specialPurpose.id }
            }

            features?.let {
                featuresList = parser.decodeFromString<HashMap<String, Feature>>(it.toString()).values.sortedBy { feature -> feature.id }
            }

            specialFeatures?.let {
                specialFeaturesList = parser.decodeFromString<HashMap<String, SpecialFeature>>(it.toString()).values.sortedBy { specialFeature -> specialFeature.id }
            }

            stacks?.let {
                // Stacks and vendors are not sorted; their order follows HashMap iteration.
                stacksList = parser.decodeFromString<HashMap<String, Stack>>(it.toString()).values.toList()
            }

            vendors?.let {
                vendorsList = parser.decodeFromString<HashMap<String, Vendor>>(it.toString()).values.toList()
            }

        } catch (e: Exception) {
            logWarning(this, "Vendor list parsing error: ${e.localizedMessage}")
        }
    }

    override fun toString(): String {
        return StringBuilder()
            .append("id", id)
            .append("vendorListVersion", vendorListVersion)
            .append("gvlSpecificationVersion", gvlSpecificationVersion)
            .append("lastUpdated", lastUpdated)
            .append("purposesList", purposesList?.joinToString())
            .append("specialPurposesList", specialPurposesList?.joinToString())
            .append("featuresList", featuresList?.joinToString())
            .append("specialFeaturesList", specialFeaturesList?.joinToString())
            .append("vendorsList", vendorsList?.joinToString())
            .append("stacks", stacksList?.joinToString())
            .toString()
    }
}
