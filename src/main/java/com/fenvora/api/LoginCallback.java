/*
 * Maps the string reply to login onto apiResult. Statuses 200 and 450 call onSuccess and
 * onUnauthorized. Every other status reports a cleaned error text, and no reply at all calls
 * onNoResponse.
 */
package com.fenvora.api;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import kotlin.text.StringsKt;

final class LoginCallback<T> implements FutureCallback<Response<String>> {
    final ApiCallback apiResult;

    LoginCallback(ApiCallback apiResult) {
        this.apiResult = apiResult;
    }

    @Override
    public final void onCompleted(Exception e, Response<String> result) {
        if (result == null) {
            apiResult.onNoResponse();
        } else {
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    apiResult.onSuccess();
                    break;
                case "400":
                default:
                    String body = result.getResult();
                    // All quotes are removed and the ends trimmed; for example, a body made of
                    // "Wrong password" in quotes followed by a newline becomes Wrong password.
                    String message = StringsKt.trim((CharSequence) body.replace("\"", "")).toString();
                    apiResult.onError(message);
                    break;
                case "450":
                    apiResult.onUnauthorized();
                    break;
            }
        }
    }
}
