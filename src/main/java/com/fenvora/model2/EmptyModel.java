package com.fenvora.model2;

import java.io.Serializable;

/**
 * Has no fields and no equals, so instances differ only by identity.
 */
public final class EmptyModel implements Serializable {
}
