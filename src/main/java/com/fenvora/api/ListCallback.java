package com.fenvora.api;

import com.fenvora.model.Banner;

import java.util.ArrayList;

/**
 * Same four-outcome shape as ApiCallback, with the loaded list as payload.
 */
public interface ListCallback {
    void onError( String message);

    void onListLoaded( ArrayList<Banner> items);

    void onNoResponse();

    void onUnauthorized();
}
