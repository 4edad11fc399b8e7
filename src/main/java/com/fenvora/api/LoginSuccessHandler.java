/*
 * Receives the user fetched by openCentralActivity's getCurrentUser call. It saves that user
 * locally, opens CentralActivity as a fresh task with no transition animation, and then runs the
 * caller's action.
 */
package com.fenvora.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvora.activities.CentralActivity;
import com.fenvora.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LoginSuccessHandler extends Lambda implements Function1 {
    final Activity activity;
    final Function0 action;

    LoginSuccessHandler(Activity activity, Function0 action) {
        // Passes 1 to Lambda as the arity, matching Function1's single parameter.
        super(1);
        this.activity = activity;
        this.action = action;
    }

    public final void onUserReady(User u) {
        UserApi.Companion.saveUser(activity.getApplicationContext(), u);
        Intent intent = new Intent(activity, CentralActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TASK together with NEW_TASK ends the activities already in the task, so Back does
        // not return to the screen that started login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        action.invoke();
    }

    @Override
    public Object invoke(Object user) {
        // The argument must be a User, or the cast throws ClassCastException.
        onUserReady((User) user);
        return Unit.INSTANCE;
    }
}
