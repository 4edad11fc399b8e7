package com.fenvora.api;

import com.fenvora.model.Event;

/**
 * Unlike ApiCallback, has no onUnauthorized outcome.
 */
public interface ItemCallback {


    void onItemLoaded( Event statistics);


    void onError( String message);


    void onNoResponse();
}
