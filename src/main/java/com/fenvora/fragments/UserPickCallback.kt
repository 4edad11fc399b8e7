/*
 * Takes the fetched user, stores it on the callback's fragment, saves it through UserApi, and then
 * programmatically clicks that fragment's join button.
 */
package com.fenvora.fragments

import android.content.Context
import com.fenvora.api.UserApi
import com.fenvora.model.User

class UserPickCallback(
    private val context: Context,
    private val callback: EventMessageCallback
) : (User) -> Unit {
    override fun invoke(usr: User) {
        callback.fragment.user = usr
        UserApi.saveUser(context, usr)
        callback.fragment.buttonJoinEvent.performClick()
    }
}
