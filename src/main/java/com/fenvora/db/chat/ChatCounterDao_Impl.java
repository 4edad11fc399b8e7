/*
 * Implements ChatCounterDao against a Room database by running fixed SQL on the ChatCounter table,
 * whose columns are eventId and messageCounter. The constructor builds four reusable statement
 * holders once. Insert and update go through entity adapters that bind a ChatCounter's two fields,
 * while the two deletes reuse shared prepared statements. Every write runs inside its own
 * transaction that is ended in a finally block, so a write that throws before being marked
 * successful is rolled back. The single lookup runs a pooled query outside any transaction and
 * maps at most one row back into a ChatCounter.
 */
package com.fenvora.db.chat;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ChatCounterDao_Impl implements ChatCounterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatCounter> __insertionAdapterOfChatCounter;

  private final EntityDeletionOrUpdateAdapter<ChatCounter> __updateAdapterOfChatCounter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChatCounter;

  public ChatCounterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatCounter = new EntityInsertionAdapter<ChatCounter>(__db) {
      @Override
      public String createQuery() {
        // On a clash with a unique or primary key, SQLite deletes the existing row and inserts
        // this one, so an insert for a clashing row overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `ChatCounter`(`eventId`,`messageCounter`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatCounter value) {
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventId());
        }
        if (value.getMessageCounter() == null) {
          stmt.bindNull(2);
        } else {
          // The Integer is unboxed to a long here; a null counter was bound as SQL NULL above, so
          // null survives the round trip.
          stmt.bindLong(2, value.getMessageCounter());
        }
      }
    };
    this.__updateAdapterOfChatCounter = new EntityDeletionOrUpdateAdapter<ChatCounter>(__db) {
      @Override
      public String createQuery() {
        // The eventId is bound twice, as the new value and as the WHERE key, so the matched row
        // keeps its eventId and only messageCounter changes. A null eventId matches nothing, since
        // NULL = NULL is not true in SQL.
        return "UPDATE OR ABORT `ChatCounter` SET `eventId` = ?,`messageCounter` = ? WHERE `eventId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatCounter value) {
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventId());
        }
        if (value.getMessageCounter() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getMessageCounter());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatCounter";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChatCounter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatCounter WHERE eventId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertChatCounter(final ChatCounter item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatCounter.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChatCounter(final ChatCounter item) {
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, which is discarded here, so updating an eventId
      // that has no row does nothing and raises no error.
      __updateAdapterOfChatCounter.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in the finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteChatCounter(final String eventId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatCounter.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The argument is bound again on each call because the same shared statement object is
      // reused across calls.
      if (eventId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, eventId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChatCounter.release(_stmt);
    }
  }

  @Override
  public ChatCounter getChatCounter(final String eventId) {
    // In SQLite, == is the same equality operator as =.
    final String _sql = "SELECT * FROM ChatCounter WHERE eventId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final int _cursorIndexOfMessageCounter = _cursor.getColumnIndexOrThrow("messageCounter");
      final ChatCounter _result;
      // Only the first matching row is read; when nothing matches, the method returns null rather
      // than an empty ChatCounter.
      if(_cursor.moveToFirst()) {
        final String _tmpEventId;
        _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        final Integer _tmpMessageCounter;
        // getInt returns 0 for a NULL column, so this isNull check is what keeps an absent counter
        // as null instead of 0.
        if (_cursor.isNull(_cursorIndexOfMessageCounter)) {
          _tmpMessageCounter = null;
        } else {
          _tmpMessageCounter = _cursor.getInt(_cursorIndexOfMessageCounter);
        }
        _result = new ChatCounter(_tmpEventId,_tmpMessageCounter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
