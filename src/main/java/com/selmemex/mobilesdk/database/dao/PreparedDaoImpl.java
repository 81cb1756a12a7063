/*
 * Room data access for the vendor_list table. insert writes one VendorList row, getAll reads every
 * row back, and deleteAll empties the table. Each call wraps its work in a Callable run through
 * CoroutinesRoom.execute, which suspends the caller; the two writes pass true for a transaction.
 * The insertion adapter and the delete statement are built once in the constructor and shared by
 * every call.
 */
package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selmemex.mobilesdk.model.VendorList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps VendorList rows to the vendor_list table. Only the scalar fields are stored.
 */
public final class PreparedDaoImpl implements PreparedDao {
    private final RoomDatabase database;
    /**
     * Compiled once; each deleteAll acquires it and must release it afterwards so the next call
     * can reuse it.
     */
    private final SharedSQLiteStatement deleteStatement;
    private final EntityInsertionAdapter<VendorList> insertAdapter;

    public PreparedDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<VendorList>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row whose id already exists instead of failing, so
                // inserting the same list twice keeps one row; columns follow bind indices 1 to 5.
                return "INSERT OR REPLACE INTO `vendor_list` (`id`,`gvlSpecificationVersion`,`vendorListVersion`,`tcfPolicyVersion`,`lastUpdated`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VendorList vendorList) {
                bindInt(statement, 1, vendorList.getId());
                bindInt(statement, 2, vendorList.getGvlSpecificationVersion());
                bindInt(statement, 3, vendorList.getVendorListVersion());
                bindInt(statement, 4, vendorList.getTcfPolicyVersion());
                // A null date goes in as SQL NULL, since bindString rejects null.
                if (vendorList.getLastUpdated() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, vendorList.getLastUpdated());
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM vendor_list";
            }
        };
    }

    /**
     * Widens a nullable Integer to the long SQLite binds and maps null to NULL; version 3, for
     * example, binds as 3L.
     */
    private static void bindInt(SupportSQLiteStatement statement, int index, Integer value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * getInt returns a primitive and cannot report NULL, so isNull is checked first to keep a
     * missing version as null.
     */
    private static Integer getInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    public Object insert(final VendorList vendorList, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Opens a transaction inside the one requested by passing true above;
                // endTransaction in finally commits only when setTransactionSuccessful ran, so a
                // failed insert rolls back.
                database.beginTransaction();
                try {
                    insertAdapter.insert(vendorList);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<VendorList>> continuation) {
        // Acquired with 0 arguments, as the SQL has no placeholders; it is released in the
        // callable's finally.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM vendor_list", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<VendorList>>() {
            @Override
            public List<VendorList> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Columns are found by name, so SELECT * column order does not matter; a
                    // missing column throws.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int specificationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gvlSpecificationVersion");
                    int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "vendorListVersion");
                    int policyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tcfPolicyVersion");
                    int lastUpdatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
                    List<VendorList> lists = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The six trailing constructor arguments are null because this table
                        // stores only the versions and the date.
                        VendorList vendorList = new VendorList(getInt(cursor, specificationColumn), getInt(cursor, versionColumn),
                                getInt(cursor, policyColumn), cursor.getString(lastUpdatedColumn), null, null, null, null, null, null);
                        // The id is set after construction, not passed to the constructor.
                        vendorList.setId(getInt(cursor, idColumn));
                        lists.add(vendorList);
                    }
                    return lists;
                } finally {
                    // The cursor is closed before the query goes back to the pool; both steps run
                    // even when reading throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the transaction and released in finally after it ends, so the
                // shared statement is freed even when the delete throws.
                SupportSQLiteStatement statement = deleteStatement.acquire();
                database.beginTransaction();
                try {
                    // Removes every row; the returned count is ignored.
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteStatement.release(statement);
                }
            }
        }, continuation);
    }
}
