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
import com.selmemex.mobilesdk.model.SpecialFeature;

import f.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps SpecialFeature objects to the special_features table. languageMap is stored as text through
 * TranslationMapCodec, so its encode and decode must stay inverses.
 */
public final class SpecialFeatureDaoImpl implements SpecialFeatureDao {
    private final l database;
    private final s deleteStatement;
    private final androidx.room.e_2<SpecialFeature> insertAdapter;
    private final TranslationMapCodec converter = new TranslationMapCodec();

    public SpecialFeatureDaoImpl(final l database) {
        this.database = database;
        this.insertAdapter = new androidx.room.e_2<SpecialFeature>(database) {
            @Override
            public String d() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of rejecting
                // it. When one list holds duplicate ids, the last one is what stays stored.
                return "INSERT OR REPLACE INTO `special_features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, SpecialFeature specialFeature) {
                // Bind indexes are 1-based and must follow the column list above. id is always
                // bound; the other fields take the p0 branch when null.
                statement.W(1, specialFeature.getId());
                if (specialFeature.getName() == null) {
                    statement.p0(2);
                } else {
                    statement.k(2, specialFeature.getName());
                }
                if (specialFeature.getDescription() == null) {
                    statement.p0(3);
                } else {
                    statement.k(3, specialFeature.getDescription());
                }
                if (specialFeature.getDescriptionLegal() == null) {
                    statement.p0(4);
                } else {
                    statement.k(4, specialFeature.getDescriptionLegal());
                }
                // The map is encoded before binding, and a null encoding is handled like a null
                // text field.
                String languageMap = SpecialFeatureDaoImpl.this.converter.encode(specialFeature.getLanguageMap());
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
                return "DELETE FROM special_features";
            }
        };
    }

    @Override
    public Object insertAll(final List<SpecialFeature> list, f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // t is reached only if h took the whole list without throwing, and g runs in
                // finally on every path, so a failed batch never reaches t.
                SpecialFeatureDaoImpl.this.database.c();
                try {
                    SpecialFeatureDaoImpl.this.insertAdapter.h(list);
                    SpecialFeatureDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    SpecialFeatureDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(f.e0.d_2<? super List<SpecialFeature>> continuation) {
        final o query = o.h("SELECT * FROM special_features", 0);
        return a.a(this.database, false, new Callable<List<SpecialFeature>>() {
            @Override
            public List<SpecialFeature> call() {
                ArrayList arrayList;
                Cursor cursor = c_2.b(SpecialFeatureDaoImpl.this.database, query, false, null);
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
                        // Argument order must match the SpecialFeature constructor, with
                        // languageMap decoded back from its stored text.
                        arrayList.add(new SpecialFeature(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(descriptionLegalColumn), SpecialFeatureDaoImpl.this.converter.decode(cursor.getString(languageMapColumn))));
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
    public Object deleteAll(f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // Taken before c() and handed back through f() after g() in finally, so it is
                // returned even when q() throws.
                f_2 statement = SpecialFeatureDaoImpl.this.deleteStatement.a();
                SpecialFeatureDaoImpl.this.database.c();
                try {
                    statement.q();
                    SpecialFeatureDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    SpecialFeatureDaoImpl.this.database.g();
                    SpecialFeatureDaoImpl.this.deleteStatement.f(statement);
                }
            }
        }, continuation);
    }
}
