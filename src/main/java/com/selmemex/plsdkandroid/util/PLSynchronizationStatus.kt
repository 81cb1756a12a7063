/*
 * Outcomes of a synchronization: which side was updated, neither side, or failure.
 */
package com.selmemex.plsdkandroid.util

enum class PLSynchronizationStatus {
    UPDATE_ON_SERVER,
    UPDATE_LOCALLY,
    NOTHING_CHANGED,
    FAILURE
}
