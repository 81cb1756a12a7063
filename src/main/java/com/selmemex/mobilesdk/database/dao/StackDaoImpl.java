package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.a;
import androidx.room.l;
import androidx.room.o;
import androidx.room.s;
import androidx.room.w.b_2;
import androidx.room.w.c_2;
import androidx.sqlite.db.f_2;

import com.selmemex.mobilesdk.database.IntegerListCodec;
import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.Stack;

import f.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Stack objects to the stacks table. purposes and specialFeatures go through IntegerListCodec
 * and languageMap through TranslationMapCodec, so each encode must match its decode.
 */
public final class StackDaoImpl implements StackDao {
    private final l database;
    private final s deleteStatement;
    private final androidx.room.e_2<Stack> insertAdapter;
    private final IntegerListCodec intListConverter = new IntegerListCodec();
    private final TranslationMapCodec translationConverter = new TranslationMapCodec();

    public StackDaoImpl(final l database) {
        this.database = database;
        this.insertAdapter = new androidx.room.e_2<Stack>(database) {
            @Override
            public String d() {
                // Unlike the other tables there is no descriptionLegal column, and two integer
                // lists are stored as text. A duplicate id replaces the stored row, so the last
                // one wins.
                return "INSERT OR REPLACE INTO `stacks` (`id`,`purposes`,`specialFeatures`,`name`,`description`,`languageMap`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, Stack stack) {
                // Bind indexes are 1-based: id 1, purposes 2, specialFeatures 3, name 4,
                // description 5, languageMap 6. Reordering the column list means renumbering
                // these.
                statement.W(1, stack.getId());
                // Each list is encoded before binding, and a null encoding takes the same branch
                // as a null text field.
                String purposes = StackDaoImpl.this.intListConverter.encode(stack.getPurposes());
                if (purposes == null) {
                    statement.p0(2);
                } else {
                    statement.k(2, purposes);
                }
                String specialFeatures = StackDaoImpl.this.intListConverter.encode(stack.getSpecialFeatures());
                if (specialFeatures == null) {
                    statement.p0(3);
                } else {
                    statement.k(3, specialFeatures);
                }
                if (stack.getName() == null) {
                    statement.p0(4);
                } else {
                    statement.k(4, stack.getName());
                }
                if (stack.getDescription() == null) {
                    statement.p0(5);
                } else {
                    statement.k(5, stack.getDescription());
                }
                String languageMap = StackDaoImpl.this.translationConverter.encode(stack.getLanguageMap());
                if (languageMap == null) {
                    statement.p0(6);
                } else {
                    statement.k(6, languageMap);
                }
            }
        };
        this.deleteStatement = new s(database) {
            @Override
            public String d() {
                return "DELETE FROM stacks";
            }
        };
    }

    @Override
    public Object insertAll(final List<Stack> list, f.e0.d_2<? super a0> continuation) {
        return a.a(this.database, true, new Callable<a0>() {
            @Override
            public a0 call() {
                // t is reached only if h took the whole list without throwing, and g runs in
                // finally on every path.
                StackDaoImpl.this.database.c();
                try {
                    StackDaoImpl.this.insertAdapter.h(list);
                    StackDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    StackDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(f.e0.d_2<? super List<Stack>> continuation) {
        final o query = o.h("SELECT * FROM stacks", 0);
        return a.a(this.database, false, new Callable<List<Stack>>() {
            @Override
            public List<Stack> call() {
                ArrayList arrayList;
                Cursor cursor = c_2.b(StackDaoImpl.this.database, query, false, null);
                try {
                    int idColumn = b_2.b(cursor, "id");
                    int purposesColumn = b_2.b(cursor, "purposes");
                    int specialFeaturesColumn = b_2.b(cursor, "specialFeatures");
                    int nameColumn = b_2.b(cursor, "name");
                    int descriptionColumn = b_2.b(cursor, "description");
                    int languageMapColumn = b_2.b(cursor, "languageMap");
                    // Presized to the row count, so an empty table yields an empty list, never
                    // null.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Argument order must match the Stack constructor; both id lists and
                        // languageMap are decoded back from stored text.
                        arrayList.add(new Stack(cursor.getInt(idColumn), StackDaoImpl.this.intListConverter.decode(cursor.getString(purposesColumn)), StackDaoImpl.this.intListConverter.decode(cursor.getString(specialFeaturesColumn)), cursor.getString(nameColumn), cursor.getString(descriptionColumn), StackDaoImpl.this.translationConverter.decode(cursor.getString(languageMapColumn))));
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
                f_2 statement = StackDaoImpl.this.deleteStatement.a();
                StackDaoImpl.this.database.c();
                try {
                    statement.q();
                    StackDaoImpl.this.database.t();
                    return a0.a;
                } finally {
                    StackDaoImpl.this.database.g();
                    StackDaoImpl.this.deleteStatement.f(statement);
                }
            }
        }, continuation);
    }
}
