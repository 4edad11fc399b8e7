/*
 * Receives the string reply of createOtlWithEvent and reports it through a MessageCallback. A 200
 * delivers the body to onMessage without quotes. 450 calls onUnauthorized, a null reply calls
 * onNoResponse, and 400 or any other status hands the raw body to onError.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

final class CreateOtlWithEventCallback<T> implements FutureCallback<Response<String>> {
    final MessageCallback apiResultPayment;

    CreateOtlWithEventCallback(MessageCallback apiResultPayment) {
        this.apiResultPayment = apiResultPayment;
    }

    @Override
    public final void onCompleted(Exception e, Response<String> result) {
        if (result == null) {
            apiResultPayment.onNoResponse();
        } else {
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    String str = result.getResult();
                    // All quote characters are stripped, so a JSON string reply becomes its bare
                    // text.
                    apiResultPayment.onMessage(str.replace("\"", ""));
                    break;
                case "400":
                default:
                    String body = result.getResult();
                    apiResultPayment.onError(body);
                    break;
                case "450":
                    apiResultPayment.onUnauthorized();
                    break;
            }
        }
    }
}
