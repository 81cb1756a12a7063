/*
 * Room data access for the vendors table. insertAll writes a list of Vendor rows in one
 * transaction, getAllIds reads just the ids, getAll rebuilds full Vendor objects, and deleteAll
 * empties the table. Six id-list fields pass through the shared IntegerListCodec: they are encoded
 * to text on write and decoded on read. isFromATPList is kept as 1 or 0. Every call runs in a
 * Callable through CoroutinesRoom.execute, with true for the two writing calls.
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

import com.selmemex.mobilesdk.database.IntegerListCodec;
import com.selmemex.mobilesdk.model.Vendor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Vendor objects to the vendors table. Its id lists are stored as text through
 * IntegerListCodec.
 */
public final class VendorDaoImpl implements VendorDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteStatement;
    private final EntityInsertionAdapter<Vendor> insertAdapter;
    /**
     * One codec instance serves both bind and getAll, so text written and text read go through the
     * same encode and decode pair.
     */
    private final IntegerListCodec converter = new IntegerListCodec();

    public VendorDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Vendor>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a vendor whose id already exists instead of failing, so
                // insertAll can rewrite stored vendors; column order matches bind indices 1 to 10.
                return "INSERT OR REPLACE INTO `vendors` (`id`,`name`,`purposes`,`legIntPurposes`,`flexiblePurposes`,`specialPurposes`,`features`,`specialFeatures`,`deviceStorageDisclosureUrl`,`isFromATPList`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Vendor vendor) {
                statement.bindLong(1, vendor.getId());
                bindText(statement, 2, vendor.getName());
                // Each id list becomes text before binding; if encode yields null, bindText stores
                // SQL NULL.
                bindText(statement, 3, converter.encode(vendor.getPurposes()));
                bindText(statement, 4, converter.encode(vendor.getLegIntPurposes()));
                bindText(statement, 5, converter.encode(vendor.getFlexiblePurposes()));
                bindText(statement, 6, converter.encode(vendor.getSpecialPurposes()));
                bindText(statement, 7, converter.encode(vendor.getFeatures()));
                bindText(statement, 8, converter.encode(vendor.getSpecialFeatures()));
                bindText(statement, 9, vendor.getDeviceStorageDisclosureUrl());
                // SQLite has no boolean type, so true is stored as 1 and false as 0; getAll reads
                // any nonzero value back as true.
                statement.bindLong(10, vendor.isFromATPList() ? 1 : 0);
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM vendors";
            }
        };
    }

    /**
     * Maps null to SQL NULL because bindString rejects null; other strings bind unchanged.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public Object insertAll(final List<Vendor> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The whole list is written in one transaction: if any row throws, endTransaction
                // in finally rolls back all of them, and an empty list commits nothing.
                database.beginTransaction();
                try {
                    insertAdapter.insert(list);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllIds(Continuation<? super List<Integer>> continuation) {
        // Selects only the id column, so each row's id sits at column index 0; an empty table
        // gives an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM vendors", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    List<Integer> ids = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                    return ids;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<Vendor>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM vendors", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Vendor>>() {
            @Override
            public List<Vendor> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Indexes are looked up by name, so SELECT * column order does not matter; a
                    // missing column throws.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int purposesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "purposes");
                    int legIntPurposesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "legIntPurposes");
                    int flexiblePurposesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "flexiblePurposes");
                    int specialPurposesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "specialPurposes");
                    int featuresColumn = CursorUtil.getColumnIndexOrThrow(cursor, "features");
                    int specialFeaturesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "specialFeatures");
                    int disclosureUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStorageDisclosureUrl");
                    int fromATPListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFromATPList");
                    // Sized from the row count so the list does not regrow while rows are added.
                    List<Vendor> vendors = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each text column is decoded back into its id list, and the stored flag
                        // becomes true when it is nonzero: 1 gives true and 0 gives false.
                        vendors.add(new Vendor(cursor.getInt(idColumn), cursor.getString(nameColumn),
                                converter.decode(cursor.getString(purposesColumn)),
                                converter.decode(cursor.getString(legIntPurposesColumn)),
                                converter.decode(cursor.getString(flexiblePurposesColumn)),
                                converter.decode(cursor.getString(specialPurposesColumn)),
                                converter.decode(cursor.getString(featuresColumn)),
                                converter.decode(cursor.getString(specialFeaturesColumn)),
                                cursor.getString(disclosureUrlColumn), cursor.getInt(fromATPListColumn) != 0));
                    }
                    return vendors;
                } finally {
                    // Closes the cursor before the query goes back to the pool, even when decoding
                    // throws.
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
                // Acquired outside the transaction and released in finally after endTransaction,
                // so the shared statement is freed whether or not the delete succeeds.
                SupportSQLiteStatement statement = deleteStatement.acquire();
                database.beginTransaction();
                try {
                    // Deletes every row and ignores the changed-row count it returns;
                    // setTransactionSuccessful after it lets endTransaction commit.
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
