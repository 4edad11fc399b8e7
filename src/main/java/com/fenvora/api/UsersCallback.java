package com.fenvora.api;

import com.fenvora.models.UserListItem;

import java.util.ArrayList;

/**
 * Same four-outcome shape as ApiCallback, with the loaded list as payload.
 */
public interface UsersCallback {
    void onError( String message);

    void onUsersLoaded( ArrayList<UserListItem> arrayList);

    void onNoResponse();

    void onUnauthorized();
}
