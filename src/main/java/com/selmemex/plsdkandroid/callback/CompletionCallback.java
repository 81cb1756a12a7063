package com.selmemex.plsdkandroid.callback;

/**
 * Callback notified when the initialization of the SDK has completed.
 */
public interface CompletionCallback {
    /**
     * initialize calls this on the caller's thread and always passes true.
     */
    void onComplete(boolean success, Error error);
}
