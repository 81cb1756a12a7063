/*
 * Subject-data callback that ignores every result, for callers that need a listener but no
 * handling.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.listener.SubjectDataCallback
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus

class SubjectSyncCallback : SubjectDataCallback {
    override fun onSubjectData(data: PLSubjectData?, status: PLSynchronizationStatus, error: SdkError?) {
        // Do nothing
    }
}
