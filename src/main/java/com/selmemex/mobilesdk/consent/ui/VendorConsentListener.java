/*
 * Callbacks from the consent-all row: a toggle result, a publisher row click and a publisher
 * switch click.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface VendorConsentListener {
    void onConsentClick(boolean allowed);

    void onPublisherClick(int position);

    void onPublisherSwitchClick();
}
