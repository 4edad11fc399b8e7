/*
 * Ignores the error and reply of the notification-token add request; it holds no state, so one
 * shared instance is enough.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;

final class AddTokenCallback<T> implements FutureCallback<String> {
    public static final AddTokenCallback instance = new AddTokenCallback();

    @Override
    public final void onCompleted(Exception e, String result) {
    }
}
