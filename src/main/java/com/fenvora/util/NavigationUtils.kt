package com.fenvora.util

/**
 * Values for the PREV_ACTIVITY extra of EditProfileActivity: opened from CentralActivity, it goes
 * back to it when done; opened with "back", it simply returns.
 */
object NavigationUtils {
    const val PREV_ACTIVITY = "keyPrevActivity"

    fun central(): String = "central"

    fun back(): String = "back"
}
