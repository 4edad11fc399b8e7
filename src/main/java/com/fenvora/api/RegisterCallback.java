/*
 * Reports the result of register to apiResult.
 */
package com.fenvora.api;

import com.fenvora.util.JsonErrors;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

final class RegisterCallback<T> implements FutureCallback<Response<JsonObject>> {
    final ApiCallback apiResult;
    /**
     * Hold the credentials from register for the lifetime of this callback.
     */
    final String email;
    final String password;

    RegisterCallback(ApiCallback apiResult, String email, String password) {
        this.apiResult = apiResult;
        this.email = email;
        this.password = password;
    }

    /**
     * A null response goes to onNoResponse. 200 is success and 450 unauthorized. Any other code
     * has its JSON error object formatted by JsonErrors; a body that is no JSON object gives
     * "Error".
     */
    @Override
    public final void onCompleted(Exception e, Response<JsonObject> result) {
        if (result == null) {
            apiResult.onNoResponse();
        } else {
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    JsonObject json = new JsonObject();
                    json.addProperty("email", email);
                    json.addProperty("password", password);
                    apiResult.onSuccess();
                    break;
                case "400":
                default:
                    // JsonErrors combines the server's error object into one message, so 400 and
                    // unlisted statuses share this path.
                    JsonErrors.Companion errorFormatter = JsonErrors.Companion;
                    JsonObject errorResult = result.getResult();
                    String message = errorResult != null ? errorFormatter.formatErrors(errorResult) : "Error";
                    apiResult.onError(message);
                    break;
                case "450":
                    apiResult.onUnauthorized();
                    break;
            }
        }
    }
}
