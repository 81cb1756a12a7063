package com.selmemex.plsdkandroid.callback;

import com.selmemex.plsdkandroid.model.PLSubjectData;
import com.selmemex.plsdkandroid.util.PLError;
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus;

/**
 * Callback that receives the results of a synchronization with the PreferenceLink servers.
 */
public interface SynchronizationCallback {
    /**
     * synchronize wraps this together with its request in a SyncCallbackAdapter before sending.
     */
    void onSynchronized(PLSubjectData subjectData, PLSynchronizationStatus status, PLError error);
}
