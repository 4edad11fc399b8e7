/*
 * Turns a string reply into one apiResult call: onNoResponse when no reply exists, onSuccess on
 * 200, onUnauthorized on 450. For 400 or any other code it calls onError with the raw body.
 * cancelPremium uses it.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

final class StringResponseCallback<T> implements FutureCallback<Response<String>> {
    final ApiCallback apiResult;

    StringResponseCallback(ApiCallback apiResult) {
        this.apiResult = apiResult;
    }

    @Override
    public final void onCompleted(Exception e, Response<String> result) {
        if (result == null) {
            apiResult.onNoResponse();
        } else {
            // Codes are compared as text; for example, 201 becomes "201" and counts as an error.
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    apiResult.onSuccess();
                    break;
                case "400":
                default:
                    String body = result.getResult();
                    apiResult.onError(body);
                    break;
                case "450":
                    apiResult.onUnauthorized();
                    break;
            }
        }
    }
}
