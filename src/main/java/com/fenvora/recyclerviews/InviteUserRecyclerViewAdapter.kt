/*
 * Binds a list of users to rows of layout_invite_user_item and reports taps to a listener. Each
 * user is paired with a mutable invited flag. The adapter holds the list by reference and keeps no
 * other state, so changes to the list or to a flag show only after the adapter is notified and the
 * row is bound again. Photo and name taps pass the User to the listener, while the invite tap
 * passes the whole wrapper so the listener can change its flag.
 */
package com.fenvora.recyclerviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.R
import com.fenvora.model.User
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.CropCircleTransformation

/**
 * One row per user near the event. The photo and name open the profile; the invite button sends
 * the invite, and an invited user shows the invited button instead.
 */
class InviteUserRecyclerViewAdapter(
    private val users: ArrayList<UserWrapper>,
    private val listener: OnUserActionListener
) : RecyclerView.Adapter<InviteUserRecyclerViewAdapter.InviteUserHolder>() {

    /**
     * invited is a var so a row's state can change after the list is built; bind reads it again on
     * every rebind.
     */
    class UserWrapper(val user: User, var invited: Boolean)

    interface OnUserActionListener {
        fun openUserProfile(user: User)
        fun sendInvite(wrapper: UserWrapper)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteUserHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_invite_user_item, parent, false)
        return InviteUserHolder(view)
    }

    override fun onBindViewHolder(holder: InviteUserHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int = users.size

    inner class InviteUserHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val photo: ImageView = view.findViewById(R.id.layout_invite_user_item_photo)
        private val name: TextView = view.findViewById(R.id.layout_invite_user_item_textview_name)
        private val buttonInvite: Button = view.findViewById(R.id.layout_invite_user_item_button_invite)
        private val buttonInvited: Button = view.findViewById(R.id.layout_invite_user_item_button_invited)

        /**
         * Image, name, both visibilities and the three listeners are set on each bind, because a
         * recycled holder still carries the previous user's values.
         */
        fun bind(wrapper: UserWrapper) {
            val user = wrapper.user
            val request = if (user.image == null) Picasso.get().load(R.drawable.no_image) else Picasso.get().load(user.image)
            request.transform(CropCircleTransformation()).into(photo)
            name.text = user.firstName

            // The two buttons are exclusive: invited true shows only the invited button, and false
            // shows only the invite button.
            buttonInvite.visibility = if (wrapper.invited) View.GONE else View.VISIBLE
            buttonInvited.visibility = if (wrapper.invited) View.VISIBLE else View.GONE

            photo.setOnClickListener { listener.openUserProfile(user) }
            name.setOnClickListener { listener.openUserProfile(user) }
            // Only the invite button gets a click listener; the invited button is shown but does
            // nothing when tapped.
            buttonInvite.setOnClickListener { listener.sendInvite(wrapper) }
        }
    }
}
