/*
 * Stores LogData entries in the Room table log_data and reads them back. The constructor builds
 * statement adapters bound to the given database. Each public method wraps its work in a Callable
 * that CoroutinesRoom.execute runs with the caller's continuation: insert and delete pass true and
 * open an explicit transaction, while getAll passes false and only queries. consentData is the one
 * field converted; the same TCStringDataRequestCodec encodes it to a string column on write and
 * decodes it on read.
 */
package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selmemex.mobilesdk.database.TCStringDataRequestCodec;
import com.selmemex.mobilesdk.model.LogData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LogDataDaoImpl implements LogDataDao {
    /**
     * Shared by every adapter, statement and query below.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LogData> insertionAdapter;
    /**
     * Used by both bind methods and by getAll, so stored and read consentData pass through one
     * codec instance.
     */
    private final TCStringDataRequestCodec converter = new TCStringDataRequestCodec();
    /**
     * Deletes by timestamp only; the other fields of the passed LogData are not bound.
     */
    private final EntityDeletionOrUpdateAdapter<LogData> deletionAdapter;

    public LogDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LogData>(database) {
            @Override
            public String createQuery() {
                // On a constraint conflict SQLite replaces the existing row instead of failing the
                // insert. The twelve ? slots are filled by bind in this column order.
                return "INSERT OR REPLACE INTO `log_data` (`auditId`,`deviceType`,`consentData`,`configVersion`,`osFamily`,`consentString`,`customConsentString`,`libraryVersion`,`eventOrigin`,`appId`,`eventName`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LogData logData) {
                if (logData.getAuditId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, logData.getAuditId());
                }
                if (logData.getDeviceType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, logData.getDeviceType());
                }
                // The encoded string, not the object, is stored; a null result from encode binds
                // NULL.
                String stringValue = converter.encode(logData.getConsentData());
                if (stringValue == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, stringValue);
                }
                if (logData.getConfigVersion() == null) {
                    statement.bindNull(4);
                } else {
                    // configVersion is an Integer widened to long for bindLong.
                    statement.bindLong(4, logData.getConfigVersion().intValue());
                }
                if (logData.getOsFamily() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, logData.getOsFamily());
                }
                if (logData.getConsentString() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, logData.getConsentString());
                }
                if (logData.getCustomConsentString() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, logData.getCustomConsentString());
                }
                if (logData.getLibraryVersion() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, logData.getLibraryVersion());
                }
                if (logData.getEventOrigin() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, logData.getEventOrigin());
                }
                if (logData.getAppId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, logData.getAppId());
                }
                if (logData.getEventName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, logData.getEventName());
                }
                // The timestamp is bound with no null check.
                statement.bindLong(12, logData.getTimestamp());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LogData>(database) {
            @Override
            public String createQuery() {
                // Removes every row whose timestamp equals the entry's, so two entries that share
                // a timestamp are removed together.
                return "DELETE FROM `log_data` WHERE `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LogData logData) {
                statement.bindLong(1, logData.getTimestamp());
            }
        };
        new EntityDeletionOrUpdateAdapter<LogData>(database) {
            @Override
            public String createQuery() {
                // All twelve columns are overwritten and the target row is found by timestamp; OR
                // ABORT makes a conflict fail the statement.
                return "UPDATE OR ABORT `log_data` SET `auditId` = ?,`deviceType` = ?,`consentData` = ?,`configVersion` = ?,`osFamily` = ?,`consentString` = ?,`customConsentString` = ?,`libraryVersion` = ?,`eventOrigin` = ?,`appId` = ?,`eventName` = ?,`timestamp` = ? WHERE `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LogData logData) {
                if (logData.getAuditId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, logData.getAuditId());
                }
                if (logData.getDeviceType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, logData.getDeviceType());
                }
                String stringValue = converter.encode(logData.getConsentData());
                if (stringValue == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, stringValue);
                }
                if (logData.getConfigVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, logData.getConfigVersion().intValue());
                }
                if (logData.getOsFamily() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, logData.getOsFamily());
                }
                if (logData.getConsentString() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, logData.getConsentString());
                }
                if (logData.getCustomConsentString() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, logData.getCustomConsentString());
                }
                if (logData.getLibraryVersion() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, logData.getLibraryVersion());
                }
                if (logData.getEventOrigin() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, logData.getEventOrigin());
                }
                if (logData.getAppId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, logData.getAppId());
                }
                if (logData.getEventName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, logData.getEventName());
                }
                statement.bindLong(12, logData.getTimestamp());
                // Position 13 fills the WHERE clause, so the row is looked up by the same
                // timestamp that is written at position 12.
                statement.bindLong(13, logData.getTimestamp());
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM log_data";
            }
        };
    }

    @Override
    public Object getAll(Continuation<? super List<LogData>> continuation) {
        // The pooled query takes no arguments and is released on both the success path and the
        // failure path of call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM log_data", 0);
        // false: the read runs without a transaction.
        return CoroutinesRoom.execute(this.database, false, new Callable<List<LogData>>() {
            @Override
            public List<LogData> call() {
                Cursor cursor = DBUtil.query(LogDataDaoImpl.this.database, query, false, null);
                try {
                    // Column positions are looked up by name once, before iterating.
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // absent.
                    int indexAuditId = CursorUtil.getColumnIndexOrThrow(cursor, "auditId");
                    int indexDeviceType = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
                    int indexConsentData = CursorUtil.getColumnIndexOrThrow(cursor, "consentData");
                    int indexConfigVersion = CursorUtil.getColumnIndexOrThrow(cursor, "configVersion");
                    int indexOsFamily = CursorUtil.getColumnIndexOrThrow(cursor, "osFamily");
                    int indexConsentString = CursorUtil.getColumnIndexOrThrow(cursor, "consentString");
                    int indexCustomConsentString = CursorUtil.getColumnIndexOrThrow(cursor, "customConsentString");
                    int indexLibraryVersion = CursorUtil.getColumnIndexOrThrow(cursor, "libraryVersion");
                    int indexEventOrigin = CursorUtil.getColumnIndexOrThrow(cursor, "eventOrigin");
                    int indexAppId = CursorUtil.getColumnIndexOrThrow(cursor, "appId");
                    int indexEventName = CursorUtil.getColumnIndexOrThrow(cursor, "eventName");
                    int indexTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    // Capacity starts at the row count.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // configVersion checks isNull first so that a NULL column becomes null
                        // instead of a number. The string columns come back from getString as they
                        // are, and consentData is decoded by the converter.
                        LogData logData = new LogData(cursor.getString(indexAuditId), cursor.getString(indexDeviceType), converter.decode(cursor.getString(indexConsentData)), cursor.isNull(indexConfigVersion) ? null : Integer.valueOf(cursor.getInt(indexConfigVersion)), cursor.getString(indexOsFamily), cursor.getString(indexConsentString), cursor.getString(indexCustomConsentString), cursor.getString(indexLibraryVersion), cursor.getString(indexEventOrigin), cursor.getString(indexAppId), cursor.getString(indexEventName), cursor.getLong(indexTimestamp));
                        arrayList.add(logData);
                    }
                    // The cursor is closed and the query released here, and again in the catch
                    // block, so both are freed whether the rows are read or an exception is
                    // thrown. The catch rethrows the original Throwable.
                    cursor.close();
                    query.release();
                    return arrayList;
                } catch (Throwable th) {
                    cursor.close();
                    query.release();
                    throw th;
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final LogData logData, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful runs only after the work succeeds. An exception leaves
                // the transaction unmarked, and endTransaction then rolls it back.
                database.beginTransaction();
                try {
                    // handle returns the count of deleted rows, which is discarded; the coroutine
                    // completes with Unit.
                    deletionAdapter.handle(logData);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final LogData logData, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() {
                database.beginTransaction();
                try {
                    // The row ID that SQLite reports for the insert becomes the coroutine's Long
                    // result.
                    long insertAndReturnId = insertionAdapter.insertAndReturnId(logData);
                    database.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
