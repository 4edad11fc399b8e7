package com.fenvora.cache

import com.fenvora.model.User

/**
 * Users already loaded through UserApi, by uuid. Callers check hasUser first and otherwise load
 * the user asynchronously and put it here.
 */
object UserCache {
    val users = HashMap<String, User>()

    fun hasUser(uuid: String): Boolean = users.containsKey(uuid)

    fun put(user: User) {
        users[user.uuid!!] = user
    }
}
