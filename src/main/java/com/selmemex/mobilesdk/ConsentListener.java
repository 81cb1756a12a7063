package com.selmemex.mobilesdk;

/**
 * Receives the consent strings whenever consent is stored (set with
 * LRPrivacyManager.setConsentStringUpdateCallback).
 */
public interface ConsentListener {

    /**
     * @param tcString the IAB TC string
     */
    void onConsentUpdated(String tcString);

    /**
     * @param tcString the custom TC string, for the ids above the IAB ranges
     */
    void onTcfUpdated(String tcString);
}
