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
import com.selmemex.mobilesdk.model.SpecialPurpose;

import f.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps SpecialPurpose objects to the special_purposes table. languageMap is stored as text through
 * TranslationMapCodec, so its encode and decode must stay inverses.
 */
public final class SpecialPurposeDaoImpl implements SpecialPurposeDao {
    private final l database;
    private final s deleteStatement;
    private final androidx.room.e_2<SpecialPurpose> insertAdapter;
    private final TranslationMapCodec converter = new TranslationMapCodec();

    public SpecialPurposeDaoImpl(final l database) {
        this.database = database;
        this.insertAdapter = new androidx.room.e_2<SpecialPurpose>(database) {
            @Override
            public String d() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of rejecting
                // it. When one list holds duplicate ids, the last one is what stays stored.
                return "INSERT OR REPLACE INTO `special_purposes` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, SpecialPurpose specialPurpose) {
                // Bind indexes are 1-based and must follow the column list above. id is always
                // bound; the other fields take the p0 branch when null.
                statement.W(1, specialPurpose.getId());
                if (specialPurpose.getName() == null) {
                    statement.p0(2);
                } else {
                    statement.k(2, specialPurpose.getName());
                }
                if (specialPurpose.getDescription() == null) {
                    statement.p0(3);
                } else {
                    statement.k(3, specialPurpose.getDescription());
                }
                if (specialPurpose.getDescriptionLegal() == null) {
                    statement.p0(4);
                } else {
                    statement.k(4, specialPurpose.getDescriptionLegal());
                }
                // The map is encoded before binding, and a null encoding is handled like a null
                // text field.
                String languageMap = SpecialPurposeDaoImpl.this.converter.encode(specialPurpose.getLanguageMap());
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
                return "DELETE FROM special_purposes";
            }
        };
    }

    @Override
    public Object insertAll(final List<SpecialPurpose> list, f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // t is reached only if h took the whole list without throwing, and g runs in
                // finally on every path, so a failed batch never reaches t.
                SpecialPurposeDaoImpl.this.database.c();
                try {
                    SpecialPurposeDaoImpl.this.insertAdapter.h(list);
                    SpecialPurposeDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    SpecialPurposeDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(f.e0.d_2<? super List<SpecialPurpose>> continuation) {
        final o query = o.h("SELECT * FROM special_purposes", 0);
        return a.a(this.database, false, new Callable<List<SpecialPurpose>>() {
            @Override
            public List<SpecialPurpose> call() {
                ArrayList arrayList;
                Cursor cursor = c_2.b(SpecialPurposeDaoImpl.this.database, query, false, null);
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
                        // Argument order must match the SpecialPurpose constructor, with
                        // languageMap decoded back from its stored text.
                        arrayList.add(new SpecialPurpose(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(descriptionLegalColumn), SpecialPurposeDaoImpl.this.converter.decode(cursor.getString(languageMapColumn))));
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
                f_2 statement = SpecialPurposeDaoImpl.this.deleteStatement.a();
                SpecialPurposeDaoImpl.this.database.c();
                try {
                    statement.q();
                    SpecialPurposeDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    SpecialPurposeDaoImpl.this.database.g();
                    SpecialPurposeDaoImpl.this.deleteStatement.f(statement);
                }
            }
        }, continuation);
    }
}
