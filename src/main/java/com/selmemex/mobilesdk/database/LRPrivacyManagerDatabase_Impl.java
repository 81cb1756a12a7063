/*
 * Supplies the database pieces Room needs at runtime for LRPrivacyManagerDatabase.
 * createOpenHelper wraps a delegate in RoomOpenHelper, which on each open creates, migrates or
 * validates the file and then relays lifecycle events to the registered callbacks.
 * createInvalidationTracker lists the tables whose writes are tracked, clearAllTables empties
 * them, and each DAO getter builds its implementation on first use and caches it. The nine table
 * names appear in createAllTables, dropAllTables, onValidateSchema, the tracker and
 * clearAllTables, and must match in all five.
 */
package com.selmemex.mobilesdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.selmemex.mobilesdk.database.dao.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The database implementation, written the way Room's generator writes it: the schema of every
 * entity table, its validation against an opened (or prepackaged) file, and the DAO instances.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LRPrivacyManagerDatabase_Impl extends LRPrivacyManagerDatabase {
  // Each DAO field is null until its getter first runs, and then keeps that one instance; volatile
  // makes a DAO built under the lock on one thread fully visible to the unlocked read on another.
  private volatile SpecialFeatureDao _specialFeatureDao;
  private volatile SpecialPurposeDao _specialPurposeDao;
  private volatile StackDao _stackDao;
  private volatile VendorDao _vendorDao;
  private volatile PreparedDao _preparedDao;
  private volatile LogDataDao _logDataDao;
  private volatile VendorDisclosureDao _vendorDisclosureDao;
  private volatile FeatureDao _featureDao;
  private volatile PurposeDao _purposeDao;

  // RoomDatabase calls this while it initializes from the configuration; the returned helper opens
  // the file only when a readable or writable database is first requested.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Version 1 is the schema version that RoomOpenHelper compares with the file's to choose
    // between creating, migrating and opening. The hash passed after the delegate must equal the
    // one createAllTables stores, because RoomOpenHelper compares the stored hash with it on open
    // and refuses a file whose hash differs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // IF NOT EXISTS keeps createAllTables from failing on a file where a table already exists.
        // features, purposes, special_features and special_purposes share one layout: an integer
        // id key and four nullable text columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `special_features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `special_purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        // stacks and vendors keep their id lists, such as purposes, in TEXT columns, so each list
        // is stored as one text value per row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stacks` (`id` INTEGER NOT NULL, `purposes` TEXT, `specialFeatures` TEXT, `name` TEXT, `description` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        // Apart from the key, isFromATPList is the only column here declared NOT NULL, so every
        // vendor row must carry a value for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vendors` (`id` INTEGER NOT NULL, `name` TEXT, `purposes` TEXT, `legIntPurposes` TEXT, `flexiblePurposes` TEXT, `specialPurposes` TEXT, `features` TEXT, `specialFeatures` TEXT, `deviceStorageDisclosureUrl` TEXT, `isFromATPList` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vendor_list` (`id` INTEGER NOT NULL, `gvlSpecificationVersion` INTEGER, `vendorListVersion` INTEGER, `tcfPolicyVersion` INTEGER, `lastUpdated` TEXT, PRIMARY KEY(`id`))");
        // log_data has no id column; timestamp is its primary key, so two log rows with the same
        // timestamp cannot both be stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_data` (`auditId` TEXT, `deviceType` TEXT, `consentData` TEXT, `configVersion` INTEGER, `osFamily` TEXT, `consentString` TEXT, `customConsentString` TEXT, `libraryVersion` TEXT, `eventOrigin` TEXT, `appId` TEXT, `eventName` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // AUTOINCREMENT makes SQLite hand out ever-larger ids, so the id of a deleted disclosure
        // is never given to a later row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `disclosures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vendorId` INTEGER, `content` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row however often this runs, and the
        // hash stored here is the one RoomOpenHelper checks on every later open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a4c153ba4e4500895179910eba84c56')");
      }

      // Drops the nine entity tables but leaves room_master_table, then reports a destructive
      // migration to each callback. A table added to createAllTables must also be dropped here, or
      // it outlives the reset.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `features`");
        db.execSQL("DROP TABLE IF EXISTS `purposes`");
        db.execSQL("DROP TABLE IF EXISTS `special_features`");
        db.execSQL("DROP TABLE IF EXISTS `special_purposes`");
        db.execSQL("DROP TABLE IF EXISTS `stacks`");
        db.execSQL("DROP TABLE IF EXISTS `vendors`");
        db.execSQL("DROP TABLE IF EXISTS `vendor_list`");
        db.execSQL("DROP TABLE IF EXISTS `log_data`");
        db.execSQL("DROP TABLE IF EXISTS `disclosures`");
        // mCallbacks is read once into a local and is null when no callback was registered, so
        // every relay below checks it first.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs for a new file once the tables exist, and only forwards the event to each callback in
      // list order.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The opened database is stored before the tracker and the callbacks run, so anything they
        // call on this object already finds mDatabase set.
        mDatabase = db;
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Clears Room's FTS sync triggers ahead of migrations; this schema declares no FTS table,
        // and onPostMigrate has nothing to restore.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Compares the nine tables with the file one at a time and returns at the first mismatch, so
      // a failed result names only that table, its entity class and both definitions.
      // RoomOpenHelper runs this after creating or migrating and throws when the result is false.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each map's capacity equals its column count. Each Column gives the name, the SQL type,
        // whether it is NOT NULL, its position in the primary key (0 when outside it), its default
        // value (none here) and where the definition came from.
        final HashMap<String, TableInfo.Column> _columnsFeatures = new HashMap<String, TableInfo.Column>(5);
        _columnsFeatures.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatures.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatures.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatures.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatures.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFeatures = new TableInfo("features", _columnsFeatures, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read describes the table as the file actually has it, with its columns,
        // foreign keys and indices, so a missing or altered table compares unequal.
        final TableInfo _existingFeatures = TableInfo.read(db, "features");
        // Equality also covers foreign keys and indices, and both are expected to be empty for
        // every table here.
        if (!_infoFeatures.equals(_existingFeatures)) {
          // The message names the table with its entity class in parentheses, then gives the
          // expected and found definitions on separate lines.
          return new RoomOpenHelper.ValidationResult(false, "features(com.selmemex.mobilesdk.model.Feature).\n"
                  + " Expected:\n" + _infoFeatures + "\n"
                  + " Found:\n" + _existingFeatures);
        }
        // purposes is checked against the same five columns as features.
        final HashMap<String, TableInfo.Column> _columnsPurposes = new HashMap<String, TableInfo.Column>(5);
        _columnsPurposes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurposes.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurposes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurposes.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurposes.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPurposes = new TableInfo("purposes", _columnsPurposes, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPurposes = TableInfo.read(db, "purposes");
        if (!_infoPurposes.equals(_existingPurposes)) {
          return new RoomOpenHelper.ValidationResult(false, "purposes(com.selmemex.mobilesdk.model.Purpose).\n"
                  + " Expected:\n" + _infoPurposes + "\n"
                  + " Found:\n" + _existingPurposes);
        }
        // special_features, and special_purposes after it, repeat the same five-column layout.
        final HashMap<String, TableInfo.Column> _columnsSpecialFeatures = new HashMap<String, TableInfo.Column>(5);
        _columnsSpecialFeatures.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialFeatures.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialFeatures.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialFeatures.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialFeatures.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSpecialFeatures = new TableInfo("special_features", _columnsSpecialFeatures, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSpecialFeatures = TableInfo.read(db, "special_features");
        if (!_infoSpecialFeatures.equals(_existingSpecialFeatures)) {
          return new RoomOpenHelper.ValidationResult(false, "special_features(com.selmemex.mobilesdk.model.SpecialFeature).\n"
                  + " Expected:\n" + _infoSpecialFeatures + "\n"
                  + " Found:\n" + _existingSpecialFeatures);
        }
        final HashMap<String, TableInfo.Column> _columnsSpecialPurposes = new HashMap<String, TableInfo.Column>(5);
        _columnsSpecialPurposes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialPurposes.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialPurposes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialPurposes.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialPurposes.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSpecialPurposes = new TableInfo("special_purposes", _columnsSpecialPurposes, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSpecialPurposes = TableInfo.read(db, "special_purposes");
        if (!_infoSpecialPurposes.equals(_existingSpecialPurposes)) {
          return new RoomOpenHelper.ValidationResult(false, "special_purposes(com.selmemex.mobilesdk.model.SpecialPurpose).\n"
                  + " Expected:\n" + _infoSpecialPurposes + "\n"
                  + " Found:\n" + _existingSpecialPurposes);
        }
        // stacks adds the text columns purposes and specialFeatures and has no descriptionLegal,
        // six columns in all.
        final HashMap<String, TableInfo.Column> _columnsStacks = new HashMap<String, TableInfo.Column>(6);
        _columnsStacks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStacks.put("purposes", new TableInfo.Column("purposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStacks.put("specialFeatures", new TableInfo.Column("specialFeatures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStacks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStacks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStacks.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoStacks = new TableInfo("stacks", _columnsStacks, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingStacks = TableInfo.read(db, "stacks");
        if (!_infoStacks.equals(_existingStacks)) {
          return new RoomOpenHelper.ValidationResult(false, "stacks(com.selmemex.mobilesdk.model.Stack).\n"
                  + " Expected:\n" + _infoStacks + "\n"
                  + " Found:\n" + _existingStacks);
        }
        // Ten columns; isFromATPList is expected NOT NULL at primary-key position 0, so a file
        // where it accepts null fails validation.
        final HashMap<String, TableInfo.Column> _columnsVendors = new HashMap<String, TableInfo.Column>(10);
        _columnsVendors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("purposes", new TableInfo.Column("purposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("legIntPurposes", new TableInfo.Column("legIntPurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("flexiblePurposes", new TableInfo.Column("flexiblePurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("specialPurposes", new TableInfo.Column("specialPurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("specialFeatures", new TableInfo.Column("specialFeatures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("deviceStorageDisclosureUrl", new TableInfo.Column("deviceStorageDisclosureUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendors.put("isFromATPList", new TableInfo.Column("isFromATPList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVendors = new TableInfo("vendors", _columnsVendors, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVendors = TableInfo.read(db, "vendors");
        if (!_infoVendors.equals(_existingVendors)) {
          return new RoomOpenHelper.ValidationResult(false, "vendors(com.selmemex.mobilesdk.model.Vendor).\n"
                  + " Expected:\n" + _infoVendors + "\n"
                  + " Found:\n" + _existingVendors);
        }
        // The three version columns of vendor_list are nullable integers; only id is required.
        final HashMap<String, TableInfo.Column> _columnsVendorList = new HashMap<String, TableInfo.Column>(5);
        _columnsVendorList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendorList.put("gvlSpecificationVersion", new TableInfo.Column("gvlSpecificationVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendorList.put("vendorListVersion", new TableInfo.Column("vendorListVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendorList.put("tcfPolicyVersion", new TableInfo.Column("tcfPolicyVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVendorList.put("lastUpdated", new TableInfo.Column("lastUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVendorList = new TableInfo("vendor_list", _columnsVendorList, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVendorList = TableInfo.read(db, "vendor_list");
        if (!_infoVendorList.equals(_existingVendorList)) {
          return new RoomOpenHelper.ValidationResult(false, "vendor_list(com.selmemex.mobilesdk.model.VendorList).\n"
                  + " Expected:\n" + _infoVendorList + "\n"
                  + " Found:\n" + _existingVendorList);
        }
        // Twelve columns, all nullable except timestamp, which is both NOT NULL and position 1 of
        // the primary key.
        final HashMap<String, TableInfo.Column> _columnsLogData = new HashMap<String, TableInfo.Column>(12);
        _columnsLogData.put("auditId", new TableInfo.Column("auditId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("consentData", new TableInfo.Column("consentData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("configVersion", new TableInfo.Column("configVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("osFamily", new TableInfo.Column("osFamily", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("consentString", new TableInfo.Column("consentString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("customConsentString", new TableInfo.Column("customConsentString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("libraryVersion", new TableInfo.Column("libraryVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("eventOrigin", new TableInfo.Column("eventOrigin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("appId", new TableInfo.Column("appId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLogData = new TableInfo("log_data", _columnsLogData, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLogData = TableInfo.read(db, "log_data");
        if (!_infoLogData.equals(_existingLogData)) {
          return new RoomOpenHelper.ValidationResult(false, "log_data(com.selmemex.mobilesdk.model.LogData).\n"
                  + " Expected:\n" + _infoLogData + "\n"
                  + " Found:\n" + _existingLogData);
        }
        // The disclosures check covers only id, vendorId and content, the three columns that
        // createAllTables declares.
        final HashMap<String, TableInfo.Column> _columnsDisclosures = new HashMap<String, TableInfo.Column>(3);
        _columnsDisclosures.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisclosures.put("vendorId", new TableInfo.Column("vendorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisclosures.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDisclosures = new TableInfo("disclosures", _columnsDisclosures, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDisclosures = TableInfo.read(db, "disclosures");
        if (!_infoDisclosures.equals(_existingDisclosures)) {
          return new RoomOpenHelper.ValidationResult(false, "disclosures(com.selmemex.mobilesdk.model.VendorDisclosureData).\n"
                  + " Expected:\n" + _infoDisclosures + "\n"
                  + " Found:\n" + _existingDisclosures);
        }
        // Reached only when all nine tables matched; a passing result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8a4c153ba4e4500895179910eba84c56", "77fbada8da91c20905446310ab64da11");
    // The helper opens the file named in config.name, and every open goes through the
    // RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The configuration's factory creates the actual helper, so the SQLite implementation
    // underneath is chosen by whoever built the configuration.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // This schema has no shadow tables or views, so both maps are empty and tracking covers just
    // the nine tables named after them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "features","purposes","special_features","special_purposes","stacks","vendors","vendor_list","log_data","disclosures");
  }

  // Empties every table but keeps the schema and the master row, so the database keeps the same
  // version and hash afterwards.
  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The nine deletes commit together: an exception skips setTransactionSuccessful, and
      // endTransaction in finally then rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `features`");
      _db.execSQL("DELETE FROM `purposes`");
      _db.execSQL("DELETE FROM `special_features`");
      _db.execSQL("DELETE FROM `special_purposes`");
      _db.execSQL("DELETE FROM `stacks`");
      _db.execSQL("DELETE FROM `vendors`");
      _db.execSQL("DELETE FROM `vendor_list`");
      _db.execSQL("DELETE FROM `log_data`");
      _db.execSQL("DELETE FROM `disclosures`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after a commit or a rollback alike. A full WAL checkpoint moves logged pages into the
      // main file, and the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while this connection is
      // still in an outer one, as when clearAllTables runs inside another transaction. Otherwise
      // it rebuilds the file to give back the freed space.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read returns an existing DAO without contention, and the
  // second check under the lock stops two threads that both saw null from building two instances.
  // Every getter below repeats this pattern.
  @Override
  public SpecialFeatureDao getSpecialFeatureDao() {
    if (_specialFeatureDao != null) {
      return _specialFeatureDao;
    } else {
      synchronized(this) {
        if(_specialFeatureDao == null) {
          // Each DAO is built over this database object, and the same instance is then returned
          // for as long as this object lives, since nothing clears the field.
          _specialFeatureDao = new SpecialFeatureDaoImpl(this);
        }
        // Returning from inside the lock reads the field after this thread or another has set it,
        // so null is never returned.
        return _specialFeatureDao;
      }
    }
  }

  @Override
  public SpecialPurposeDao getSpecialPurposeDao() {
    if (_specialPurposeDao != null) {
      return _specialPurposeDao;
    } else {
      synchronized(this) {
        if(_specialPurposeDao == null) {
          _specialPurposeDao = new SpecialPurposeDaoImpl(this);
        }
        return _specialPurposeDao;
      }
    }
  }

  @Override
  public StackDao getStackDao() {
    if (_stackDao != null) {
      return _stackDao;
    } else {
      synchronized(this) {
        if(_stackDao == null) {
          _stackDao = new StackDaoImpl(this);
        }
        return _stackDao;
      }
    }
  }

  @Override
  public VendorDao getVendorDao() {
    if (_vendorDao != null) {
      return _vendorDao;
    } else {
      synchronized(this) {
        if(_vendorDao == null) {
          _vendorDao = new VendorDaoImpl(this);
        }
        return _vendorDao;
      }
    }
  }

  @Override
  public PreparedDao getPreparedDao() {
    if (_preparedDao != null) {
      return _preparedDao;
    } else {
      synchronized(this) {
        if(_preparedDao == null) {
          _preparedDao = new PreparedDaoImpl(this);
        }
        return _preparedDao;
      }
    }
  }

  @Override
  public LogDataDao getLogDataDao() {
    if (_logDataDao != null) {
      return _logDataDao;
    } else {
      synchronized(this) {
        if(_logDataDao == null) {
          _logDataDao = new LogDataDaoImpl(this);
        }
        return _logDataDao;
      }
    }
  }

  @Override
  public VendorDisclosureDao getVendorDisclosureDao() {
    if (_vendorDisclosureDao != null) {
      return _vendorDisclosureDao;
    } else {
      synchronized(this) {
        if(_vendorDisclosureDao == null) {
          _vendorDisclosureDao = new VendorDisclosureDaoImpl(this);
        }
        return _vendorDisclosureDao;
      }
    }
  }

  @Override
  public FeatureDao getFeatureDao() {
    if (_featureDao != null) {
      return _featureDao;
    } else {
      synchronized(this) {
        if(_featureDao == null) {
          _featureDao = new FeatureDaoImpl(this);
        }
        return _featureDao;
      }
    }
  }

  @Override
  public PurposeDao getPurposeDao() {
    if (_purposeDao != null) {
      return _purposeDao;
    } else {
      // All getters lock this same object, so a first call to one briefly blocks first calls to
      // the others, as well as any other code synchronized on this database.
      synchronized(this) {
        if(_purposeDao == null) {
          _purposeDao = new PurposeDaoImpl(this);
        }
        return _purposeDao;
      }
    }
  }
}
