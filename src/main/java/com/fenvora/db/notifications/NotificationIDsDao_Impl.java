/*
 * Implements NotificationIDsDao with fixed SQL against the NotificationIDs table, whose columns
 * are id and eventId. The constructor prepares one insertion adapter and two shared delete
 * statements. insertEvent, deleteAll and deleteEvent each use these inside their own transaction,
 * which is rolled back if the call throws before being marked successful. The lookups bind the
 * event id into a pooled query, read the cursor by column name and rebuild NotificationIDs
 * objects, returning null or an empty list when nothing matches.
 */
package com.fenvora.db.notifications;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NotificationIDsDao_Impl implements NotificationIDsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationIDs> __insertionAdapterOfNotificationIDs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEvent;

  public NotificationIDsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationIDs = new EntityInsertionAdapter<NotificationIDs>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement and throw, leaving the existing row
        // untouched, unlike the replace behaviour used for chat counters.
        return "INSERT OR ABORT INTO `NotificationIDs`(`id`,`eventId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationIDs value) {
        // Both fields are nullable boxed values, so each is checked and bound as SQL NULL rather
        // than unboxed.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotificationIDs";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row for the event, so several rows sharing one eventId are all deleted in
        // one call.
        final String _query = "DELETE FROM NotificationIDs WHERE eventId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEvent(final NotificationIDs item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationIDs.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The release sits in the finally after endTransaction so the shared statement goes back for
      // reuse even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteEvent(final String eventId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEvent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null eventId compares as NULL in SQL and deletes nothing.
      if (eventId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, eventId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEvent.release(_stmt);
    }
  }

  @Override
  public NotificationIDs getNotificationID(final String eventId) {
    final String _sql = "SELECT * FROM NotificationIDs WHERE eventId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final NotificationIDs _result;
      // If several rows share this eventId, only the first one the cursor returns is used; the
      // query has no ORDER BY, so which row that is is not fixed.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        // Checked with isNull because getInt would turn a NULL id into 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpEventId;
        _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        _result = new NotificationIDs(_tmpId,_tmpEventId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationIDs> getAllNotificationIDs() {
    final String _sql = "SELECT * FROM NotificationIDs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      // The list is sized from the row count up front; an empty table gives an empty list, never
      // null.
      final List<NotificationIDs> _result = new ArrayList<NotificationIDs>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, the first
      // included.
      while(_cursor.moveToNext()) {
        final NotificationIDs _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpEventId;
        _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        _item = new NotificationIDs(_tmpId,_tmpEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs on every path, including when getColumnIndexOrThrow throws for a missing
      // column.
      _cursor.close();
      _statement.release();
    }
  }
}
