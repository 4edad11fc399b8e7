package com.fenvora.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.fenvora.db.chat.ChatCounterDao;
import com.fenvora.db.notifications.NotificationIDsDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Local database holding notification IDs and chat message counters.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Single shared instance. destroyDataBase only drops this reference and does not close the
     * database.
     */
    private static volatile AppDatabase INSTANCE;

    public abstract NotificationIDsDao notificationIDsDao();

    public abstract ChatCounterDao chatCounterDao();

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * After this call, the next getAppDataBase builds a new instance.
         */
        public final void destroyDataBase() {
            this.setINSTANCE(null);
        }

        public static AppDatabase getAppDataBase(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (getINSTANCE() == null) {
                // The same lock object for every caller, unlike a KClass made anew on each call.
                Object lock = AppDatabase.class;
                synchronized (lock) {
                    // The application context is used so the database does not keep a reference to
                    // an Activity. The file is named "myDB". Checked again under the lock, so a
                    // thread that waited here keeps the instance the first one built.
                    if (getINSTANCE() == null) {
                        AppDatabase.Companion.setINSTANCE(androidx.room.Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "myDB").build());
                    }
                }
            }

            return getINSTANCE();
        }

        public static AppDatabase getINSTANCE() {
            return INSTANCE;
        }

        public final void setINSTANCE(AppDatabase database) {
            INSTANCE = database;
        }
    }
}
