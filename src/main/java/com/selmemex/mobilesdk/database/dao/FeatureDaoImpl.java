/*
 * Stores Feature records in the features table through Room, offering a batch upsert, a read of
 * every row, and a delete of every row, each completing through a Kotlin Continuation. The
 * constructor builds an insertion adapter and a reusable delete statement tied to the given
 * database, and later calls share them. The languageMap value is turned into text by one
 * TranslationMapCodec when binding and parsed back by the same codec when reading rows. The two
 * write methods wrap their work in an explicit transaction; the read does not.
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
import com.selmemex.mobilesdk.model.Feature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FeatureDaoImpl implements FeatureDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteStatement;
    private final EntityInsertionAdapter<Feature> insertAdapter;
    /**
     * One codec instance serves both bind() on writes and the row mapping in getAllFeatures(), so
     * the text it writes into languageMap is in the same format it later parses back.
     */
    private final TranslationMapCodec converter = new TranslationMapCodec();

    public FeatureDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Feature>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes each row an upsert: a row that clashes with an existing
                // one on a uniqueness constraint replaces it instead of aborting the batch.
                return "INSERT OR REPLACE INTO `features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Feature feature) {
                // Bind indexes are 1-based and must follow the column list above. id is always
                // bound; the other fields take the bindNull branch when null.
                statement.bindLong(1, feature.getId());
                if (feature.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, feature.getName());
                }
                if (feature.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, feature.getDescription());
                }
                if (feature.getDescriptionLegal() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, feature.getDescriptionLegal());
                }
                // The map is converted to text before binding; if the codec returns null, the
                // column gets SQL NULL.
                String languageMap = FeatureDaoImpl.this.converter.encode(feature.getLanguageMap());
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
                // There is no WHERE clause, so every row of features goes. The statement is
                // compiled once and lent out through acquire() and release() in
                // deleteAllFeatures().
                return "DELETE FROM features";
            }
        };
    }

    @Override
    public Object insertFeatures(final List<Feature> list, Continuation<? super Unit> continuation) {
        // The true flag tells CoroutinesRoom.execute that this work is a transaction. As with any
        // suspend function seen from Java, the Object returned is either the result or the
        // coroutine suspension marker.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only if insert took the whole list without
                // throwing, and endTransaction runs in finally on every path.
                FeatureDaoImpl.this.database.beginTransaction();
                try {
                    FeatureDaoImpl.this.insertAdapter.insert(list);
                    FeatureDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeatureDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllFeatures(Continuation<? super List<Feature>> continuation) {
        // The query takes zero bind arguments. The pooled query object is handed back by release()
        // in the callable's finally block, after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM features", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Feature>>() {
            @Override
            public List<Feature> call() {
                ArrayList arrayList;
                // The false flag asks for the cursor without copying it, and null passes no
                // cancellation signal; the cursor stays open until the finally block closes it.
                Cursor cursor = DBUtil.query(FeatureDaoImpl.this.database, query, false, null);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the order
                    // SELECT * returns them in; a missing column throws before any row is read.
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int descriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    int descriptionLegalColumn = CursorUtil.getColumnIndexOrThrow(cursor, "descriptionLegal");
                    int languageMapColumn = CursorUtil.getColumnIndexOrThrow(cursor, "languageMap");
                    // The list is sized to the row count; an empty table yields an empty list,
                    // never null.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Arguments must follow the constructor's order: id, name, description,
                        // descriptionLegal, languageMap. NULL text columns come back from
                        // getString as null, and languageMap text goes through the same codec that
                        // wrote it.
                        arrayList.add(new Feature(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(descriptionLegalColumn), FeatureDaoImpl.this.converter.decode(cursor.getString(languageMapColumn))));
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
    public Object deleteAllFeatures(Continuation<? super Unit> continuation) {
        // This takes the same transactional write path as insertFeatures; the Unit result only
        // signals that the delete finished.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Taken before beginTransaction() and handed back through release() after
                // endTransaction() in finally, so it is returned even when executeUpdateDelete()
                // throws.
                SupportSQLiteStatement statement = FeatureDaoImpl.this.deleteStatement.acquire();
                FeatureDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    FeatureDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    FeatureDaoImpl.this.database.endTransaction();
                    FeatureDaoImpl.this.deleteStatement.release(statement);
                }
            }
        }, continuation);
    }
}
