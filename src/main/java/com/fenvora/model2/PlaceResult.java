package com.fenvora.model2;

import java.io.Serializable;

/**
 * Has no equals, so comparison falls back to identity.
 */
public final class PlaceResult implements Serializable {

    private EmptyModel place;

    public final EmptyModel getPlace() {
        return place;
    }
}
