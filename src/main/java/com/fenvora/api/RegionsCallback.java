/*
 * Receives the loaded regions, or else an error or unauthorized signal; it has no no-response
 * callback.
 */
package com.fenvora.api;

import com.fenvora.model.Region;

import java.util.ArrayList;

public interface RegionsCallback {

    void onRegionsLoaded( ArrayList<Region> regions);

    void onError( String message);

    void onUnauthorized();
}
