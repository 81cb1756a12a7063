/*
 * Declares suspend-style storage for Vendor lists: batch insert, read all rows, read only the
 * integer ids, and delete all rows, each through a Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Vendor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface VendorDao {
    Object insertAll(List<Vendor> list, Continuation<? super Unit> continuation);

    Object getAllIds(Continuation<? super List<Integer>> continuation);

    Object getAll(Continuation<? super List<Vendor>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
