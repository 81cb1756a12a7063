/*
 * Stores each vendor's disclosures in Room, with the Disclosure list kept as a string encoded by
 * DisclosureListCodec. updateDisclosures binds the encoded list to a shared UPDATE statement.
 * Inside one transaction, it inserts a fresh row only when the update changed none, so later calls
 * for the same vendor rewrite rather than add. getDisclosure reads the first row for a vendor id
 * and decodes it back, or yields null. Both methods run through CoroutinesRoom.execute with the
 * caller's continuation.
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

import com.selmemex.mobilesdk.database.DisclosureListCodec;
import com.selmemex.mobilesdk.model.Disclosure;
import com.selmemex.mobilesdk.model.VendorDisclosureData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;
import java.util.concurrent.Callable;

public final class VendorDisclosureDaoImpl implements VendorDisclosureDao {
    private final RoomDatabase database;
    private final DisclosureListCodec converter;
    /**
     * Acquired and released once per updateDisclosures call.
     */
    private final SharedSQLiteStatement updateStatement;
    private final EntityInsertionAdapter<VendorDisclosureData> insertionAdapter;

    public VendorDisclosureDaoImpl(RoomDatabase database) {
        this.database = database;
        this.converter = new DisclosureListCodec();
        this.insertionAdapter = new EntityInsertionAdapter<VendorDisclosureData>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the row built with id 0 in
                // updateDisclosures does not store 0 as its id.
                return "INSERT OR REPLACE INTO `disclosures` (`id`,`vendorId`,`content`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statementWrapper, VendorDisclosureData vendorDisclosureData) {
                // The id is bound unconditionally; 0 is the value the SQL maps to NULL.
                statementWrapper.bindLong(1, vendorDisclosureData.getId());
                if (vendorDisclosureData.getVendorId() == null) {
                    statementWrapper.bindNull(2);
                } else {
                    statementWrapper.bindLong(2, vendorDisclosureData.getVendorId().intValue());
                }
                String stringContent = converter.encode(vendorDisclosureData.getContent());
                if (stringContent == null) {
                    statementWrapper.bindNull(3);
                } else {
                    statementWrapper.bindString(3, stringContent);
                }
            }
        };
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Rewrites every row with this vendorId. When none exists, updateDisclosures
                // inserts one.
                return "UPDATE disclosures SET content = ? WHERE disclosures.vendorId = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM disclosures";
            }
        };
    }

    @Override
    public Object updateDisclosures(final int vendorId, final List<Disclosure> disclosure, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is bound before the transaction begins and released in finally
                // after endTransaction, so it is returned even when the update or insert throws.
                SupportSQLiteStatement acquiredWrapper = updateStatement.acquire();
                String stringContent = converter.encode(disclosure);
                if (stringContent == null) {
                    acquiredWrapper.bindNull(1);
                } else {
                    acquiredWrapper.bindString(1, stringContent);
                }
                acquiredWrapper.bindLong(2, vendorId);
                database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows changed. Example: the first
                    // call for vendor 7 changes 0 rows and inserts one; a later call for vendor 7
                    // changes that row and inserts nothing.
                    if (acquiredWrapper.executeUpdateDelete() == 0) {
                        insertionAdapter.insert(new VendorDisclosureData(0, vendorId, disclosure));
                    }
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    updateStatement.release(acquiredWrapper);
                }
            }
        }, continuation);
    }

    @Override
    public Object getDisclosure(int vendorId, Continuation<? super VendorDisclosureData> continuation) {
        // The query takes one bound argument, the vendor id. LIMIT 1 returns a single row even if
        // several rows share that id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM disclosures WHERE disclosures.vendorId = ? LIMIT 1", 1);
        query.bindLong(1, vendorId);
        return CoroutinesRoom.execute(this.database, false, new Callable<VendorDisclosureData>() {
            @Override
            public VendorDisclosureData call() {
                VendorDisclosureData data;
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexVendorId = CursorUtil.getColumnIndexOrThrow(cursor, "vendorId");
                    int indexContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                    // No matching row yields null rather than an exception.
                    if (cursor.moveToFirst()) {
                        int idUnwrapped = cursor.getInt(indexId);
                        // A NULL vendorId column stays null instead of becoming a number.
                        Integer vendorIdUnwrapped = !cursor.isNull(indexVendorId) ? Integer.valueOf(cursor.getInt(indexVendorId)) : null;
                        data = new VendorDisclosureData(idUnwrapped, vendorIdUnwrapped, converter.decode(cursor.getString(indexContent)));
                    } else {
                        data = null;
                    }
                    // The cursor and query are freed on success and, through the catch block,
                    // before any exception is rethrown.
                    cursor.close();
                    query.release();
                    return data;
                } catch (Throwable throwable) {
                    cursor.close();
                    query.release();
                    throw throwable;
                }
            }
        }, continuation);
    }
}
