/*
 * Reports the result of facebookLogin to apiResult. 200 is success and 450 unauthorized. Any other
 * status gives a fixed message and ignores the reply body, and a missing reply goes to
 * onNoResponse.
 */
package com.fenvora.api;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

final class FacebookAccessTokenCallback<T> implements FutureCallback<Response<JsonObject>> {
    final ApiCallback apiResult;

    FacebookAccessTokenCallback(ApiCallback apiResult) {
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
                    // The JSON body is never read here, so the server's own error text is not
                    // passed on.
                    apiResult.onError("Facebook Login Error");
                    break;
                case "450":
                    apiResult.onUnauthorized();
                    break;
            }
        }
    }
}
