/*
 * Callback contract: consent events arrive through onConsentEvent, and failures arrive through
 * onError as an SdkError.
 */
package com.selmemex.mobilesdk.event;

import com.selmemex.mobilesdk.SdkError;

/**
 * Receives the SDK's events (set with LRPrivacyManager.setLRPrivacyManagerCallback) and its errors.
 */
public interface ConsentEventListener {

    void onConsentEvent(ConsentEvent event);

    void onError(SdkError error);
}
