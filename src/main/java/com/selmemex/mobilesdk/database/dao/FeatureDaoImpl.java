package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.a;
import androidx.room.l;
import androidx.room.o;
import androidx.room.s;
import androidx.room.w.b_2;
import androidx.room.w.c_2;
import androidx.sqlite.db.f_2;

import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.Feature;

import f.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Feature objects to the features table. languageMap is stored as text through
 * TranslationMapCodec, so its encode and decode must stay inverses.
 */
public final class FeatureDaoImpl implements FeatureDao {
    private final l database;
    private final s deleteStatement;
    private final androidx.room.e_2<Feature> insertAdapter;
    private final TranslationMapCodec converter = new TranslationMapCodec();

    public FeatureDaoImpl(final l database) {
        this.database = database;
        this.insertAdapter = new androidx.room.e_2<Feature>(database) {
            @Override
            public String d() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of rejecting
                // it. When one list holds duplicate ids, the last one is what stays stored.
                return "INSERT OR REPLACE INTO `features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, Feature feature) {
                // Bind indexes are 1-based and must follow the column list above. id is always
                // bound; the other fields take the p0 branch when null.
                statement.W(1, feature.getId());
                if (feature.getName() == null) {
                    statement.p0(2);
                } else {
                    statement.k(2, feature.getName());
                }
                if (feature.getDescription() == null) {
                    statement.p0(3);
                } else {
                    statement.k(3, feature.getDescription());
                }
                if (feature.getDescriptionLegal() == null) {
                    statement.p0(4);
                } else {
                    statement.k(4, feature.getDescriptionLegal());
                }
                // The map is encoded before binding, and a null encoding is handled like a null
                // text field.
                String languageMap = FeatureDaoImpl.this.converter.encode(feature.getLanguageMap());
                if (languageMap == null) {
                    statement.p0(5);
                } else {
                    statement.k(5, languageMap);
                }
            }
        };
        this.deleteStatement = new s(database) {
            @Override
            public String d() {
                return "DELETE FROM features";
            }
        };
    }

    @Override
    public Object insertFeatures(final List<Feature> list, f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // t is reached only if h took the whole list without throwing, and g runs in
                // finally on every path.
                FeatureDaoImpl.this.database.c();
                try {
                    FeatureDaoImpl.this.insertAdapter.h(list);
                    FeatureDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    FeatureDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllFeatures(f.e0.d_2<? super List<Feature>> continuation) {
        final o query = o.h("SELECT * FROM features", 0);
        return a.a(this.database, false, new Callable<List<Feature>>() {
            @Override
            public List<Feature> call() {
                ArrayList arrayList;
                Cursor cursor = c_2.b(FeatureDaoImpl.this.database, query, false, null);
                try {
                    int idColumn = b_2.b(cursor, "id");
                    int nameColumn = b_2.b(cursor, "name");
                    int descriptionColumn = b_2.b(cursor, "description");
                    int descriptionLegalColumn = b_2.b(cursor, "descriptionLegal");
                    int languageMapColumn = b_2.b(cursor, "languageMap");
                    // Presized to the row count, so an empty table yields an empty list, never
                    // null.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Argument order must match the Feature constructor, with languageMap
                        // decoded back from its stored text.
                        arrayList.add(new Feature(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(descriptionLegalColumn), FeatureDaoImpl.this.converter.decode(cursor.getString(languageMapColumn))));
                    }
                    return arrayList;
                } finally {
                    // Closed and released even if a row fails to decode.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAllFeatures(f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // Taken before c() and handed back through f() after g() in finally, so it is
                // returned even when q() throws.
                f_2 statement = FeatureDaoImpl.this.deleteStatement.a();
                FeatureDaoImpl.this.database.c();
                try {
                    statement.q();
                    FeatureDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    FeatureDaoImpl.this.database.g();
                    FeatureDaoImpl.this.deleteStatement.f(statement);
                }
            }
        }, continuation);
    }
}
