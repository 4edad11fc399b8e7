package com.fenvora.model2;

import java.io.Serializable;

/**
 * Has no equals, so instances differ only by identity.
 */
public final class EmptyModel implements Serializable {

    private String id;

    public final String getId() {
        return id;
    }
}
