/*
 * Keeps a table of recorded files in a Room database: entries are written with insert-or-replace,
 * removed by file path, and read back newest first by access time. Each insert or delete call runs
 * in its own transaction, so a batch lands whole or not at all. The two reads share one pattern:
 * run a fixed query, look up the column positions once, then copy each row into a new entity. Both
 * adapters are built once in the constructor and reused for every call.
 */
package com.dalvonex.docreadermain.app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FileInstanceDAO_Impl implements FileInstanceDAO {
  /**
   * Database handle shared by both adapters and both queries; every call runs on the caller's
   * thread.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FileInstanceDB> __insertionAdapterOfFileInstanceDB;

  private final EntityDeletionOrUpdateAdapter<FileInstanceDB> __deletionAdapterOfFileInstanceDB;

  public FileInstanceDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that conflicts with an existing key overwrite it instead of
    // failing.
    this.__insertionAdapterOfFileInstanceDB = new EntityInsertionAdapter<FileInstanceDB>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FileInstanceDB` (`file_name`,`file_path`,`file_size`,`time_accessed`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInstanceDB value) {
        // Positions 1 to 4 follow the column order in the INSERT text, and null strings are bound
        // as SQL NULL.
        if (value.fileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileName);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        // Size is stored as a floating value and the access time as a whole number, matching the
        // getDouble/getLong reads below.
        stmt.bindDouble(3, value.fileSize);
        stmt.bindLong(4, value.timeAccessed);
      }
    };
    this.__deletionAdapterOfFileInstanceDB = new EntityDeletionOrUpdateAdapter<FileInstanceDB>(__db) {
      @Override
      public String createQuery() {
        // Only file_path is matched, so every row with that path is removed; a null path binds
        // NULL, which equals nothing in SQL, so no row is deleted.
        return "DELETE FROM `FileInstanceDB` WHERE `file_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileInstanceDB value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
      }
    };
  }

  @Override
  public void insertAll(FileInstanceDB... fileInstances) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction; if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the whole batch back. An empty varargs array commits
      // nothing.
      __insertionAdapterOfFileInstanceDB.insert(fileInstances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FileInstanceDB fileInstance) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileInstanceDB.handle(fileInstance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FileInstanceDB> getAll() {
    // Returns at most 20 rows, with the largest time_accessed first; an empty table gives an empty
    // list.
    final String _sql = "SELECT * FROM fileinstancedb ORDER BY time_accessed desc LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up once before the loop; a missing column throws here.
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeAccessed = CursorUtil.getColumnIndexOrThrow(_cursor, "time_accessed");
      final List<FileInstanceDB> _result = new ArrayList<FileInstanceDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileInstanceDB _item;
        _item = new FileInstanceDB();
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileSize = _cursor.getDouble(_cursorIndexOfFileSize);
        _item.timeAccessed = _cursor.getLong(_cursorIndexOfTimeAccessed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the pooled statement
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileInstanceDB> getTop() {
    // Same mapping as getAll, capped at 3 rows, the three most recently accessed.
    final String _sql = "SELECT * FROM fileinstancedb ORDER BY time_accessed desc LIMIT 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeAccessed = CursorUtil.getColumnIndexOrThrow(_cursor, "time_accessed");
      final List<FileInstanceDB> _result = new ArrayList<FileInstanceDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileInstanceDB _item;
        _item = new FileInstanceDB();
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.fileSize = _cursor.getDouble(_cursorIndexOfFileSize);
        _item.timeAccessed = _cursor.getLong(_cursorIndexOfTimeAccessed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
