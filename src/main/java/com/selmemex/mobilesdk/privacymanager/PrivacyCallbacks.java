/*
 * Declares the events a privacy manager screen reports: bulk accept, reject or toggle, per-item
 * purpose or vendor state changes, and the visible scroll range.
 */
package com.selmemex.mobilesdk.privacymanager;

public interface PrivacyCallbacks {
    void onAcceptAll();

    void onRejectAll();

    void onPurposeChanged(int position, int index, int state);

    void onVendorChanged(int position, int index, int state);

    void onToggleAll(boolean value);

    void onScrolledTo(int firstPosition, int lastPosition);
}
