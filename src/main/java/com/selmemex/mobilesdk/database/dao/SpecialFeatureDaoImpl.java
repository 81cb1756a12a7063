/*
 * Saves SpecialFeature records in the special_features table through Room, with a batch upsert, a
 * read of the whole table and a wipe of the whole table, each resuming the caller's Continuation.
 * The constructor creates an insertion adapter and a reusable delete statement for the database it
 * is given, and all later calls share them. A single TranslationMapCodec writes languageMap as
 * text and reads it back into a map. Both write methods run inside an explicit begin/end
 * transaction; the read goes straight through DBUtil.query.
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

import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.SpecialFeature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpecialFeatureDaoImpl implements SpecialFeatureDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteStatement;
    private final EntityInsertionAdapter<SpecialFeature> insertAdapter;
    /**
     * bind() on insert and the row mapping in getAll() use this same codec, so the languageMap
     * format written is the format parsed back.
     */
    private final TranslationMapCodec converter = new TranslationMapCodec();

    public SpecialFeatureDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SpecialFeature>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that violates a uniqueness constraint against an existing
                // row replaces that row instead of aborting the insert.
                return "INSERT OR REPLACE INTO `special_features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpecialFeature specialFeature) {
                // Bind indexes are 1-based and must follow the column list above. id is always
                // bound; the other fields take the bindNull branch when null.
                statement.bindLong(1, specialFeature.getId());
                if (specialFeature.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, specialFeature.getName());
                }
                if (specialFeature.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, specialFeature.getDescription());
                }
                if (specialFeature.getDescriptionLegal() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, specialFeature.getDescriptionLegal());
                }
                // The map is encoded before binding; when the codec yields null, the slot is bound
                // as SQL NULL.
                String languageMap = SpecialFeatureDaoImpl.this.converter.encode(specialFeature.getLanguageMap());
                if (languageMap == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, languageMap);
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Without a WHERE clause, every row of special_features is removed. deleteAll()
                // reuses the compiled statement through acquire() and release().
                return "DELETE FROM special_features";
            }
        };
    }

    @Override
    public Object insertAll(final List<SpecialFeature> list, Continuation<? super Unit> continuation) {
        // Passing true tells CoroutinesRoom.execute that the callable is a transaction. The Object
        // returned is either the final Unit or the suspension marker, as any suspend function
        // looks from Java.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only if insert took the whole list without
                // throwing, and endTransaction runs in finally on every path, so a failed batch
                // never reaches setTransactionSuccessful.
                SpecialFeatureDaoImpl.this.database.beginTransaction();
                try {
                    SpecialFeatureDaoImpl.this.insertAdapter.insert(list);
                    SpecialFeatureDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpecialFeatureDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<SpecialFeature>> continuation) {
        // The query needs zero bind arguments. It comes from a pool and is returned by release()
        // in the finally block of call().
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM special_features", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<SpecialFeature>>() {
            @Override
            public List<SpecialFeature> call() {
                ArrayList arrayList;
                // The false flag asks for an uncopied cursor and null means no cancellation
                // signal; closing the cursor is left to the finally block.
                Cursor cursor = DBUtil.query(SpecialFeatureDaoImpl.this.database, query, false, null);
                try {
                    // Indexes are found by column name, so a change in the column order of SELECT
                    // * does not break the mapping; an unknown name throws before any row is
                    // built.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int descriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    int descriptionLegalColumn = CursorUtil.getColumnIndexOrThrow(cursor, "descriptionLegal");
                    int languageMapColumn = CursorUtil.getColumnIndexOrThrow(cursor, "languageMap");
                    // Capacity comes from the row count; zero rows give an empty list rather than
                    // null.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the constructor order: id, name, description,
                        // descriptionLegal, languageMap. getString returns null for SQL NULL, and
                        // the languageMap text is parsed by the same codec instance that produced
                        // it.
                        arrayList.add(new SpecialFeature(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(descriptionLegalColumn), SpecialFeatureDaoImpl.this.converter.decode(cursor.getString(languageMapColumn))));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        // The delete goes through the same transactional execute path as insertAll; returning Unit
        // only tells the caller it is done.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Taken before beginTransaction() and handed back through release() after
                // endTransaction() in finally, so it is returned even when executeUpdateDelete()
                // throws.
                SupportSQLiteStatement statement = SpecialFeatureDaoImpl.this.deleteStatement.acquire();
                SpecialFeatureDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    SpecialFeatureDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SpecialFeatureDaoImpl.this.database.endTransaction();
                    SpecialFeatureDaoImpl.this.deleteStatement.release(statement);
                }
            }
        }, continuation);
    }
}
