package com.fenvora.api;

import com.fenvora.models.ListItem;

import java.util.ArrayList;

/**
 * Same four-outcome shape as ApiCallback, with the loaded list as payload.
 */
public interface ListCallback {
    void onError( String message);

    void onListLoaded( ArrayList<ListItem> items);

    void onNoResponse();

    void onUnauthorized();
}
