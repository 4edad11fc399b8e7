package com.fenvora.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import kotlin.jvm.functions.Function1;

final class GetUserCallback<T> implements FutureCallback<JsonObject> {
    final Function1 func;
    final Context context;

    GetUserCallback(Function1 func, Context context) {
        this.func = func;
        this.context = context;
    }

    /**
     * No status is visible here. Whatever body arrives is parsed as a user, and parseUser needs
     * its required keys; with no answer, or an error body that holds no user, func isn't called.
     */
    @Override
    public final void onCompleted(Exception e, JsonObject result) {
        if (result == null || !result.has("uuid")) return;
        func.invoke(UserApi.Companion.parseUser(context, result));
    }
}
