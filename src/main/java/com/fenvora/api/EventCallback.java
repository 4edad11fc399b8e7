/*
 * Delivers one loaded event, or else an error message or a no-response signal.
 */
package com.fenvora.api;

import com.fenvora.model.Event;

public interface EventCallback {


    void onItemLoaded( Event event);


    void onError( String message);


    void onNoResponse();
}
