/*
 * Swallows the outcome of LogoutCallback's token removal; it keeps no state, so one static
 * instance is shared.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;

final class RemoveTokenCallback<T> implements FutureCallback<String> {
    public static final RemoveTokenCallback instance = new RemoveTokenCallback();

    @Override
    public final void onCompleted(Exception e, String result) {
    }
}
