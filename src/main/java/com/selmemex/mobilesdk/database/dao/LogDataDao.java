/*
 * Declares coroutine-style storage for LogData: insert completes with a Long, delete takes one
 * entry, and getAll yields every stored entry.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.LogData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface LogDataDao {
    Object delete(LogData logData, Continuation<? super Unit> continuation);

    Object insert(LogData logData, Continuation<? super Long> continuation);

    Object getAll(Continuation<? super List<LogData>> continuation);
}
