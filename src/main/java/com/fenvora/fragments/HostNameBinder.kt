/*
 * Fills the fragment's hosted-by text with the given user's first name through the hosted_by
 * string resource.
 */
package com.fenvora.fragments

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvora.R
import com.fenvora.model.Event
import com.fenvora.model.User

class HostNameBinder(
    event: Event,
    private val view: View,
    activity: AppCompatActivity?,
    private val fragment: EventDetailsFragment,
    view1: View,
    event1: Event?
) : (User) -> Unit {
    override fun invoke(usr: User) {
        // Uses resources from the stored view, not the fragment.
        fragment.textViewHostedBy.text = view.resources.getString(R.string.hosted_by, usr.firstName)
    }
}
