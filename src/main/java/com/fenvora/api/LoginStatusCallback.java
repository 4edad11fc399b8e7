/*
 * Decides from checkLoginStatus's reply whether a session exists. A null reply calls onNoResponse
 * and 450 calls onUnauthorized. Otherwise the logged_in value is read as text. On true, the
 * notification token is sent to the add endpoint and success is reported. On false, an error is
 * reported and the Facebook session is logged out.
 */
package com.fenvora.api;

import android.app.Activity;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

final class LoginStatusCallback<T> implements FutureCallback<Response<JsonObject>> {
    final ApiCallback apiResult;
    final Activity activity;

    LoginStatusCallback(ApiCallback apiResult, Activity activity) {
        this.apiResult = apiResult;
        this.activity = activity;
    }

    @Override
    public final void onCompleted(Exception e, Response<JsonObject> response) {
        if (response == null) {
            apiResult.onNoResponse();
        } else {
            // A 450 ends here. Every other status must carry logged_in in its body.
            if (String.valueOf(response.getHeaders().code()).equals("450")) {
                apiResult.onUnauthorized();
                return;
            }
            // A JSON boolean reads as "true" or "false" through getAsString, and a quoted string
            // with either word matches the same way; a missing key or a missing body throws here.
            String loggedIn = response.getResult().get("logged_in").getAsString();
            switch (loggedIn) {
                case "true": {
                    FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
                    String token = instance.getToken();
                    JsonObject json = new JsonObject();
                    json.addProperty("token", token);
                    Ion.with(activity.getApplicationContext())
                            .load("https://share.backend-host.example/api/notification/token/android/add/")
                            .setJsonObjectBody(json)
                            .asString()
                            .setCallback(AddTokenCallback.instance);
                    apiResult.onSuccess();
                    break;
                }
                case "false": {
                    // onError receives the marker FALSE, and the Facebook logout runs only after
                    // that call returns.
                    apiResult.onError("FALSE");
                    LoginManager.getInstance().logOut();
                    break;
                }
                default:
                    // Any other value is only logged; apiResult receives no call in this case.
                    Log.e("tag", "Something wrong");
                    break;
            }
        }
    }
}
