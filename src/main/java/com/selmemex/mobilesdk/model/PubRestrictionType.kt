/*
 * Maps restriction kinds to the integers 0 to 3, each equal to its ordinal.
 */
package com.selmemex.mobilesdk.model

/**
 * IAB publisher restriction types, with their TC string values.
 */
enum class PubRestrictionType(val value: Int) {
    NOT_ALLOWED(0),
    REQUIRE_CONSENT(1),
    REQUIRE_LI(2),
    UNDEFINED(3),
}
