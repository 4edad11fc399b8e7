/*
 * Room's concrete AppDatabase, defining schema version 1 with the NotificationIDs and ChatCounter
 * tables. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates those tables, and the configured factory builds the SQLite helper from it. Each DAO
 * getter builds its implementation once and reuses it, and clearAllTables empties both tables in
 * one transaction.
 */
package com.fenvora.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.fenvora.db.chat.ChatCounterDao;
import com.fenvora.db.chat.ChatCounterDao_Impl;
import com.fenvora.db.notifications.NotificationIDsDao;
import com.fenvora.db.notifications.NotificationIDsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Each DAO is created at most once; volatile lets the unlocked first check see an instance
     * published by another thread.
     */
    private volatile NotificationIDsDao _notificationIDsDao;
    private volatile ChatCounterDao _chatCounterDao;

    /**
     * Double-checked: the fast path skips locking once the DAO exists, and the second check under
     * the lock stops two threads from each building one.
     */
    public ChatCounterDao chatCounterDao() {
        if (_chatCounterDao != null) {
            return _chatCounterDao;
        } else {
            synchronized (this) {
                if (_chatCounterDao == null) {
                    _chatCounterDao = new ChatCounterDao_Impl(this);
                }

                return _chatCounterDao;
            }
        }
    }

    public void clearAllTables() {
        // Refuses to run on the main thread unless the database was built to allow main-thread
        // queries.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();

        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            database.execSQL("DELETE FROM `NotificationIDs`");
            database.execSQL("DELETE FROM `ChatCounter`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, after the transaction ends, so the checkpoint and VACUUM happen
            // even when a delete fails; VACUUM is skipped while an enclosing transaction is still
            // open, since SQLite cannot vacuum inside one.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }

        }

    }

    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        return new androidx.room.InvalidationTracker(this, new String[]{"NotificationIDs", "ChatCounter"});
    }

    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // The 1 is the schema version; the first string after the delegate is the same identity
        // hash that createAllTables writes into room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationIDs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `eventId` TEXT NOT NULL)");
                // ChatCounter is keyed by eventId, so each event has at most one counter row, and
                // messageCounter may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatCounter` (`eventId` TEXT NOT NULL, `messageCounter` INTEGER, PRIMARY KEY(`eventId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"88b4bc939840e8273cf4ffde93b3fec4\")");
            }

            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `NotificationIDs`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatCounter`");
            }

            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Runs the callbacks registered on the builder, in registration order, when the
                // database file is first created.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int i = 0;
                    int size = AppDatabase_Impl.this.mCallbacks.size();

                    while (i < size) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                        ++i;
                    }
                }

            }

            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The handle and invalidation tracker are set before user callbacks run, so a
                // callback that queries finds a ready database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int i = 0;
                    int size = AppDatabase_Impl.this.mCallbacks.size();

                    while (i < size) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                        ++i;
                    }
                }

            }

            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Each Column is name, type, NOT NULL flag and primary-key position:
                // NotificationIDs.id is nullable with position 1 because INTEGER PRIMARY KEY
                // AUTOINCREMENT carries no NOT NULL, and eventId is NOT NULL with position 0,
                // matching createAllTables.
                HashMap columns = new HashMap(2);
                columns.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", false, 1));
                columns.put("eventId", new androidx.room.util.TableInfo.Column("eventId", "TEXT", true, 0));
                androidx.room.util.TableInfo expected = new androidx.room.util.TableInfo("NotificationIDs", columns, new HashSet(0), new HashSet(0));
                androidx.room.util.TableInfo existing = androidx.room.util.TableInfo.read(_db, "NotificationIDs");
                // A table whose columns differ from the expected shape stops the open with
                // IllegalStateException showing both; ChatCounter is checked only after
                // NotificationIDs passes.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle NotificationIDs(com.fenvora.db.notifications.NotificationIDs).\n Expected:\n" + expected + "\n Found:\n" + existing);
                } else {
                    columns = new HashMap(2);
                    columns.put("eventId", new androidx.room.util.TableInfo.Column("eventId", "TEXT", true, 1));
                    columns.put("messageCounter", new androidx.room.util.TableInfo.Column("messageCounter", "INTEGER", false, 0));
                    expected = new androidx.room.util.TableInfo("ChatCounter", columns, new HashSet(0), new HashSet(0));
                    existing = androidx.room.util.TableInfo.read(_db, "ChatCounter");
                    if (!expected.equals(existing)) {
                        throw new IllegalStateException("Migration didn't properly handle ChatCounter(com.fenvora.db.chat.ChatCounter).\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
            }

        }, "88b4bc939840e8273cf4ffde93b3fec4", "f97e314271c65efd993032dc86275764");
        // The helper configuration takes the database's context and name, with the RoomOpenHelper
        // as the callback that drives create, open and migration.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    public NotificationIDsDao notificationIDsDao() {
        if (_notificationIDsDao != null) {
            return _notificationIDsDao;
        } else {
            synchronized (this) {
                if (_notificationIDsDao == null) {
                    _notificationIDsDao = new NotificationIDsDao_Impl(this);
                }

                return _notificationIDsDao;
            }
        }
    }
}
