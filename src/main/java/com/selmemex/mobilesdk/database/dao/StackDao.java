/*
 * Declares suspend-style storage for Stack lists: batch insert, read all rows and delete all rows,
 * each completing through a Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Stack;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface StackDao {
    Object insertAll(List<Stack> list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<Stack>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
