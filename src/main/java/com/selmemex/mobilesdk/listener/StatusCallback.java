package com.selmemex.mobilesdk.listener;

import com.selmemex.mobilesdk.SdkError;

/**
 * Receives the consent status of a check, with any error passed alongside.
 */
public interface StatusCallback {

    /**
     * Handles the result of a status check
     *
     * @param hasConsent the resulting status flag
     * @param error an error if any occurs
     */
    void onStatus(boolean hasConsent, SdkError error);
}
