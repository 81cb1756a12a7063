/*
 * Declares suspend-style storage for SpecialPurpose lists: batch insert, read every row and delete
 * every row, each completing via a Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.SpecialPurpose;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface SpecialPurposeDao {
    Object insertAll(List<SpecialPurpose> list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<SpecialPurpose>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
