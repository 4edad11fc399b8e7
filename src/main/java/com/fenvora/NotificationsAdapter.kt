/*
 * Shows a list of News notifications in a RecyclerView, choosing one of three holder bind paths
 * from each item's action string. Each path sets the title and icon at once, clears the details,
 * then subscribes to a Single that loads the event, user or place named by targetId. The Single
 * runs on the io scheduler, and its result fills the details text on the main thread. The three
 * id-keyed caches live in the adapter and are shared by every holder. Each holder's latest
 * subscription is disposed on rebind, and all of them are cleared together when the adapter leaves
 * its RecyclerView.
 */
package com.fenvora

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.api.ApiClient
import com.fenvora.api.EventApi
import com.fenvora.api.PlaceCallback
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import com.fenvora.model.News
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The context is used for string and drawable resources, for layout inflation and as the argument
 * to every API call.
 */
class NotificationsAdapter(
    private val notifications: List<News>,
    val context: Context
) : RecyclerView.Adapter<NotificationsAdapter.NotificationsHolder>() {

    /**
     * Receives card taps; place, event and user are whatever the tapped row has loaded so far, so
     * they are null before the load finishes or when the row's kind loads a different entity.
     */
    interface NotificationBindListener {
        fun onNotificationTapped(
            targetId: String?,
            action: String?,
            place: VoucherPlace?,
            event: Event?,
            user: User?
        )
    }

    // Loaded items are cached by id so recycled rows don't fetch them again
    private val eventCache: HashMap<String, Event> = hashMapOf()
    private val placeCache: HashMap<String, VoucherPlace> = hashMapOf()
    private val userCache: HashMap<String, User> = hashMapOf()

    /**
     * Stays null until setListener is called, so taps before that reach no one.
     */
    private var listener: NotificationBindListener? = null

    /**
     * Holders read this field at tap time, so a replacement also applies to rows that are already
     * bound.
     */
    fun setListener(listener: NotificationBindListener) {
        this.listener = listener
    }

    /**
     * Single.create defers the lookup until subscription, which runs it on the io scheduler chosen
     * in bindEventContent; a cache hit emits straight away, and a miss stores the loaded event
     * before emitting so later rows with the same id hit the cache.
     */
    private fun getEvent(id: String): Single<Event> {
        return Single.create { emitter ->
            if (eventCache.containsKey(id)) {
                emitter.onSuccess(eventCache[id]!!)
            } else {
                EventApi.getEvent(context, id, { loadedEvent ->
                    eventCache[id] = loadedEvent
                    emitter.onSuccess(loadedEvent)
                }, {})
            }
        }
    }

    /**
     * Same cache-then-load pattern as getEvent, keyed by the user uuid taken from the
     * notification's targetId.
     */
    private fun getFriend(id: String): Single<User> {
        return Single.create { emitter ->
            if (userCache.containsKey(id)) {
                emitter.onSuccess(userCache[id]!!)
            } else {
                UserApi.getUserByUuid(context, id, { loadedUser ->
                    userCache[id] = loadedUser
                    emitter.onSuccess(loadedUser)
                })
            }
        }
    }

    /**
     * A null place from fetchLocation is neither cached nor emitted; onUnauthorized and
     * onNoResponse do nothing.
     */
    private fun getPlace(id: String): Single<VoucherPlace> {
        return Single.create { emitter ->
            if (placeCache.containsKey(id)) {
                emitter.onSuccess(placeCache[id]!!)
            } else {
                ApiClient.ApiRequests.fetchLocation(id, context, object : PlaceCallback {
                    override fun onItemLoaded(place: VoucherPlace?) {
                        place?.run {
                            placeCache[id] = this
                            emitter.onSuccess(this)
                        }
                    }
                    override fun onUnauthorized() {}
                    override fun onNoResponse() {}
                })
            }
        }
    }

    /**
     * Inner, so it can reach the adapter's context, listener and disposables; the adapter reads
     * disposable to cancel the previous load before rebinding.
     */
    inner class NotificationsHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val dateView: TextView = itemView.findViewById(R.id.layout_item_notification_textview_date)
        private val titleView: TextView = itemView.findViewById(R.id.layout_item_notification_textview_title)
        private val detailsView: TextView = itemView.findViewById(R.id.layout_item_notification_textview_details)
        private val photoView: ImageView = itemView.findViewById(R.id.layout_item_notification_imageview_notification_photo)
        private val cardView: CardView = itemView.findViewById(R.id.layout_item_notification_cardview_container)
        var disposable: Disposable? = null
            private set

        /**
         * These hold the entity loaded for the current row and are passed to the listener on tap;
         * each content bind first clears its own one.
         */
        private var event: Event? = null
        private var user: User? = null
        private var place: VoucherPlace? = null

        override fun onClick(v: View?) {

        }

        /**
         * Clearing event and the details before subscribing keeps a recycled row from showing or
         * reporting the previous item while the load runs; the details string is detailsResId
         * formatted with the event's name.
         */
        private fun bindEventContent(
            titleResId: Int,
            imageResId: Int,
            eventSingle: Single<Event>,
            detailsResId: Int
        ) {
            titleView.text = context.resources?.getString(titleResId)
            photoView.setImageDrawable(context.resources.getDrawable(imageResId))
            event = null
            detailsView.text = ""
            disposable = eventSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { event, throwable ->
                    this.event = event
                    detailsView.text = context.resources?.getString(detailsResId, event.name)
                }
            // Adding the subscription to the adapter-wide composite lets
            // onDetachedFromRecyclerView stop every pending load at once.
            disposables.addAll(disposable)
        }

        /**
         * Same flow as bindEventContent, but it stores a User and formats the details with the
         * user's first name.
         */
        private fun bindUserContent(
            titleResId: Int,
            imageResId: Int,
            userSingle: Single<User>,
            detailsResId: Int
        ) {
            titleView.text = context.resources?.getString(titleResId)
            photoView.setImageDrawable(context.resources.getDrawable(imageResId))
            user = null
            detailsView.text = ""
            disposable = userSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { user, throwable ->
                    this.user = user
                    detailsView.text = context.resources?.getString(detailsResId, user.firstName)
                }
            disposables.addAll(disposable)
        }

        /**
         * Same flow as bindEventContent, but it stores a VoucherPlace and formats the details with
         * the place's name.
         */
        private fun bindPlaceContent(
            titleResId: Int,
            imageResId: Int,
            placeSingle: Single<VoucherPlace>,
            detailsResId: Int
        ) {
            titleView.text = context.resources?.getString(titleResId)
            photoView.setImageDrawable(context.resources.getDrawable(imageResId))
            place = null
            detailsView.text = ""
            disposable = placeSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { place, throwable ->
                this.place = place
                detailsView.text = context.resources?.getString(detailsResId, place.name)
            }
            disposables.addAll(disposable)
        }

        /**
         * The pattern's X accepts a zone such as Z or +01; after the trim, a fraction like
         * .123456Z becomes .123Z before parsing.
         */
        private fun bindDate(notification: News) {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            // created must be non-null; a null value throws here. Digits after the milliseconds
            // are dropped, since SimpleDateFormat would count microseconds as milliseconds.
            val date = sdf.parse(notification.created!!.replace(Regex("(\\.\\d{3})\\d+"), "$1"))
            val notificationTime = date.time
            // The current time in milliseconds is the reference point for the relative span.
            val now = Calendar.getInstance().timeInMillis
            // With MINUTE_IN_MILLIS as the resolution, the text is given in minutes or larger
            // units, never in seconds.
            dateView.text = DateUtils.getRelativeTimeSpanString(notificationTime, now, DateUtils.MINUTE_IN_MILLIS)
        }

        /**
         * onBindViewHolder routes only the five event actions here, so one of the when branches
         * always matches; the date and click handler are bound even when targetId is null.
         */
        fun bindEventNotification(
            notification: News,
            fetchEvent: (String) -> Single<Event>
        ) {
            val targetId = notification.targetId
            if (targetId != null) {
                when (notification.action) {
                    "remind-event" -> bindEventContent(
                        R.string.notification_remind_event,
                        R.drawable.notification_reminder,
                        fetchEvent(targetId),
                        R.string.notification_reminder_details
                    )
                    "event-invitation" -> bindEventContent(
                        R.string.notification_event_invitation_title,
                        R.drawable.notification_review,
                        fetchEvent(targetId),
                        R.string.notification_event_invitation_body
                    )
                    "reservation-confirmed" -> bindEventContent(
                        R.string.notification_reservation_confirmed,
                        R.drawable.notification_confirmed,
                        fetchEvent(targetId),
                        R.string.notification_confirmed_details
                    )
                    "reservation-cancelled" -> bindEventContent(
                        R.string.notification_reservation_cancelled,
                        R.drawable.notification_cancel,
                        fetchEvent(targetId),
                        R.string.notification_cancelled_details
                    )
                    "reservation-changed" -> bindEventContent(
                        R.string.notification_reservation_changed,
                        R.drawable.notification_change_location,
                        fetchEvent(targetId),
                        R.string.notification_changed_details
                    )
                }
            }
            // The date does not depend on the loaded entity, so it is set right away.
            bindDate(notification)
            // Each bind replaces the card's previous click handler; the lambda reads place, event
            // and user when tapped, so a load that finishes after binding is still included.
            cardView.onClick {
                listener?.onNotificationTapped(notification.targetId, notification.action, place, event, user)
            }
        }

        /**
         * Only friend-request and friend-accepted reach this method, and both load the user named
         * by targetId.
         */
        fun bindFriendNotification(
            notification: News,
            fetchUser: (String) -> Single<User>
        ) {
            val targetId = notification.targetId
            if (targetId != null) {
                when (notification.action) {
                    "friend-request" -> bindUserContent(
                        R.string.notification_friend_request_title,
                        R.drawable.notification_review,
                        fetchUser(targetId),
                        R.string.notification_friend_request_body
                    )
                    "friend-accepted" -> bindUserContent(
                        R.string.notification_friend_accepted_title,
                        R.drawable.notification_review,
                        fetchUser(targetId),
                        R.string.notification_friend_accepted_body
                    )
                }
            }
            bindDate(notification)
            cardView.onClick {
                listener?.onNotificationTapped(notification.targetId, notification.action, place, event, user)
            }
        }

        /**
         * This is the fallback for every action onBindViewHolder does not list, so only
         * review-place and partner-news load a place.
         */
        fun bindPlaceNotification(
            notification: News,
            fetchPlace: (String) -> Single<VoucherPlace>
        ) {
            val targetId = notification.targetId
            if (targetId != null) {
                when (notification.action) {
                    "review-place" -> bindPlaceContent(
                        R.string.notification_review_place,
                        R.drawable.notification_review,
                        fetchPlace(targetId),
                        R.string.notification_review_details
                    )
                    "partner-news" -> bindPlaceContent(
                        R.string.notification_new_partner,
                        R.drawable.notification_partner,
                        fetchPlace(targetId),
                        R.string.notification_partner_details
                    )
                    // Any other action shows no title, icon or details, so a recycled row keeps
                    // none of the previous item's.
                    else -> {
                        titleView.text = ""
                        photoView.setImageDrawable(null)
                        detailsView.text = ""
                    }
                }
            }
            bindDate(notification)
            cardView.onClick {
                listener?.onNotificationTapped(notification.targetId, notification.action, place, event, user)
            }
        }
    }

    /**
     * Example: friend-accepted goes to bindFriendNotification with getFriend, reservation-changed
     * goes to the event path, and review-place or any unknown action goes to the place path.
     */
    override fun onBindViewHolder(holder: NotificationsHolder, position: Int) {
        val notification = notifications[position]
        // Disposing first stops a late result for the row's previous item from writing into these
        // views or into the holder's fields.
        holder.disposable?.dispose()
        when (notification.action) {
            "friend-request", "friend-accepted" -> holder.bindFriendNotification(notification, this::getFriend)
            "remind-event", "event-invitation", "reservation-confirmed", "reservation-cancelled", "reservation-changed" -> holder.bindEventNotification(
                notification, this::getEvent
            )
            else -> holder.bindPlaceNotification(notification, this::getPlace)
        }
    }

    override fun getItemCount(): Int = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsHolder {
        // Passing false leaves attaching the view to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_notification, parent, false)
        return NotificationsHolder(view)
    }

    /**
     * One composite holds the subscriptions of all holders, because a holder can be detached while
     * its load is still pending.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // clear disposes all pending loads but, unlike dispose, leaves the composite usable if the
        // adapter is attached again.
        disposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
