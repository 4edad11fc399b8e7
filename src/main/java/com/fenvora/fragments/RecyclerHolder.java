/*
 * Static slots for an events RecyclerView and a layout manager. Both are null until their setters
 * run, and each keeps the last value set.
 */
package com.fenvora.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.model.User;

public final class RecyclerHolder {
    /**
     * Separate from LayoutManagerHolder's managers.
     */
    private static LinearLayoutManager linearLayoutManager;
    /**
     * The view stays referenced after its screen is gone unless the setter is called again, for
     * example with null.
     */
    private static RecyclerView eventsRecyclerView;

    public static final RecyclerView getEventsRecyclerView() {
        return eventsRecyclerView;
    }

    /**
     * The user argument is ignored, so calling this changes none of the held values.
     */
    public static final void onProfileUpdated(User user) {
        // Intentionally empty.
    }

    public static final LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public static final void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        RecyclerHolder.linearLayoutManager = linearLayoutManager;
    }

    public static final void setEventsRecyclerView(RecyclerView recyclerView) {
        RecyclerHolder.eventsRecyclerView = recyclerView;
    }
}
