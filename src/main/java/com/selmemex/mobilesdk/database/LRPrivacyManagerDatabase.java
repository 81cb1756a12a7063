/*
 * Room database exposing nine DAOs through one process-wide instance. getInstance(Context)
 * delegates to the synchronized Companion.getDatabase, which builds the database from the bundled
 * asset when no instance is stored and stores it in the volatile field; later calls return the
 * stored instance. The no-argument getInstance only reads that field and returns null before the
 * first build, while setInstance can replace it.
 */
package com.selmemex.mobilesdk.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.selmemex.mobilesdk.database.dao.FeatureDao;
import com.selmemex.mobilesdk.database.dao.LogDataDao;
import com.selmemex.mobilesdk.database.dao.PreparedDao;
import com.selmemex.mobilesdk.database.dao.PurposeDao;
import com.selmemex.mobilesdk.database.dao.SpecialFeatureDao;
import com.selmemex.mobilesdk.database.dao.SpecialPurposeDao;
import com.selmemex.mobilesdk.database.dao.StackDao;
import com.selmemex.mobilesdk.database.dao.VendorDao;
import com.selmemex.mobilesdk.database.dao.VendorDisclosureDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class LRPrivacyManagerDatabase extends RoomDatabase {

  public abstract SpecialFeatureDao getSpecialFeatureDao();

  public abstract SpecialPurposeDao getSpecialPurposeDao();

  public abstract StackDao getStackDao();

  public abstract VendorDao getVendorDao();

  public abstract PreparedDao getPreparedDao();

  public abstract LogDataDao getLogDataDao();

  public abstract VendorDisclosureDao getVendorDisclosureDao();

  public abstract FeatureDao getFeatureDao();

  public abstract PurposeDao getPurposeDao();

  /**
   * Volatile so that a reference written under the Companion lock is seen by lock-free readers of
   * getInstance().
   */
  private static volatile LRPrivacyManagerDatabase instance = null;

  public static final LRPrivacyManagerDatabase.Companion Companion = new LRPrivacyManagerDatabase.Companion((DefaultConstructorMarker) null);

  public static final LRPrivacyManagerDatabase getInstance() {
    return instance;
  }

  /**
   * The shared instance, built by getDatabase on the first call.
   */
  public static final LRPrivacyManagerDatabase getInstance(Context context) {
    return Companion.getDatabase(context);
  }

  public static final void setInstance(LRPrivacyManagerDatabase database) {
    instance = database;
  }

  public static final class Companion {
    /**
     * Synchronized on the Companion object, so concurrent first calls to getDatabase build only
     * one database.
     */
    public final synchronized LRPrivacyManagerDatabase getDatabase(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      if (LRPrivacyManagerDatabase.getInstance() == null) {
        // Main-thread queries are allowed, a version change with no migration drops and recreates
        // the tables, and a newly created database file is first copied from the asset.
        RoomDatabase.Builder<LRPrivacyManagerDatabase> dbBuilder = Room.databaseBuilder(context, LRPrivacyManagerDatabase.class, "LRPrivacyManager.db");

        // prepopulated from the bundled database asset
        LRPrivacyManagerDatabase.setInstance(dbBuilder
          .allowMainThreadQueries()
          .fallbackToDestructiveMigration()
          .createFromAsset("lrPreparedDB.db")
          .build());
      }

      LRPrivacyManagerDatabase database = LRPrivacyManagerDatabase.getInstance();

      Intrinsics.checkNotNull(database);
      return database;
    }

    private Companion() {

    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

}
