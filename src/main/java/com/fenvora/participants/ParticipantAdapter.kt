/*
 * Shows an event's participants as a horizontal row of circular photos. Each participant's uuid is
 * resolved to a User through UserCache, and on a miss it is fetched with UserApi and stored in the
 * cache. The init block builds `entries`, the user plus plus-one list that is handed to the
 * attendance screen when any photo is tapped. Binding resolves each row's user again on its own,
 * so the photos do not depend on `entries`.
 */
package com.fenvora.participants

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.R
import com.fenvora.api.UserApi
import com.fenvora.cache.UserCache
import com.fenvora.listattendance.EventAttendanceActivity
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.model2.UserParticipation
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class ParticipantAdapter(private val participantList: ArrayList<Participant>, val event: Event?, val context: Context) : RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder>() {

    /**
     * Filled in init. Cached users are added at once and fetched users are added as their
     * callbacks arrive, so the order follows arrival rather than `participantList`.
     */
    val entries = ArrayList<UserParticipation>()

    init {
        participantList.forEach {
            if (UserCache.hasUser(it.uuid)) {
                val user = UserCache.users[it.uuid]!!
                entries.add(UserParticipation(user, it.isPlusOne))
            } else {
                // The lambda captures the participant `it`, so the plus-one flag still matches the
                // fetched user when the callback runs later.
                UserApi.getUserByUuid(context, it.uuid) { user ->
                    UserCache.put(user)
                    entries.add(UserParticipation(user, it.isPlusOne))
                }
            }
        }
    }

    class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: ImageView = itemView.findViewById(R.id.user_profile_picture_iv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_people_horizontal_recycler_view, parent, false)
        return ParticipantViewHolder(itemView)
    }

    /**
     * Plus-one rows always show the event_plus_one drawable, whatever the user's image. Other rows
     * show no_image when `user.image` is null. Every photo is cropped to a circle.
     */
    private fun loadPhoto(user: User, view: ImageView, plusOne: Boolean) {
        var targetBuilder: RequestCreator
        if (!plusOne)
            targetBuilder = if (user.image == null)
                Picasso.get().load(R.drawable.no_image)
            else
                Picasso.get().load(user.image)
        else
            targetBuilder = Picasso.get().load(R.drawable.event_plus_one)

        targetBuilder
                .transform(jp.wasabeef.picasso.transformations.CropCircleTransformation())
                .into(view)

        // Every photo opens the same attendance screen with the whole `entries` list. `event` and
        // its name must be non-null by the time the photo is tapped, because both are
        // force-unwrapped.
        view.setOnClickListener {
            context.startActivity(EventAttendanceActivity.createIntent(context, event!!.name!!, entries))
        }
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val participant = participantList[position]
        // On a cache hit the photo is loaded synchronously. On a miss it is loaded in the fetch
        // callback.
        if (UserCache.hasUser(participant.uuid)) {
            val user = UserCache.users[participant.uuid]!!
            loadPhoto(user, holder.photoView, participant.isPlusOne)
        } else {
            UserApi.getUserByUuid(context, participant.uuid) { user ->
                UserCache.put(user)
                // A holder recycled for another row meanwhile is left to that row's bind.
                if (holder.adapterPosition != position) return@getUserByUuid
                loadPhoto(user, holder.photoView, participant.isPlusOne)
                // Only the fetch path sets alpha, and only for ATTENDANT. The cached path leaves
                // the view's alpha as it is.
                if (participant.type == ParticipantType.ATTENDANT)
                    holder.photoView.imageAlpha = 255
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows `participantList`, not `entries`, so rows appear even before their
        // users are resolved.
        return participantList.size
    }
}
