/*
 * generate sorts the ids, so the order of the set never changes the string: {41, 1, 35} gives
 * "1~1.35.41".
 */
package com.selmemex.mobilesdk.acstring

/**
 * Google's Additional Consent string, version 1: "1~" and the consented ATP ids in ascending order
 * joined by ".", for example "1~1.35.41.101"; "1~" when there are none.
 */
internal class AcStringGenerator {
    fun generate(vendorIds: Set<Int>): String = "1~" + vendorIds.sorted().joinToString(".")
}

/** The purposes an ATP vendor needs consent for to enter the AC string: storing and accessing information on a device. */
internal object AtpPurposes {
    val ids: Set<Int> = setOf(1)
}
