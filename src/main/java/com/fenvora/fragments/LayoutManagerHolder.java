/*
 * Process-wide static slots for three list layout managers and a current user profile, which any
 * code can set and read. Each getter returns null until its setter has run. Each slot keeps the
 * last value set until it is replaced or set to null.
 */
package com.fenvora.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvora.model.User;

public final class LayoutManagerHolder {
    /**
     * A manager stored here stays reachable, along with everything it references, for as long as
     * this class stays loaded.
     */
    private static LinearLayoutManager linearLayoutManagerMyEvents;
    /**
     * Independent of the profile field in ProfileHolder; setting one does not change the other.
     */
    private static User currentProfile;
    private static LinearLayoutManager linearLayoutManagerAllEvents;
    private static LinearLayoutManager linearLayoutManagerCategories;

    public static final LinearLayoutManager getLinearLayoutManagerMyEvents() {
        return linearLayoutManagerMyEvents;
    }

    public static final void setLinearLayoutManagerMyEvents(LinearLayoutManager linearLayoutManagerMyEvents) {
        LayoutManagerHolder.linearLayoutManagerMyEvents = linearLayoutManagerMyEvents;
    }

    public static final User getCurrentProfile() {
        return currentProfile;
    }

    public static final void setCurrentProfile(User user) {
        LayoutManagerHolder.currentProfile = user;
    }

    public static final LinearLayoutManager getLinearLayoutManagerAllEvents() {
        return linearLayoutManagerAllEvents;
    }

    public static final void setLinearLayoutManagerAllEvents(LinearLayoutManager linearLayoutManagerAllEvents) {
        LayoutManagerHolder.linearLayoutManagerAllEvents = linearLayoutManagerAllEvents;
    }

    public static final LinearLayoutManager getLinearLayoutManagerCategories() {
        return linearLayoutManagerCategories;
    }

    public static final void setLinearLayoutManagerCategories(LinearLayoutManager linearLayoutManagerCategories) {
        LayoutManagerHolder.linearLayoutManagerCategories = linearLayoutManagerCategories;
    }
}
