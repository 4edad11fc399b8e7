/*
 * Discards the error and reply of DeleteUserCallback's token removal; having no state, one static
 * instance is reused.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;

final class EmptyCallback<T> implements FutureCallback<String> {
    public static final EmptyCallback instance = new EmptyCallback();

    @Override
    public final void onCompleted(Exception e, String result) {
    }
}
