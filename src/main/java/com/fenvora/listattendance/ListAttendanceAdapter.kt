/*
 * Binds a list of participations to rows that show a circular photo and a name, and forwards taps
 * on either view to one optional OnUserClickListener. onBindViewHolder takes the participation at
 * the row's position, and bindParticipant chooses between a plus-one row and a regular one,
 * loading images with Picasso. The listener lives in adapter state set through setListener and is
 * read only when a click happens, so it can be set after the adapter is attached.
 */
package com.fenvora.listattendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvora.R
import com.fenvora.model.User
import com.fenvora.model2.UserParticipation
import com.squareup.picasso.Picasso

class ListAttendanceAdapter(
        private val context: Context,
        private val participants: ArrayList<UserParticipation>
) : RecyclerView.Adapter<ListAttendanceAdapter.ParticipantViewHolder>() {

    private var listener: OnUserClickListener? = null

    fun setListener(listener: OnUserClickListener) {
        this.listener = listener
    }

    /**
     * Does nothing while no listener has been set.
     */
    private fun notifyUserClicked(user: User) {
        if (listener != null) {
            listener!!.onUserClick(user)
        }
    }

    /**
     * Looks up the photo and name views once, when the holder is created, so each bind only
     * assigns content.
     */
    class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val photoView: ImageView = itemView.findViewById(R.id.layout_user_appearance_photo)

        val nameView: TextView = itemView.findViewById(R.id.layout_user_appearance_name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_appearance, parent, false)
        return ParticipantViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val participation = participants[position]
        bindParticipant(participation.user, holder.photoView, holder.nameView, participation.isPlusOne)
    }

    override fun getItemCount(): Int {
        return participants.size
    }

    /**
     * Plus-one rows always show the fixed plus-one drawable and put the plus_one string before the
     * user's name. Other rows load the user's image, or the no_image drawable when the image is
     * null. Both cases crop the picture to a circle.
     */
    private fun bindParticipant(user: User, photoView: ImageView, nameView: TextView, plusOne: Boolean) {
        if (!plusOne) {
            val postImageReq = if (user.image != null) {
                Picasso.get().load(user.image)
            } else {
                Picasso.get().load(R.drawable.no_image)
            }
            // The transformation is added to the request before into starts the load.
            postImageReq.transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
            postImageReq.into(photoView)
            nameView.text = "${user.firstName} ${user.lastName}"
        } else {
            val postImageReq = Picasso.get().load(R.drawable.event_plus_one)
            postImageReq.transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
            postImageReq.into(photoView)
            nameView.text = "${context.resources.getString(R.string.plus_one)} ${user.firstName} ${user.lastName}"
        }
        // Click listeners are set again on every bind, so a recycled row reports the user it
        // currently shows. Both views are made unclickable while the listener runs and are made
        // clickable again once it returns.
        photoView.setOnClickListener {
            photoView.isClickable = false
            nameView.isClickable = false
            notifyUserClicked(user)
            photoView.isClickable = true
            nameView.isClickable = true
        }
        nameView.setOnClickListener {
            photoView.isClickable = false
            nameView.isClickable = false
            notifyUserClicked(user)
            photoView.isClickable = true
            nameView.isClickable = true
        }
    }

    interface OnUserClickListener {

        fun onUserClick(user: User)

    }

}
