package com.fenvora.api;

import com.fenvora.model.LocationCategory;

import java.util.ArrayList;

/**
 * Same four-outcome shape as ApiCallback, with the loaded list as payload.
 */
public interface UsersCallback {
    void onError( String message);

    void onUsersLoaded( ArrayList<LocationCategory> arrayList);

    void onNoResponse();

    void onUnauthorized();
}
