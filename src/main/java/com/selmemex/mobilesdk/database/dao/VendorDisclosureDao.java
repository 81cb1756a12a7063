package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Disclosure;
import com.selmemex.mobilesdk.model.VendorDisclosureData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * updateDisclosures rewrites the vendor's rows, or inserts one when none exists, and
 * getDisclosure may yield null.
 */
public interface VendorDisclosureDao {
    Object getDisclosure(int vendorId, Continuation<? super VendorDisclosureData> continuation);

    Object updateDisclosures(int vendorId, List<Disclosure> list, Continuation<? super Unit> continuation);
}
