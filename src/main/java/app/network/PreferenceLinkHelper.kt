/*
 * Reconciles a subject's data record with the server by comparing the local update timestamp
 * against the server copy's timestamp. sendSubjectData validates the request on the caller's
 * thread, then fetches the server copy through networkManager on a background coroutine. It then
 * either keeps the server data, pushes the local data through updateOnServer, or reports that
 * nothing changed. Every outcome reaches the caller as a single onSynchronized call carrying a
 * status and an optional error.
 */
package app.network

import app.network.core.storage.PreferenceStore
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.plsdkandroid.callback.SynchronizationCallback
import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PLSynchronizationSubjectData
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both fields are set from outside and may be null; a null networkManager makes every request
 * result null.
 */
object PreferenceLinkHelper {

    @JvmField
    var preferenceStore: PreferenceStore? = null
    /**
     * Read on every save and get call, so a manager assigned later takes effect for syncs started
     * afterwards.
     */
    @JvmField
    var networkManager: SubjectDataNetworkManager? = null

    /**
     * Reports UPDATE_ON_SERVER with the saved data, or FAILURE with the server error. Throws if
     * identifyingField is null; sendSubjectData checks it first.
     */
    suspend fun updateOnServer(data: PLSynchronizationSubjectData, plSynchronizationResult: SynchronizationCallback) {
        val body = PLSaveSubjectDataRequest(
            data.data,
            data.apiKey,
            data.identifyingField!!,
            data.timestamp
        )
        // With no networkManager, result is null and the callback gets FAILURE with a null error.
        val result = networkManager?.saveSubjectData(body)
        // Success depends only on result.data being non-null; an error returned alongside data is
        // ignored.
        if (result?.data != null) {
            logInfo(this, "PrivacyManager data is updated on server successfully...")
            plSynchronizationResult.onSynchronized(result.data, PLSynchronizationStatus.UPDATE_ON_SERVER, null)
        } else {
            plSynchronizationResult.onSynchronized(null, PLSynchronizationStatus.FAILURE, result?.error)
            logError(this, "PrivacyManager data updating on server failed with error: ${ result?.error?.message }")
        }
    }

    /**
     * The pattern uses hh, a 12-hour clock with no AM/PM marker, so 13:05:00 and 01:05:00 print
     * alike; the Long is taken as epoch milliseconds in the default time zone.
     */
    fun formatTime(timestamp: Long): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
        return sdf.format(timestamp)
    }

    /**
     * Returns at once: validation failures are reported synchronously on the calling thread, while
     * every other outcome arrives later from a background thread.
     */
    fun sendSubjectData(
        requestData: PLSynchronizationSubjectData,
        plSynchronizationResult: SynchronizationCallback
    ) {
        val updateTime = requestData.timestamp
        // The timestamp is checked first, so a request missing both timestamp and identifying
        // field reports only TIMESTAMP_NOT_FOUND.
        if (updateTime == null) {
            plSynchronizationResult.onSynchronized(null, PLSynchronizationStatus.FAILURE, PLError.TIMESTAMP_NOT_FOUND)
            logError(this, "PLSubject data syncing failed with error: ${PLError.TIMESTAMP_NOT_FOUND.message}")
            return
        }

        val identifyingField = requestData.identifyingField
        val identifyingValue = requestData.identifyingValue
        if (identifyingField == null || identifyingValue == null) {
            plSynchronizationResult.onSynchronized(null, PLSynchronizationStatus.FAILURE, PLError.IDENTIFYING_FIELD_NOT_FOUND)
            logError(this, "PLSubject data syncing failed with error: ${PLError.IDENTIFYING_FIELD_NOT_FOUND.message}")
            return
        }

        val body = PLGetSubjectDataRequest(
            requestData.apiKey,
            identifyingField,
            identifyingValue,
            updateTime
        )
        // Each call creates its own scope that nothing keeps or cancels, so the sync runs to
        // completion regardless of the caller.
        CoroutineScope(Dispatchers.IO).launch {
            // Wraps the caller's callback for the updateOnServer paths, adding a log line whenever
            // the reported error is null, then forwarding unchanged.
            val callback = object : SynchronizationCallback {
                override fun onSynchronized(
                    data: PLSubjectData?,
                    status: PLSynchronizationStatus,
                    error: PLError?
                ) {
                    if (error == null) {
                        logInfo(this, "Sync status: UPDATE ON SERVER")
                    }
                    plSynchronizationResult.onSynchronized(data, status, error)
                }
            }

            // The network call runs on the Default dispatcher, and the coroutine resumes on IO
            // once it returns.
            val getServerDataResult = withContext(Dispatchers.Default) { networkManager?.getSubjectData(body) }

            // Only BAD_REQUEST_ERROR counts as no record on the server. Any other error, or a
            // missing networkManager, ends in FAILURE.
            if (getServerDataResult?.data == null) {
                // No data on the server yet: push the local data there.
                if (getServerDataResult?.error == PLError.BAD_REQUEST_ERROR) {
                    updateOnServer(requestData, callback)
                } else {
                    // Goes straight to the caller's callback, without the logging wrapper,
                    // carrying whatever error the server returned.
                    plSynchronizationResult.onSynchronized(null, PLSynchronizationStatus.FAILURE, getServerDataResult?.error)
                }
                return@launch
            }

            // A server record without a metadata timestamp cannot be compared, so the sync stops
            // with NO_DATA.
            val timeOnServer = getServerDataResult.data.metaData?.timestamp ?: run {
                plSynchronizationResult.onSynchronized(null, PLSynchronizationStatus.FAILURE, PLError.NO_DATA)
                return@launch
            }
            println("PL times:: Time on server: $timeOnServer time from shared pref: $updateTime")
            println("PL times:: Time on server: ${formatTime(timeOnServer)} time from shared pref: ${formatTime(updateTime)}")
            // Example: local 1000 and server 2000 gives UPDATE_LOCALLY, handing the server copy to
            // the caller; local 3000 against server 2000 gives UPDATE_ON_SERVER; equal values give
            // NOTHING_CHANGED.
            val syncStatus = when {
                updateTime < timeOnServer -> PLSynchronizationStatus.UPDATE_LOCALLY
                updateTime > timeOnServer -> PLSynchronizationStatus.UPDATE_ON_SERVER
                else -> PLSynchronizationStatus.NOTHING_CHANGED
            }
            syncStatus.let {
                when (syncStatus) {
                    PLSynchronizationStatus.NOTHING_CHANGED -> {
                        plSynchronizationResult.onSynchronized(getServerDataResult.data, syncStatus, null)
                        logInfo(this, "Sync status: NOTHING CHANGED")
                    }
                    PLSynchronizationStatus.UPDATE_ON_SERVER -> {
                        // The save request carries the local timestamp, so the server copy then
                        // matches the local one.
                        updateOnServer(requestData, callback)
                    }
                    PLSynchronizationStatus.UPDATE_LOCALLY -> {
                        // The caller receives the newer server data and is expected to store it
                        // locally; nothing is written here.
                        plSynchronizationResult.onSynchronized(getServerDataResult.data, syncStatus, null)
                        logInfo(this, "Sync status: UPDATE LOCALLY")
                    }
                    else -> {
                        plSynchronizationResult.onSynchronized(null, syncStatus, PLError.UNKNOWN_SYNC_STATUS_ERROR)
                        logError(this, "Sync error: ${ PLError.UNKNOWN_SYNC_STATUS_ERROR.message}")
                    }
                }
            }
        }
    }


}
