/*
 * Maps the reply to googleLogin onto apiResult. A missing reply calls onNoResponse, 200 calls
 * onSuccess and 450 calls onUnauthorized. Any other status formats the JSON error object with
 * JsonErrors.
 */
package com.fenvora.api;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

final class GoogleLoginCallback<T> implements FutureCallback<Response<JsonObject>> {
    final ApiCallback apiResult;

    GoogleLoginCallback(ApiCallback apiResult) {
        this.apiResult = apiResult;
    }

    @Override
    public final void onCompleted(Exception e, Response<JsonObject> result) {
        if (result == null) {
            apiResult.onNoResponse();
        } else {
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    apiResult.onSuccess();
                    break;
                case "400":
                default:
                    JsonObject errorResult = result.getResult();
                    // The result is null when the body could not be read as a JSON object, and in
                    // that case the plain text Error is sent instead.
                    apiResult.onError(errorResult != null ? com.fenvora.util.JsonErrors.Companion.formatErrors(errorResult) : "Error");
                    break;
                case "450":
                    apiResult.onUnauthorized();
                    break;
            }
        }
    }
}
