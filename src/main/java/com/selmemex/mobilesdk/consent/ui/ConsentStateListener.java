/*
 * Callbacks for a back press and two switch changes, each with the new checked value.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface ConsentStateListener {
    void onBackClick();

    void onConsentStateChanged(boolean checked);

    void onLegIntStateChanged(boolean checked);
}
