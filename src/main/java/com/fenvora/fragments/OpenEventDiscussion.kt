/*
 * Decides what happens when the user asks for an event's discussion: someone who neither owns nor
 * has joined the event gets a requirement message, an allowed user opens ChatActivity when the
 * event's canChat flag is true, and otherwise gets a message about starting the discussion.
 */
package com.fenvora.fragments

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.fenvora.R
import com.fenvora.chat.ChatActivity
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Event
import org.jetbrains.anko.AnkoContext

internal fun openEventDiscussion(
    event: Event,
    view: View,
    activity: AppCompatActivity?,
    fragment: EventDetailsFragment,
    view1: View,
    event1: Event?
) {
    val canChat: Boolean
    val owner: Boolean = event.createdBy == fragment.user?.uuid
    // Only looked up when the user is not the owner
    val eligible: Boolean by lazy { event.joined!!.any{ it == fragment.user?.uuid } }

    // Owners pass without the joined list being read; everyone else must appear in it by uuid.
    canChat = (owner || eligible)

    if(!canChat){
        activity?.findViewById<View>(android.R.id.content)?.let {
            (it as? ViewGroup)?.getChildAt(0)?.let { rootContainer ->
                val message = view.resources.getString(R.string.event_discussion_requirement)
                MessageDialog(message, AnkoContext.create(fragment.requireActivity(), rootContainer))
            }
        }
    }
    else if(event.canChat == true){
        view.context?.let {
            // The chat intent is built from event1 rather than event.
            fragment.startActivity(ChatActivity.createIntent(it, event1!!))
        }
    }
    else{
        activity?.findViewById<View>(android.R.id.content)?.let {
            (it as? ViewGroup)?.getChildAt(0)?.let { rootContainer ->
                val message = view.resources.getString(R.string.event_discussion_start)
                MessageDialog(message, AnkoContext.create(fragment.requireActivity(), rootContainer))
            }
        }
    }
}
