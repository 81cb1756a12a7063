/*
 * Each method takes a Continuation and returns Object, the Kotlin suspend calling form, so a
 * coroutine caller waits for the stored vendor list's row work.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.VendorList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * The stored vendor list's own fields (versions and date); its sections live in their own tables.
 */
public interface PreparedDao {
    Object insert(VendorList vendorList, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<VendorList>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
