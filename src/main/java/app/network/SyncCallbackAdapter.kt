/*
 * Wraps a SynchronizationCallback. When a sync reports back, it first writes the outcome into
 * SharedPreferences and only then passes the same three arguments, unchanged, to the wrapped
 * callback. requestData is kept for callers and is not read here.
 */
package app.network

import app.network.core.util.prefs.PreferenceKey
import app.network.util.ConverterKeys
import com.selmemex.plsdkandroid.callback.SynchronizationCallback
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.model.PMSyncDataRequest
import com.selmemex.plsdkandroid.util.PLError
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Stores what a synchronization settled before the caller's callback hears of it: the server's
 * time as LAST_SYNC_TIME and, on UPDATE_LOCALLY, the server's consent strings.
 */
class SyncCallbackAdapter(
    private val callback: SynchronizationCallback,
    val requestData: PMSyncDataRequest
) : SynchronizationCallback {

    override fun onSynchronized(subjectData: PLSubjectData?, status: PLSynchronizationStatus, error: PLError?) {
        val editor = PreferenceLinkHelper.preferenceStore?.preferences?.edit()
        // Nothing is written when no preference store is reachable or the status is FAILURE, but
        // the wrapped callback below is still called.
        if (editor != null && status != PLSynchronizationStatus.FAILURE) {
            // LAST_SYNC_TIME keeps its old value when the response carries no metadata timestamp.
            subjectData?.metaData?.timestamp?.let { editor.putLong(PreferenceKey.LAST_SYNC_TIME.key, it) }
            if (status == PLSynchronizationStatus.UPDATE_LOCALLY) {
                // Only UPDATE_LOCALLY copies the strings; other successful statuses store just the
                // time. A field that is missing, not a JSON primitive, or JSON null is skipped, so
                // data holding only iab_tc_string updates IAB_TC_STRING alone.
                mapOf(
                    PreferenceKey.IAB_TC_STRING to ConverterKeys.IAB_TC_STRING,
                    PreferenceKey.LR_TC_STRING to ConverterKeys.LR_TC_STRING,
                    PreferenceKey.IABTCF_ADDTLCONSENT to ConverterKeys.ADDITIONAL_CONSENT
                ).forEach { (key, field) ->
                    (subjectData?.data?.get(field) as? JsonPrimitive)?.contentOrNull?.let { editor.putString(key.key, it) }
                }
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // the callback below already reads the new values.
            editor.apply()
        }
        callback.onSynchronized(subjectData, status, error)
    }
}
