package com.selmemex.mobilesdk.listener.tcf;

/**
 * Receives a single boolean result, with no separate way to report failure.
 */
public interface BooleanCallback {

    /**
     * Receives a boolean result
     *
     * @param flag the result
     */
    void onFlag(boolean flag);
}
