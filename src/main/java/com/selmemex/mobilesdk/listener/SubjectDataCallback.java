package com.selmemex.mobilesdk.listener;

import com.selmemex.mobilesdk.SdkError;
import com.selmemex.plsdkandroid.model.PLSubjectData;
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus;

/**
 * Receives subject data with its synchronization status; any SDK error arrives as a separate
 * argument.
 */
public interface SubjectDataCallback {

    /**
     * Returns the subject data
     *
     * @param subjectData subject data
     * @param statusError the synchronization status
     * @param error error if any
     */
    void onSubjectData(PLSubjectData subjectData, PLSynchronizationStatus statusError, SdkError error);
}
