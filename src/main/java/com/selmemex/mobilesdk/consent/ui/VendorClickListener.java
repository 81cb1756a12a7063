/*
 * Callback for a vendor row click, carrying the vendor id and position.
 */
package com.selmemex.mobilesdk.consent.ui;

public interface VendorClickListener {
    void onPublisherClick(int id, int position);
}
