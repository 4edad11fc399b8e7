/*
 * Delivers one loaded place, or else a no-response or unauthorized signal; it has no error
 * callback.
 */
package com.fenvora.api;

import com.fenvora.model.VoucherPlace;

public interface PlaceCallback {

    void onItemLoaded( VoucherPlace place);

    void onNoResponse();

    void onUnauthorized();
}
