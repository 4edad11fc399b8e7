package com.fenvora.api;

import android.content.Context;

import com.fenvora.model.User;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import kotlin.jvm.functions.Function1;

final class GetUserByUuidCallback<T> implements FutureCallback<JsonObject> {
    final Context context;
    final Function1 func;

    GetUserByUuidCallback(Context context, Function1 func) {
        this.context = context;
        this.func = func;
    }

    /**
     * Parses whatever body arrives as a user. No status is available here, and e is not inspected
     * before parsing; with no answer, or an error body that holds no user, func isn't called.
     */
    @Override
    public final void onCompleted(Exception e, JsonObject result) {
        if (result == null || !result.has("uuid")) return;
        User user = UserApi.Companion.parseUser(context, result);
        func.invoke(user);
    }
}
