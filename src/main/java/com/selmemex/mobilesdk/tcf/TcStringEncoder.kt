/*
 * Turns a TcString into text: the core bytes first, then the publisher bytes when they are
 * present.
 */
package com.selmemex.mobilesdk.tcf

import android.util.Base64

/** Writes the segments of a TC string as base64url without padding, joined by ".". */
class TcStringEncoder {
    /**
     * A null consentSource is dropped from the list, so no dot is written after the core segment.
     */
    fun encode(tcString: TcString): String =
        listOfNotNull(tcString.model.toByteArray(), tcString.consentSource?.toByteArray())
            .joinToString(".") { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
}
