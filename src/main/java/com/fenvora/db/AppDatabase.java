package com.fenvora.db;

import android.content.Context;

import b.q.f_2;

import com.fenvora.db.chat.ChatCounterDao;
import com.fenvora.db.notifications.NotificationIDsDao;

import f.b0.d.e_2;
import f.b0.d.h;
import f.b0.d.q;
import f.v;

/**
 * Local database holding notification IDs and chat message counters.
 */
public abstract class AppDatabase extends f_2 {

    /**
     * Single shared instance. destroyDataBase only drops this reference and does not close the
     * database.
     */
    private static AppDatabase INSTANCE;

    public abstract NotificationIDsDao notificationIDsDao();

    public abstract ChatCounterDao chatCounterDao();

    public static final Companion Companion = new Companion((e_2) null);


    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }

        /**
         * After this call, the next getAppDataBase builds a new instance.
         */
        public final void destroyDataBase() {
            this.setINSTANCE((AppDatabase) null);
        }

        public final AppDatabase getAppDataBase(Context context) {
            h.c(context, "context");
            if (getINSTANCE() == null) {
                Object lock = q.a(AppDatabase.class);
                synchronized (lock) {
                    // The application context is used so the database does not keep a reference to
                    // an Activity. The file is named "myDB".
                    AppDatabase.Companion.setINSTANCE((AppDatabase) b.q.e_2.a(context.getApplicationContext(), AppDatabase.class, "myDB").a());
                    v unit = v.a;
                }
            }

            return getINSTANCE();
        }

        public final AppDatabase getINSTANCE() {
            return INSTANCE;
        }

        public final void setINSTANCE(AppDatabase database) {
            INSTANCE = database;
        }
    }
}
