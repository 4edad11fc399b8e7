/*
 * Receives the loaded places as a list, or else an error message, a no-response signal or an
 * unauthorized signal.
 */
package com.fenvora.api;

import com.fenvora.model.VoucherPlace;

import java.util.ArrayList;

public interface PlacesCallback {

    void onPlacesLoaded( ArrayList<VoucherPlace> places);

    void onError( String message);

    void onNoResponse();

    void onUnauthorized();
}
