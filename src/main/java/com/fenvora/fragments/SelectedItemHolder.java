/*
 * Static slot holding one selected Event for any caller to read; it is null until set and kept
 * until replaced.
 */
package com.fenvora.fragments;

import com.fenvora.model.Event;

public final class SelectedItemHolder {
    private static Event selectedItem;

    public static final Event getSelectedItem() {
        return selectedItem;
    }

    public static final void setSelectedItem(Event event) {
        selectedItem = event;
    }
}
