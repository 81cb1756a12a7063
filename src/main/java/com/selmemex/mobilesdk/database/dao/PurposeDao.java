/*
 * Declares suspend-style storage for Purpose lists: batch insert, read all and delete all, each
 * finishing through the given Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Purpose;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface PurposeDao {
    Object insertAll(List<Purpose> list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<Purpose>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
