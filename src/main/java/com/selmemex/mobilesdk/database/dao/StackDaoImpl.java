/*
 * Stores Stack records in the stacks table through Room, with a batch upsert, a full read and a
 * full delete, each resuming a Kotlin Continuation. Unlike the single-codec tables, each row has
 * two list columns, purposes and specialFeatures, which pass through an IntegerListCodec, while
 * languageMap passes through a TranslationMapCodec. The constructor builds the insertion adapter
 * and a reusable delete statement on the given database, and later calls share them. Writes run
 * inside an explicit transaction; the read is a plain query.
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
import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.Stack;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StackDaoImpl implements StackDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteStatement;
    private final EntityInsertionAdapter<Stack> insertAdapter;
    /**
     * This codec handles both integer-list columns, purposes and specialFeatures, on write in
     * bind() and on read in getAll().
     */
    private final IntegerListCodec intListConverter = new IntegerListCodec();
    /**
     * It converts languageMap alone, kept separate from the list codec so that each column type
     * round-trips through its own format.
     */
    private final TranslationMapCodec translationConverter = new TranslationMapCodec();

    public StackDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Stack>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE lets a row that clashes with an existing one on a unique constraint
                // overwrite it instead of failing the whole batch.
                return "INSERT OR REPLACE INTO `stacks` (`id`,`purposes`,`specialFeatures`,`name`,`description`,`languageMap`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Stack stack) {
                // The six bind slots follow the column list: 1 id, 2 purposes, 3 specialFeatures,
                // 4 name, 5 description, 6 languageMap. Every slot after id falls back to bindNull
                // when its value or encoded text is null.
                statement.bindLong(1, stack.getId());
                // The list is encoded to one text value before binding; a null from the codec is
                // stored as SQL NULL.
                String purposes = StackDaoImpl.this.intListConverter.encode(stack.getPurposes());
                if (purposes == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, purposes);
                }
                String specialFeatures = StackDaoImpl.this.intListConverter.encode(stack.getSpecialFeatures());
                if (specialFeatures == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, specialFeatures);
                }
                if (stack.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, stack.getName());
                }
                if (stack.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, stack.getDescription());
                }
                // The map goes through the translation codec, not the integer-list codec, and null
                // output is bound as NULL.
                String languageMap = StackDaoImpl.this.translationConverter.encode(stack.getLanguageMap());
                if (languageMap == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, languageMap);
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every stack row is deleted. The compiled statement is
                // reused through acquire() and release() in deleteAll().
                return "DELETE FROM stacks";
            }
        };
    }

    @Override
    public Object insertAll(final List<Stack> list, Continuation<? super Unit> continuation) {
        // true tells CoroutinesRoom.execute that this is transactional work; the Object result is
        // either Unit or the suspension marker.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only if insert took the whole list without
                // throwing, and endTransaction runs in finally on every path.
                StackDaoImpl.this.database.beginTransaction();
                try {
                    StackDaoImpl.this.insertAdapter.insert(list);
                    StackDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StackDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<Stack>> continuation) {
        // The query has zero bind arguments. This pooled object is released in call()'s finally
        // block after the cursor closes.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stacks", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Stack>>() {
            @Override
            public List<Stack> call() {
                ArrayList arrayList;
                // The cursor is uncopied (false) and has no cancellation signal (null), so the
                // finally block is what closes it.
                Cursor cursor = DBUtil.query(StackDaoImpl.this.database, query, false, null);
                try {
                    // Name-based lookups make the mapping independent of column order in SELECT *;
                    // if any of the six columns is absent, this throws before the loop.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int purposesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "purposes");
                    int specialFeaturesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "specialFeatures");
                    int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int descriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    int languageMapColumn = CursorUtil.getColumnIndexOrThrow(cursor, "languageMap");
                    // The list is sized from getCount(); an empty table gives an empty list.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments follow the constructor order: id, purposes, specialFeatures,
                        // name, description, languageMap. The two list columns are decoded by the
                        // integer-list codec and languageMap by the translation codec; getString
                        // gives null for NULL columns.
                        arrayList.add(new Stack(cursor.getInt(idColumn), StackDaoImpl.this.intListConverter.decode(cursor.getString(purposesColumn)), StackDaoImpl.this.intListConverter.decode(cursor.getString(specialFeaturesColumn)), cursor.getString(nameColumn), cursor.getString(descriptionColumn), StackDaoImpl.this.translationConverter.decode(cursor.getString(languageMapColumn))));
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
        // The delete runs through the same transactional execute path as insertAll; the Unit only
        // signals completion.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Taken before beginTransaction() and handed back through release() after
                // endTransaction() in finally, so it is returned even when executeUpdateDelete()
                // throws.
                SupportSQLiteStatement statement = StackDaoImpl.this.deleteStatement.acquire();
                StackDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    StackDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StackDaoImpl.this.database.endTransaction();
                    StackDaoImpl.this.deleteStatement.release(statement);
                }
            }
        }, continuation);
    }
}
