/*
 * Receives a loaded banner list, or else an error message, a missing response or an unauthorized
 * signal.
 */
package com.fenvora.api;

import com.fenvora.model.Banner;

import java.util.ArrayList;

public interface BannersCallback {
    void onError( String message);

    void onBannersLoaded( ArrayList<Banner> banners);

    void onNoResponse();

    void onUnauthorized();
}
