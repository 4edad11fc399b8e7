package com.fenvora.api;

import com.fenvora.model.VoucherPlace;

import java.util.ArrayList;

/**
 * Same four-outcome shape as ApiCallback, with the loaded list as payload.
 */
public interface NotificationsCallback {

    void onNotificationsLoaded( ArrayList<VoucherPlace> notifications);

    void onError( String message);

    void onNoResponse();

    void onUnauthorized();
}
