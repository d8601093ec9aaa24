/*
 * Builds the SQLite open helper that creates, validates and reports opens of the FileInstanceDB
 * table, sets up change tracking for that table, and lazily makes the single DAO. On open,
 * onValidateSchema compares the table found on disk with the expected columns, and a mismatch
 * fails the open with both shapes in the message. clearAllTables empties the table in a
 * transaction and then compacts the file.
 */
package com.dalvonex.docreadermain.app.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of FileDatabase, which Room.databaseBuilder loads by name. It creates and
 * checks the FileInstanceDB table and hands out one FileInstanceDAO_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDatabase_Impl extends FileDatabase {
  private volatile FileInstanceDAO _fileInstanceDAO;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 matches the @Database version; RoomOpenHelper compares the identity stored in the
    // file against the hash arguments when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The path is the primary key, so inserting an existing path conflicts and the DAO's
        // REPLACE strategy overwrites that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FileInstanceDB` (`file_name` TEXT, `file_path` TEXT NOT NULL, `file_size` REAL NOT NULL, `time_accessed` INTEGER NOT NULL, PRIMARY KEY(`file_path`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash is checked on every open, so a database written with another schema
        // is not read silently.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23ba517ac85d08920df2c08d32946a88')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the data table; registered callbacks then hear of the destructive migration
        // so they can react.
        db.execSQL("DROP TABLE IF EXISTS `FileInstanceDB`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored before the invalidation tracker is initialised and before user callbacks run, so
        // both can use the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration step; this schema declares no full-text tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Column types and nullness follow the entity fields: the String name may be NULL, the
        // key path may not, and the primitive size and time are never NULL.
        final HashMap<String, TableInfo.Column> _columnsFileInstanceDB = new HashMap<String, TableInfo.Column>(4);
        _columnsFileInstanceDB.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The 1 marks file_path as the first and only primary-key column.
        _columnsFileInstanceDB.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInstanceDB.put("file_size", new TableInfo.Column("file_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInstanceDB.put("time_accessed", new TableInfo.Column("time_accessed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileInstanceDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileInstanceDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileInstanceDB = new TableInfo("FileInstanceDB", _columnsFileInstanceDB, _foreignKeysFileInstanceDB, _indicesFileInstanceDB);
        // Reads the table's actual shape from the open database; equals compares columns, foreign
        // keys and indices.
        final TableInfo _existingFileInstanceDB = TableInfo.read(db, "FileInstanceDB");
        if (!_infoFileInstanceDB.equals(_existingFileInstanceDB)) {
          return new RoomOpenHelper.ValidationResult(false, "FileInstanceDB(com.dalvonex.docreadermain.app.data.FileInstanceDB).\n"
                  + " Expected:\n" + _infoFileInstanceDB + "\n"
                  + " Found:\n" + _existingFileInstanceDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "23ba517ac85d08920df2c08d32946a88", "23ba517ac85d08920df2c08d32946a88");
    // The database file name comes from the builder configuration, so the recents and downloads
    // instances open different files.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only FileInstanceDB is watched; with no views or shadow tables, writes to that table are
    // what notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FileInstanceDB");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the work below rewrites the whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FileInstanceDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends, so the checkpoint and VACUUM happen even when
      // the DELETE failed; VACUUM cannot run inside a transaction, hence the check below.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileInstanceDAO userDao() {
    // Double-checked locking: the volatile field lets the unsynchronized first read see a fully
    // built DAO, and the second check inside the lock keeps two threads from each creating one.
    if (_fileInstanceDAO != null) {
      return _fileInstanceDAO;
    } else {
      synchronized(this) {
        if(_fileInstanceDAO == null) {
          _fileInstanceDAO = new FileInstanceDAO_Impl(this);
        }
        return _fileInstanceDAO;
      }
    }
  }
}
