package com.fenvora.fragments

import android.content.Context
import com.fenvora.api.UserApi
import com.fenvora.model.User

class SaveUserActionAlt(private val context: Context) : (User) -> Unit {
    /**
     * Same as SaveUserAction: it only saves the user through UserApi.
     */
    override fun invoke(usr: User) {
        UserApi.saveUser(context, usr)
    }
}
