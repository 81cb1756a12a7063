/*
 * Synchronizes the user's subject data through PreferenceLinkSdk and reports the outcome to a
 * SubjectDataCallback. A request is built on the IO dispatcher from the core's API key, the given
 * identifying field and the configured identifying value and additional data, and the SDK answers
 * through an anonymous callback. That callback records the load time and forwards the data and
 * status to the caller. It may then rebuild consent storage, posts a synced event and resumes the
 * optional continuation. A failure thrown while building or starting the request is reported the
 * same way as a failed sync.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.event.ConsentEvent
import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.mobilesdk.clock.TimeProvider
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.plsdkandroid.callback.SynchronizationCallback
import com.selmemex.plsdkandroid.PreferenceLinkSdk
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * When continuation is not null, it is resumed with the same callback once the outcome has been
 * delivered, so a suspended caller can continue.
 */
internal suspend fun syncUserData(
    identifyingField: String,
    callback: SubjectDataCallback,
    shouldUpdate: Boolean,
    continuation: Continuation<SubjectDataCallback>?
) {
    coroutineScope {
        try {
            // The result arrives through the SDK callback, not as a return value of this block.
            withContext(Dispatchers.IO) {
                // The !! assertions throw when the API key or identifying value is missing; the
                // catch below then reports FAILURE.
                val syncRequest = PMSyncDataRequest(
                    PrivacyCore.apiKey!!, identifyingField,
                    PrivacyCore.config?.plConfiguration?.identifyingValue!!,
                    PrivacyCore.config?.plConfiguration?.additionalData
                )
                PreferenceLinkSdk.instance.synchronize(syncRequest, object :
                    SynchronizationCallback {
                    override fun onSynchronized(
                        plSubjectData: PLSubjectData?,
                        plSynchronizationStatus: PLSynchronizationStatus,
                        plError: PLError?
                    ) {
                        // Stamped before the status switch, so a failed sync also updates the last
                        // load time.
                        PrivacyCore.lastLoadTime = TimeProvider.now().time
                        when (plSynchronizationStatus) {
                            PLSynchronizationStatus.UPDATE_ON_SERVER -> callback.onSubjectData(
                                plSubjectData,
                                PLSynchronizationStatus.UPDATE_ON_SERVER,
                                null,
                            )
                            PLSynchronizationStatus.UPDATE_LOCALLY -> {
                                plSubjectData?.dataMap?.let {
                                    // A HashMap copy of the returned data replaces the configured
                                    // additional data, which the next call of this function sends
                                    // in its request.
                                    PrivacyCore.config?.plConfiguration?.additionalData = HashMap(
                                        it
                                    )
                                }
                                callback.onSubjectData(
                                    plSubjectData,
                                    PLSynchronizationStatus.UPDATE_LOCALLY,
                                    null,
                                )
                            }
                            PLSynchronizationStatus.NOTHING_CHANGED -> callback.onSubjectData(
                                plSubjectData,
                                PLSynchronizationStatus.NOTHING_CHANGED,
                                null,
                            )
                            PLSynchronizationStatus.FAILURE -> {
                                logError(
                                    this,
                                    "Error occurred while syncing consent: ${plError?.message}"
                                )
                                // Data is dropped on failure; the SDK's message becomes the
                                // SdkError, or a generic message when there is none.
                                callback.onSubjectData(
                                    null,
                                    PLSynchronizationStatus.FAILURE,
                                    plError?.message?.let { SdkError(it) }
                                        ?: SdkError("Unknown error occurred during syncing user data!"),
                                )
                            }
                            else -> {}
                        }
                        // Runs after every status, including FAILURE; storage is rebuilt only when
                        // an update was requested and consent is still valid.
                        if (shouldUpdate && PrivacyCore.hasValidConsent())
                            PrivacyCore.consentManager?.recreateStorage()
                        // Posted even when the sync failed.
                        PrivacyCore.notifyEvent(ConsentEvent.SYNCED_WITH_PREFERENCE_LINK)
                        logDebug(this, "Syncing data for user finished...")
                        // Hand the callback back to a caller waiting for the sync to end
                        continuation?.resumeWith(Result.success(callback))
                    }
                })

            }
        } catch (e: Exception) {
            // Reached when building or starting the request throws; the caller gets FAILURE with
            // null data.
            logError(
                this,
                e.message ?: "Unknown error occurred during syncing user data!"
            )
            callback.onSubjectData(
                null,
                PLSynchronizationStatus.FAILURE,
                e.message?.let {
                    SdkError(it)

                } ?: SdkError("Unknown error occurred during syncing user data!")
            )
            // Resumes the waiting caller on this path too, so it is not left suspended.
            continuation?.resumeWith(Result.success(callback))
        }
    }
}
