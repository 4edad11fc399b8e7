/*
 * Handles an API result for EventDetailsFragment: success fetches the current user through
 * UserPickCallback, and an error shows its message in a dialog.
 */
package com.fenvora.fragments

import android.view.View
import android.view.ViewGroup
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import org.jetbrains.anko.AnkoContext

class EventMessageCallback(val fragment: EventDetailsFragment) : ApiCallback {

    override fun onSuccess() {
        // Does nothing when the fragment has no context.
        fragment.context?.let { ctx ->
            UserApi.getCurrentUser(ctx, UserPickCallback(ctx, this))
        }
    }

    override fun onNoResponse() {

    }

    override fun onError(string: String) {
        // The dialog is attached to the first child of the activity content view.
        fragment.activity?.findViewById<View>(android.R.id.content)?.let {
            (it as? ViewGroup)?.getChildAt(0)?.let { rootContainer ->
                MessageDialog(string, AnkoContext.create(fragment.requireActivity(), rootContainer))
            }
        }
    }

    override fun onUnauthorized() {

    }
}
