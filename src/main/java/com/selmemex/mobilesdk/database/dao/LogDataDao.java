package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.LogData;

import f.a0;
import f.e0.d_2;

import java.util.List;

/**
 * Every call in LogDataDaoImpl runs through CoroutinesRoom.execute. delete matches rows by
 * timestamp only.
 */
public interface LogDataDao {
    Object delete(LogData logData, d_2<? super a0> continuation);

    Object insert(LogData logData, d_2<? super Long> continuation);

    Object getAll(d_2<? super List<LogData>> continuation);
}
