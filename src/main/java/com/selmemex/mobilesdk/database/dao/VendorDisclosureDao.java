package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Disclosure;
import com.selmemex.mobilesdk.model.VendorDisclosureData;

import f.a0;
import f.e0.d_2;

import java.util.List;

/**
 * updateDisclosures only rewrites rows that already exist, and getDisclosure may yield null.
 */
public interface VendorDisclosureDao {
    Object getDisclosure(int vendorId, d_2<? super VendorDisclosureData> continuation);

    Object updateDisclosures(int vendorId, List<Disclosure> list, d_2<? super a0> continuation);
}
