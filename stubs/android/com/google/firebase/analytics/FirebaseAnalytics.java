// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry serves here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;

/** Records logged events in memory, in order; nothing is sent anywhere. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() { }

    /** One instance per process; the stand-in needs no context, so context may be null. */
    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    /** Records the event with a copy of its parameters. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Event name must not be empty");
        synchronized (loggedEvents) {
            loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Stand-in only, for tests: the events logged so far (name, copy of the parameters), oldest first. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) { return new ArrayList<>(loggedEvents); }
    }

    /** Stand-in only, for tests: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        synchronized (loggedEvents) { loggedEvents.clear(); }
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        protected Event() { }
    }
}
