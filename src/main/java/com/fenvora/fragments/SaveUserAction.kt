/*
 * Saves any user passed to it through UserApi, using the context given at construction.
 */
package com.fenvora.fragments

import android.content.Context
import com.fenvora.api.UserApi
import com.fenvora.model.User

class SaveUserAction(private val context: Context) : (User) -> Unit {
    override fun invoke(usr: User) {
        UserApi.saveUser(context, usr)
    }
}
