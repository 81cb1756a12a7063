/*
 * Holds one publisher restriction, made up of a purpose, a restriction type and vendor ids, and
 * checks that each part is present and in range.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.model.PubRestrictionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int? = null,
    val restrictionType: Int? = null,
    @SerialName("restrictedVendors")
    val vendors: Set<Int>? = null
) {
    /**
     * An empty vendor set passes because all is true on an empty set, while a purposeId of 0
     * fails.
     */
    fun isValid(): Boolean {
        return purposeId != null &&
                restrictionType != null &&
                vendors != null &&
                restrictionType in PubRestrictionType.NOT_ALLOWED.value..PubRestrictionType.UNDEFINED.value &&
                purposeId > 0 &&
                vendors.all { it > 0 }
    }
}
