package com.fenvora.model2;

import java.io.Serializable;

/**
 * Has no fields and no equals, so comparison falls back to identity.
 */
public final class PlaceResult implements Serializable {

    public final EmptyModel getPlace() {
        throw null;
    }
}
