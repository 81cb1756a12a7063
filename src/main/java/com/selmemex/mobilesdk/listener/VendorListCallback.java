package com.selmemex.mobilesdk.listener;

import com.selmemex.mobilesdk.SdkError;
import com.selmemex.mobilesdk.model.VendorList;

/**
 * Receives the fetched vendor list, or the error raised while fetching it.
 */
public interface VendorListCallback {

    /**
     * Receives the vendor list
     *
     * @param vendors an instance of VendorList
     * @param error an error if any occurs
     */
    void onVendorList(VendorList vendors, SdkError error);
}
