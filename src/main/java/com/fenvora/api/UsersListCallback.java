/*
 * Turns getUsersNearby's JSON array reply into Users, using parseUser for each element, and hands
 * the new list to success. A missing reply, or any status other than 200, calls error instead.
 */
package com.fenvora.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class UsersListCallback<T> implements FutureCallback<Response<JsonArray>> {
    final Context context;
    final Function1 success;
    final Function0 error;

    UsersListCallback(Context context, Function1 success, Function0 error) {
        this.context = context;
        this.success = success;
        this.error = error;
    }

    @Override
    public final void onCompleted(Exception e, Response<JsonArray> result) {
        if (result == null) {
            error.invoke();
            return;
        }
        switch (String.valueOf(result.getHeaders().code())) {
            case "200":
                ArrayList list = new ArrayList();
                // Every element must be a JSON object with parseUser's required keys. Because
                // parseUser may run a Geocoder lookup per element, a large list means many lookups
                // inside this callback.
                for (JsonElement user : result.getResult()) {
                    JsonObject userObject = user.getAsJsonObject();
                    list.add(UserApi.Companion.parseUser(context, userObject));
                }
                success.invoke(list);
                break;
            case "400":
            default:
                error.invoke();
                break;
        }
    }
}
