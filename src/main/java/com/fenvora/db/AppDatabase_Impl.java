package com.fenvora.db;

import b.q.f_2;
import b.q.h;

import com.fenvora.db.chat.ChatCounterDao;
import com.fenvora.db.chat.ChatCounterDao_Impl;
import com.fenvora.db.notifications.NotificationIDsDao;
import com.fenvora.db.notifications.NotificationIDsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database implementation with two tables, NotificationIDs and ChatCounter.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * DAOs are created lazily under a lock. volatile makes an instance created by one thread
     * visible to the others.
     */
    private volatile NotificationIDsDao _notificationIDsDao;
    private volatile ChatCounterDao _chatCounterDao;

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

    /**
     * Must not run on the main thread. Both DELETEs run in one transaction, so either both tables
     * are emptied or neither is.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        b.r.a.b_2 database = super.getOpenHelper().a();

        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `NotificationIDs`");
            database.execSQL("DELETE FROM `ChatCounter`");
            super.setTransactionSuccessful();
        } finally {
            // This runs even when a DELETE fails. VACUUM cannot run inside a transaction, so it is
            // skipped while an outer transaction is still open.
            super.endTransaction();
            database.a("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }

        }

    }

    /**
     * These names must match the entity tables, or observers are not notified when those tables
     * change.
     */
    protected b.q.d_2 createInvalidationTracker() {
        return new b.q.d_2(this, new String[]{"NotificationIDs", "ChatCounter"});
    }

    protected b.r.a.c_2 createOpenHelper(b.q.a_2 configuration) {
        h openHelper = new h(configuration, new h.a_2(1) {
            public void createAllTables(b.r.a.b_2 _db) {
                // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. ChatCounter has
                // one row per eventId, and messageCounter may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationIDs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `eventId` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatCounter` (`eventId` TEXT NOT NULL, `messageCounter` INTEGER, PRIMARY KEY(`eventId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is the same value passed to the open helper below. Changing the schema
                // without updating both makes the stored and expected identities differ.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"88b4bc939840e8273cf4ffde93b3fec4\")");
            }

            // Only the entity tables are dropped. room_master_table stays.
            public void dropAllTables(b.r.a.b_2 _db) {
                _db.execSQL("DROP TABLE IF EXISTS `NotificationIDs`");
                _db.execSQL("DROP TABLE IF EXISTS `ChatCounter`");
            }

            protected void onCreate(b.r.a.b_2 _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int i = 0;
                    int size = AppDatabase_Impl.this.mCallbacks.size();

                    while (i < size) {
                        ((f_2.b_2) AppDatabase_Impl.this.mCallbacks.get(i)).a(_db);
                        ++i;
                    }
                }

            }

            // mDatabase is set before the invalidation tracker and the callbacks run, so they see
            // the open database.
            public void onOpen(b.r.a.b_2 _db) {
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int i = 0;
                    int size = AppDatabase_Impl.this.mCallbacks.size();

                    while (i < size) {
                        ((f_2.b_2) AppDatabase_Impl.this.mCallbacks.get(i)).b(_db);
                        ++i;
                    }
                }

            }

            // The live schema must match the columns, types, nullability and keys in
            // createAllTables. Any difference throws IllegalStateException that names the table.
            protected void validateMigration(b.r.a.b_2 _db) {
                HashMap columns = new HashMap(2);
                columns.put("id", new b.q.l.a_2.a_3("id", "INTEGER", false, 1));
                columns.put("eventId", new b.q.l.a_2.a_3("eventId", "TEXT", true, 0));
                b.q.l.a_2 expected = new b.q.l.a_2("NotificationIDs", columns, new HashSet(0), new HashSet(0));
                b.q.l.a_2 existing = b.q.l.a_2.a(_db, "NotificationIDs");
                // ChatCounter is checked only after NotificationIDs matches.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle NotificationIDs(com.fenvora.db.notifications.NotificationIDs).\n Expected:\n" + expected + "\n Found:\n" + existing);
                } else {
                    columns = new HashMap(2);
                    columns.put("eventId", new b.q.l.a_2.a_3("eventId", "TEXT", true, 1));
                    columns.put("messageCounter", new b.q.l.a_2.a_3("messageCounter", "INTEGER", false, 0));
                    expected = new b.q.l.a_2("ChatCounter", columns, new HashSet(0), new HashSet(0));
                    existing = b.q.l.a_2.a(_db, "ChatCounter");
                    if (!expected.equals(existing)) {
                        throw new IllegalStateException("Migration didn't properly handle ChatCounter(com.fenvora.db.chat.ChatCounter).\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
            }

        }, "88b4bc939840e8273cf4ffde93b3fec4", "f97e314271c65efd993032dc86275764");
        b.r.a.c_2.b_2.a_2 builder = b.r.a.c_2.b_2.a(configuration.b);
        builder.a(configuration.c);
        builder.a(openHelper);
        return configuration.a.a(builder.a());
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
