/*
 * Delivers one loaded voucher, or else only a no-response or unauthorized signal.
 */
package com.fenvora.api;

import com.fenvora.model.Voucher;

public interface VoucherCallback {

    void onItemLoaded( Voucher item);

    void onNoResponse();

    void onUnauthorized();
}
