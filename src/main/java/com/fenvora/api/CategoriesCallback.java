/*
 * Receives the loaded location categories as a list, or else one of three failure signals: an
 * error message, no response, or unauthorized.
 */
package com.fenvora.api;

import com.fenvora.model.LocationCategory;

import java.util.ArrayList;

public interface CategoriesCallback {
    void onError( String message);

    void onCategoriesLoaded( ArrayList<LocationCategory> categories);

    void onNoResponse();

    void onUnauthorized();
}
