/*
 * Wraps epoch milliseconds; now() reads the wall clock through System.currentTimeMillis.
 */
package com.selmemex.mobilesdk.util

/** A point in time in epoch milliseconds. */
class Timestamp(val timestamp: Long) {
    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}
