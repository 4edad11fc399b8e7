/*
 * Handles logout's reply. When the status is 200, it posts the device's notification token to the
 * removal endpoint and reports success without waiting for that request. 450 calls onUnauthorized,
 * no reply calls onNoResponse, and 400 or any other status forwards the body to onError.
 */
package com.fenvora.api;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

final class LogoutCallback<T> implements FutureCallback<Response<String>> {
    final ApiCallback apiResult;
    final Activity activity;

    LogoutCallback(ApiCallback apiResult, Activity activity) {
        this.apiResult = apiResult;
        this.activity = activity;
    }

    @Override
    public final void onCompleted(Exception e, Response<String> result) {
        if (result == null) {
            apiResult.onNoResponse();
        } else {
            switch (String.valueOf(result.getHeaders().code())) {
                case "200":
                    // Sent only after the server accepted the logout, so a failed logout leaves
                    // this device's token registered.
                    FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
                    String token = instance.getToken();
                    JsonObject json = new JsonObject();
                    json.addProperty("token", token);
                    Ion.with(activity.getApplicationContext())
                            .load("https://share.backend-host.example/api/notification/token/android/remove/")
                            .setJsonObjectBody(json)
                            .asString()
                            .setCallback(RemoveTokenCallback.instance);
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
