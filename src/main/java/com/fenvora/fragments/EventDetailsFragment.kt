/*
 * Shows one event's details and lets the user share it, add it to a calendar, open its location in
 * a maps app and join it. The event arrives in newInstance's arguments and is copied into
 * SelectedItemHolder in onCreate. Every later read and write goes through selectedItem, so a join
 * the server confirms replaces the event there. onAttach takes the host as EventDetailsListener,
 * which is told of confirmed joins and of back and up navigation, with the previousFragment name.
 * A user with a profile photo joins in one of three ways: a premium join, a join paid with a
 * reward, or a server-made payment page that is opened for a result and checked again on return;
 * the same result handler also takes gallery, camera and crop results and uploads the cropped
 * picture as the user's photo.
 */
package com.fenvora.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.ImageHelper
import com.fenvora.R
import com.fenvora.activities.EventLocationActivity
import com.fenvora.activities.EventPaymentActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.EventApi
import com.fenvora.api.MessageCallback
import com.fenvora.api.UserApi
import com.fenvora.customviews.SquareImageView
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.dialog.ConfirmDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.participants.Participant
import com.fenvora.participants.ParticipantAdapter
import com.fenvora.participants.ParticipantType
import com.fenvora.util.AppUtils
import com.fenvora.util.CalendarHelper
import com.fenvora.util.DateUtils2
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements OnMapReadyCallback so that onResume can pass this fragment to getMapAsync; the map
 * then calls onMapReady here.
 */
class EventDetailsFragment : BindingFragment(), OnMapReadyCallback {

    @BindView(R.id.fragment_event_details_recyclerview_participants)
    lateinit var recyclerViewParticipants: RecyclerView

    /**
     * Stays null when the host does not implement EventDetailsListener (see onAttach). Every use
     * goes through ?., so joins and back presses then notify nobody.
     */
    var listener: EventDetailsListener? = null
        private set

    /**
     * Implemented by the host activity. onEventUpdated gets the event from a join confirmation
     * dialog's action, and onNavigateBack gets the name of the screen passed in as
     * previousFragment.
     */
    interface EventDetailsListener {
        fun onEventUpdated(event: Event)
        fun onNavigateBack(previousFragment: String?)
    }

    @BindView(R.id.fragment_event_details_appbar)
    lateinit var appbar: AppBarLayout
    @BindView(R.id.fragment_event_details_button_join_event)
    lateinit var buttonJoinEvent: Button

    @BindView(R.id.fragment_event_details_button_share)
    lateinit var buttonShareEvents: Button

    @BindView(R.id.collapsing_toolbar)
    lateinit var collapsingToolbarLayout: CollapsingToolbarLayout

    @BindView(R.id.fragment_event_details_locationmarker)
    lateinit var imageViewAddress: ImageView

    @BindView(R.id.fragment_event_details_calendar_icon)
    lateinit var imageViewCalendarIcon: ImageView

    @BindView(R.id.fragment_event_details_imageview_foodysadvantage)
    lateinit var imageViewEventAdvantage: ImageView

    @BindView(R.id.fragment_event_details_picture)
    lateinit var imageViewEventPhoto: SquareImageView

    @BindView(R.id.fragment_event_details_imageview_info)
    lateinit var imageViewInfo: ImageView

    @BindView(R.id.fragment_event_details_reservation_icon)
    lateinit var imageViewReservationStatus: ImageView

    /**
     * Built once in onCreate with a black status bar and a white toolbar with black widgets; both
     * the gallery and the camera crop in onActivityResult use it.
     */
    private lateinit var optionsUCrop: UCrop.Options


    /**
     * The cropped image from the last UCrop result, handed to UserApi.updateUser; it is null until
     * a crop returns, and null if UCrop gives no output.
     */
    private var outputUri: Uri? = null

    @BindView(R.id.fragment_event_details_textview_address)
    lateinit var textViewAddress: TextView

    @BindView(R.id.fragment_event_details_textview_calendar)
    lateinit var textViewAddToCalendar: TextView

    @BindView(R.id.fragment_event_details_textview_attendee_information)
    lateinit var textViewAttendeeInformation: TextView

    @BindView(R.id.fragment_event_details_day_month)
    lateinit var textViewDate: TextView

    @BindView(R.id.fragment_event_details_textview_description)
    lateinit var textViewDescription: TextView

    @BindView(R.id.fragment_event_details_textview_discussion)
    lateinit var textViewDiscussion: TextView

    @BindView(R.id.fragment_event_details_textview_foodysadvantage_bodyrest)
    lateinit var textViewEventAdvantage: TextView

    @BindView(R.id.fragment_event_details_textview_bodyfirst)
    lateinit var textViewEventAdvantageHardcodedBodyFirstLine: TextView

    @BindView(R.id.fragment_event_details_textview_foodysadvantage_title)
    lateinit var textViewEventAdvantageHardcodedTitle: TextView

    @BindView(R.id.fragment_event_details_textview_hosted_by)
    lateinit var textViewHostedBy: TextView

    @BindView(R.id.fragment_event_details_textview_reservation_text)
    lateinit var textViewReservationStatus: TextView

    @BindView(R.id.fragment_event_details_textview_time)
    lateinit var textViewTime: TextView

    @BindView(R.id.fragment_event_details_textview_title)
    lateinit var textViewTitle: TextView

    /**
     * The saved user's id, set in bindEventDetails before populateParticipants runs there.
     * populateParticipants, onResume and the join callbacks compare against it, so none of them
     * may run before the view is bound.
     */
    lateinit var uuid: String
    /**
     * The saved user, read when the view is bound and read again after a profile photo upload
     * succeeds; its image, isPremium and rewards choose the join path when the button is clicked.
     */
    var user: User? = null
    /**
     * Only used inside populateParticipants, which resets it on each call.
     */
    private var hostAdded = false
    /**
     * The upright JPEG copy of a camera photo, written to the app cache and handed to UCrop as its
     * source.
     */
    private lateinit var photoFile: File

    /**
     * Cleared and refilled by populateParticipants; the same list object goes to each new
     * ParticipantAdapter.
     */
    private var participants = ArrayList<Participant>()

    /**
     * Replaced in onCreate by the "previousFragment" argument, so it is null if that argument is
     * absent; it is passed unchanged to onNavigateBack.
     */
    var previousFragment: String? = ""
        private set

    /**
     * Not stored in this fragment: each read and write goes to SelectedItemHolder, so an event
     * assigned here is what any later read of the holder returns.
     */
    private var selectedItem: Event?
        get() = SelectedItemHolder.getSelectedItem()
        set(value) = SelectedItemHolder.setSelectedItem(value)


    /**
     * Fills every view from the event and wires the share, info and discussion clicks. The event
     * must be non-null, with non-null name, createdBy, date, joined, interested and capacity,
     * since each is forced with !!. It also sets user and uuid, which populateParticipants,
     * onResume and the join callbacks depend on.
     */
    private fun bindEventDetails(view: View, event: Event?) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        buttonShareEvents.onClick {
            shareEvent()
        }
        imageViewInfo.onClick {
            showReservationPopup(view)
        }

        // The view must be focusable and focused to receive key events. The back key is consumed
        // after the listener is told, once per press: on its key down, not its key up.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) listener?.onNavigateBack(previousFragment)
                true
            } else false
        }

        // With no group benefit, the title, icon, first body line and benefit text are all hidden.
        // Otherwise only the benefit text is set, and the other three keep what the layout gives
        // them.
        if (event?.groupBenefit.isNullOrEmpty()) {
            textViewEventAdvantage.visibility = View.GONE
            textViewEventAdvantageHardcodedTitle.visibility = View.GONE
            imageViewEventAdvantage.visibility = View.GONE
            textViewEventAdvantageHardcodedBodyFirstLine.visibility = View.GONE
        } else {
            textViewEventAdvantage.text = event?.groupBenefit
        }

        // user and uuid both come from the saved user. setupButtonJoinEvent runs between them and
        // reads user only when the button is clicked, not while it is being set up.
        user = UserApi.getSavedUser(view.context)
        view.context?.let { setupButtonJoinEvent(it) }
        uuid = UserApi.getSavedUser(view.context).uuid!!
        val appCompatActivity = activity as AppCompatActivity?
        appCompatActivity?.setSupportActionBar(toolbar)
        appCompatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Names the app bar "event_transition" for a shared-element transition and postpones the
        // activity's enter transition.
        ViewCompat.setTransitionName(appbar, "event_transition")
        appCompatActivity?.supportPostponeEnterTransition()
        // The expanded title is transparent, so the label appears only once the toolbar collapses
        // onto its white scrim.
        collapsingToolbarLayout.title = view.resources.getString(R.string.label_event_details)
        collapsingToolbarLayout.setExpandedTitleColor(
            view.resources.getColor(
                android.R.color.transparent
            )
        )
        collapsingToolbarLayout.setContentScrimColor(view.resources.getColor(R.color.white))
        collapsingToolbarLayout.setStatusBarScrimColor(
            view.resources.getColor(
                R.color.foodies_red)
        )
        event!!
        // Joins the two address parts with a line break when both have text. For example,
        // locationInfo "Hall B" and state "North" give "Hall B\nNorth". A blank locationInfo gives
        // just the state, which may itself be null.
        textViewAddress.text = when {
            event.locationInfo.isNullOrBlank() -> event.location?.state
            event.location?.state.isNullOrBlank() -> event.locationInfo
            else -> event.locationInfo + "\n" + event.location?.state
        }
        textViewDescription.text = event.description
        if (event.description.isNullOrBlank()) {
            textViewDescription.visibility = View.GONE
        }
        textViewTitle.text = event.name!!
        if (view.context != null) {
            // Looks up the host by createdBy. The text becomes label_you when the host is the
            // current user, and otherwise hosted_by with the host's first name.
            UserApi.getUserByUuid(view.context, event.createdBy!!) { host ->
                // The answer can come after the user has left this screen; its views are gone.
                if (this@EventDetailsFragment.view == null) return@getUserByUuid
                if (host.uuid == uuid) {
                    textViewHostedBy.text = view.resources.getString(R.string.label_you)
                } else {
                    textViewHostedBy.text = view.resources.getString(R.string.hosted_by, host.firstName)
                }
            }
        }

        textViewTime.text = DateUtils2.formatTime(event.date!!)
        // The first number is joined plus interested plus one. The second is the capacity left
        // after all of them. For example, capacity 10 with 3 joined and 2 interested gives 6 and
        // 4.
        textViewAttendeeInformation.text =
            view.resources.getString(
                R.string.event_details_attendee_information,
                event.joined!!.size + event.interested!!.size + 1, ( (event.capacity!!) - (event.joined!!.size) - (event.interested!!.size) - 1 )
            )
        // Runs after the description text is set, since Linkify scans the text already in the
        // view.
        Linkify.addLinks(textViewDescription, Linkify.ALL)
        // The date string starts with the month number and has the day from index 3 on
        val eventDate: String = DateUtils2.formatDate(event.date!!)
        val dateMonthNames =
            view.context.resources.getStringArray(R.array.short_month_names)
        // For a formatted date such as "07-15", the month part 07 picks index 6 of
        // short_month_names. The day "15" is shown above the month name.
        val monthName: String = dateMonthNames[eventDate.substring(0, 2).toInt() - 1]
        val monthDate: String = eventDate.substring(3)
        val dateInfo = "$monthDate\n$monthName"
        textViewDate.text = dateInfo

        // Picasso loads the event image into the square image view without its fade-in.
        val picture = Picasso.get().load(event.image)
        picture.noFade()
        picture.into(imageViewEventPhoto)
        // Must come after uuid is set above, since populateParticipants compares each joined id
        // with it.
        populateParticipants(event)
        textViewDiscussion.onClick {
            openEventDiscussion(event, view, activity as? AppCompatActivity, this@EventDetailsFragment, view, event)
        }
        // Only "cancelled" and "confirmed" change the reservation line; any other status leaves
        // its text and icon as the layout defines them. MULTIPLY tints the icon with the status
        // colour.
        when (event.status) {
            "cancelled" -> {
                textViewReservationStatus.text = textViewReservationStatus.resources.getString(R.string.reservation_failed)
                textViewReservationStatus.setTextColor(textViewReservationStatus.resources.getColor(R.color.red))
                imageViewReservationStatus.setColorFilter(
                    ContextCompat.getColor(
                        imageViewReservationStatus.context,
                        R.color.red
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
            "confirmed" -> {
                textViewReservationStatus.text = textViewReservationStatus.resources.getString(R.string.reservation_confirmed)
                textViewReservationStatus.setTextColor(textViewReservationStatus.resources.getColor(R.color.green_dark))
                imageViewReservationStatus.setColorFilter(
                    ContextCompat.getColor(
                        imageViewReservationStatus.context,
                        R.color.green_dark
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
        }
    }

    /**
     * Lays the participants out in a single horizontal row. Without a context no adapter is set,
     * so the row keeps the adapter it had.
     */
    private fun setParticipants(participants: ArrayList<Participant>) {
        recyclerViewParticipants.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val context = context
        if (context != null) {
            recyclerViewParticipants.adapter =
                ParticipantAdapter(participants, selectedItem, context)
        }
    }

    /**
     * Puts the creator first, then adds each joined id. An id already in the list, such as the
     * creator's, is added again with true as the third argument. The current user's id goes to
     * index 0, ahead of the creator, the first time, and to index 1 with true on any repeat. For
     * example, createdBy A, joined [B, A, me] and uuid me give me, A, B, A(true).
     */
    private fun populateParticipants(event: Event) {
        participants.clear()
        if (event.createdBy != null) {
            participants.add(0, Participant(event.createdBy!!, ParticipantType.ATTENDANT))
        }
        hostAdded = false
        for (joinedUUID in event.joined!!) {
            if (joinedUUID != this.uuid) {
                if (participants.any { it.uuid == joinedUUID }) {
                    participants.add(Participant(joinedUUID, ParticipantType.ATTENDANT, true))
                } else participants.add(Participant(joinedUUID, ParticipantType.ATTENDANT))
            } else {
                if (!hostAdded) {
                    participants.add(0, Participant(joinedUUID, ParticipantType.ATTENDANT))
                    hostAdded = true
                } else participants.add(1, Participant(joinedUUID, ParticipantType.ATTENDANT, true))
            }
        }
        setParticipants(participants)
    }

    /**
     * The location text is encoded for the geo query, so '&', '#' and '+' stay part of it. The maps app is used when it resolves, and otherwise
     * EventLocationActivity gets the location under "LOCATION".
     */
    private fun launchMapIntent() {
        // geo:0,0 with a q parameter asks the maps app to search for the text rather than to
        // centre on fixed coordinates.
        val gmmIntentUri =
            Uri.parse("geo:0,0?q=" + Uri.encode(selectedItem?.location.toString()))
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Limiting the intent to the maps package makes resolveActivity return null when that app
        // is missing, which selects the fallback activity.
        mapIntent.setPackage("com.google.android.apps.maps")
        val packageManager = activity?.packageManager
        if (packageManager != null && mapIntent.resolveActivity(packageManager) != null) startActivity(mapIntent) else {
            val intent = Intent(context, EventLocationActivity::class.java)
            intent.putExtra("LOCATION", selectedItem?.location)
            startActivity(intent)
        }
    }

    /**
     * Logs the click with the event name, then hands the event's shareUrl as plain text to the app
     * that handles ACTION_SEND. Both the share button and the toolbar share item call it.
     */
    fun shareEvent() {
        val params = Bundle().apply {
            putString("event_name", selectedItem?.name)
        }
        Firebase.analytics
            .logEvent("Share_Event_Clicked", params)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, selectedItem!!.shareUrl)
            type = "text/plain"
        }
        startActivity(shareIntent)
    }

    /**
     * Binds the event first, then attaches the address and calendar clicks; the text and the icon
     * of each open the same action. setHasOptionsMenu lets onCreateOptionsMenu and
     * onOptionsItemSelected take part.
     */
    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        setHasOptionsMenu(true)
        bindEventDetails(rootView, selectedItem)
        textViewAddress.onClick {
            launchMapIntent()
        }
        imageViewAddress.onClick {
            launchMapIntent()
        }
        // Passes the current event to calendarHelper.addToCalendar; with no context or no event
        // the tap does nothing.
        textViewAddToCalendar.onClick {
            context?.let { ctx ->
                selectedItem?.let {
                    calendarHelper.addToCalendar(ctx, it)
                }
            }
        }
        // The callback is tied to viewLifecycleOwner, so it is removed when this view is destroyed
        // and does not pile up on the activity when the view is created again.
        val componentActivity: ComponentActivity? = activity
        // The enabled callback consumes the back press, so only the listener decides where to go.
        componentActivity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                listener?.onNavigateBack(previousFragment)
            }
        })
        imageViewCalendarIcon.onClick {
            context?.let { ctx ->
                selectedItem?.let {
                    calendarHelper.addToCalendar(ctx, it)
                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_event_details

    /**
     * Created with the fragment, so it exists before the calendar clicks in onViewInflated can
     * run, although it is declared below them.
     */
    private val calendarHelper: CalendarHelper = CalendarHelper()
    /**
     * Sent with the event to UserApi.createOtlWithEvent, which answers with the address of the
     * payment page.
     */
    val paymentUrl = "https://share.app.example/pay_event"
    /**
     * An event that is not joinable gets a dimmed, disabled button with a reason and no click
     * handler. The count is joined plus one for a creator. For example, capacity 8 with 7 joined
     * and a creator gives 8, so event_full; capacity 10 gives past_event.
     */
    private fun setupButtonJoinEvent(context: Context) {
        val event = selectedItem
        if (event != null && !event.isJoinable) {
            buttonJoinEvent.isClickable = false
            buttonJoinEvent.isEnabled = false
            buttonJoinEvent.alpha = 0.6f

            var participantCount = event.joined?.size ?: 0
            participantCount += if (event.createdBy != null) 1 else 0

            val res = buttonJoinEvent.resources
            buttonJoinEvent.text =
                res.getString(if (event.capacity!! < participantCount) R.string.event_full else if (event.capacity!! == participantCount) R.string.event_full else R.string.past_event)
            return
        }
        // Logged each time the view is bound for an event that reaches this point, including a
        // null event, which logs a null name.
        Bundle().apply {
            putString("event_name", event?.name)
        }.also {
            Firebase.analytics.logEvent(
                "User_Viewed_Joinable_Event",
                it
            )
        }
        buttonJoinEvent.onClick { clickedView ->
            Bundle().apply {
                putString("event_name", selectedItem?.name)
            }.also {
                Firebase.analytics.logEvent("Join_Event_Button_Clicked", it)
            }
            // A user without a profile photo gets the picture dialog instead of any join path.
            // Otherwise premium users join directly, users with seats left get the free-reward
            // popup, and everyone else gets the payment popup.
            if (user?.image != null) {
                if (user?.isPremium == true) {
                    joinAsPremium(context, clickedView)
                } else {
                    // Attend closes the popup and joins with a reward; Not now only closes it.
                    if (user?.rewards != null && user!!.rewards!! > 0) {
                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.popup_free_event_right)
                        val tvDetails = dialog.findViewById<View>(R.id.popup_free_event_right_textview_details) as TextView
                        val buttonAttend = dialog.findViewById<View>(R.id.popup_free_event_right_button_attend) as Button
                        val buttonNotNow = dialog.findViewById<View>(R.id.popup_free_event_right_button_not_now) as Button
                        val res = resources
                        tvDetails.text = res.getString(R.string.free_coupon_info) + " " + selectedItem?.groupBenefit + "\n" + res.getString(R.string.cheers)
                        buttonAttend.onClick { attendView ->
                            dialog.dismiss()
                            joinWithReward(context, attendView)
                        }
                        buttonNotNow.onClick {
                            dialog.dismiss()
                        }
                        dialog.show()
                    } else {
                        // Logs the popup view, then adds the group benefit after the layout's
                        // description text. Attend asks the server for a payment page.
                        Bundle().apply {
                            putString("event_name", selectedItem?.name)
                        }.also { Firebase.analytics.logEvent("Join_Event_Payment_Popup_Viewed", it) }
                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.popup_event_info)
                        val buttonAttend = dialog.findViewById<View>(R.id.popup_event_info_button_attend) as Button
                        val buttonNotNow = dialog.findViewById<View>(R.id.popup_event_info_button_not_now) as Button
                        val tvDescription = dialog.findViewById<View>(R.id.popup_event_info_textview_description) as TextView
                        tvDescription.text = tvDescription.text.toString() + selectedItem?.groupBenefit
                        buttonAttend.onClick {
                            dialog.dismiss()
                            createOtlWithEvent(context)
                        }
                        buttonNotNow.onClick {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            } else {
                ImageHelper.showPictureDialog(this@EventDetailsFragment, resources
                    .getString(R.string.popup_profile_info_join_event))
            }
        }
    }

    /**
     * Asks the server for a payment page for the event. onMessage logs the launch and opens
     * EventPaymentActivity with request code 641, which onActivityResult checks. onUnauthorized
     * and onNoResponse do nothing.
     */
    private fun createOtlWithEvent(context: Context) {
        UserApi.createOtlWithEvent(activity as Activity, paymentUrl, selectedItem!!, object : MessageCallback {
            override fun onUnauthorized() {
            }

            override fun onError(string: String) {
                // The message dialog is attached to the first child of android.R.id.content; with
                // no such child the error is not shown.
                val contentView = activity?.findViewById<View>(android.R.id.content)
                val rootView = (contentView as? ViewGroup)?.getChildAt(0)
                if (rootView != null) {
                    MessageDialog(string, AnkoContext.create(requireActivity(), rootView))
                }
            }

            override fun onNoResponse() {
            }

            override fun onMessage(url: String) {
                Bundle().apply {
                    putString("event_name", selectedItem?.name)
                }.also {
                    Firebase.analytics.logEvent("Join_Event_Payment_Page_Launch", it)
                }
                val intent = EventPaymentActivity.Companion.createIntent(context, url)
                // Result is handled in onActivityResult
                startActivityForResult(intent, 641)
            }
        })
    }

    /**
     * On success, an event whose joined list already holds uuid is left alone. Otherwise uuid is
     * added to the shared event's joined list before the view check, so the holder shows the join
     * even if this screen is gone. Then a confirmation dialog tells the listener, and the current
     * user is fetched and saved.
     */
    private fun joinWithReward(context: Context, attendView: View?) {
        EventApi.joinWithReward(activity as Activity, selectedItem!!.uuid!!, object : ApiCallback {
            override fun onSuccess() {
                if (!selectedItem!!.joined.isNullOrEmpty() && selectedItem!!.joined!!.contains(uuid)) {
                    return
                }
                selectedItem!!.joined!!.add(uuid)
                // The answer can come after the user has left this screen; its views are gone.
                if (view == null) return
                val msg = resources.getString(R.string.registered_to_event, selectedItem!!.name)
                ConfirmDialog(msg, AnkoContext.create(requireActivity(), attendView!!)) {
                    listener?.onEventUpdated(selectedItem!!)
                }
                // The saved user is replaced by the server's current copy after the join.
                UserApi.getCurrentUser(context) { currentUser ->
                    UserApi.saveUser(context, currentUser)
                }
            }

            override fun onUnauthorized() {

            }

            override fun onError(string: String) {
                val contentView = activity?.findViewById<View>(android.R.id.content)
                val rootView = (contentView as? ViewGroup)?.getChildAt(0)
                if (rootView != null) {
                    MessageDialog(string, AnkoContext.create(requireActivity(), rootView))
                }
            }

            override fun onNoResponse() {

            }
        })
    }

    /**
     * Same flow as joinWithReward, but through the premium join call, and the local joined list is
     * not changed here. Only the confirmation dialog and the saved user refresh follow success.
     */
    private fun joinAsPremium(context: Context, clickedView: View?) {
        EventApi.joinAsSuperFoody(activity as Activity, selectedItem!!.uuid!!, object : ApiCallback {
            override fun onSuccess() {
                if (!selectedItem!!.joined.isNullOrEmpty() && selectedItem!!.joined!!.contains(uuid)) {
                    return
                }
                // The answer can come after the user has left this screen; its views are gone.
                if (view == null) return
                val msg = resources.getString(R.string.registered_to_event, selectedItem!!.name)
                ConfirmDialog(msg, AnkoContext.create(requireActivity(), clickedView!!)) {
                    listener?.onEventUpdated(selectedItem!!)
                }
                UserApi.getCurrentUser(context) { currentUser ->
                    UserApi.saveUser(context, currentUser)
                }
            }

            override fun onUnauthorized() {

            }

            override fun onError(string: String) {
                val contentView = activity?.findViewById<View>(android.R.id.content)
                val rootView = (contentView as? ViewGroup)?.getChildAt(0)
                if (rootView != null) {
                    MessageDialog(string, AnkoContext.create(requireActivity(), rootView))
                }
            }

            override fun onNoResponse() {

            }
        })
    }

    companion object {
        /**
         * The event travels as a serializable argument under "event" and is read back in onCreate,
         * together with previousFragment.
         */
        fun newInstance(event: Event, previousFragment: String): Fragment {
            val fragment = EventDetailsFragment()
            fragment.arguments = bundleOf("event" to event, "previousFragment" to previousFragment)
            return fragment
        }
    }

    /**
     * Handles two groups of results: request 641 from the payment page, and the gallery, camera
     * and crop results for a profile picture. A result that is not RESULT_OK does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the payment page
        if (requestCode == 641 && resultCode == Activity.RESULT_OK) {
            // After payment, the user and then the event are fetched again. The screen confirms,
            // redraws the participants and saves the user only when the server's joined list holds
            // the user's id. A failed event fetch is ignored.
            UserApi.getCurrentUser(context!!) { user ->
                // The user may have left this screen before the answer came; then there is no
                // context and nothing more is asked.
                EventApi.getEvent(context ?: return@getCurrentUser, selectedItem?.uuid!!, { eventUpdated ->
                    val contentView = activity?.findViewById<View>(android.R.id.content)
                    val rootView = (contentView as? ViewGroup)?.getChildAt(0)
                    if (rootView != null) {
                        val joined = eventUpdated.joined
                        if (joined != null && joined.contains(user.uuid)) {
                            // The server's event, which lists the user, replaces the one shown, so
                            // the listener and onResume see the joined state.
                            selectedItem = eventUpdated
                            val msg =
                                resources.getString(R.string.registered_to_event, selectedItem!!.name)
                            ConfirmDialog(msg, AnkoContext.create(requireActivity(), rootView)) {
                                listener?.onEventUpdated(selectedItem!!)
                            }
                            // Rebuilds the participant row from the server's lists.
                            populateParticipants(eventUpdated)
                            context?.let {
                                UserApi.saveUser(it, user)
                            }
                        }
                    }
                }, { })
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A gallery pick is cropped to a 1:1 square into a cache file named by a
                // timestamp; a result with no image URI stops here.
                ImageHelper.pickRequestCode -> {
                    val imageUri = data!!.data
                    val imageName = AppUtils.currentTimestamp() + ".jpg"
                    if (imageUri == null) return
                    val cacheFile = File(activity!!.cacheDir, imageName)
                    val destinationUri: Uri = Uri.fromFile(cacheFile)
                    UCrop.of(imageUri, destinationUri).withAspectRatio(1f, 1f).withOptions(optionsUCrop).start(context!!, this, UCrop.REQUEST_CROP)
                }
                // The photo at ImageHelper.photoPath is turned upright by its EXIF orientation
                // before cropping. It is then rewritten as a full-quality JPEG under a timestamped
                // cache name. Orientations other than 90, 180 and 270 pass through unchanged.
                ImageHelper.cameraRequestCode -> {
                    val photoPath = ImageHelper.photoPath
                    val imageFile = File(photoPath)
                    var bitmap: Bitmap? = MediaStore.Images.Media.getBitmap(context?.contentResolver, Uri.fromFile(imageFile))
                    if (bitmap == null) return
                    val ei = ExifInterface(Uri.fromFile(imageFile).path)
                    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    bitmap = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 ->      ImageHelper.rotateBitmap(bitmap, 90f)
                        ExifInterface.ORIENTATION_ROTATE_180 ->     ImageHelper.rotateBitmap(bitmap, 180f)
                        ExifInterface.ORIENTATION_ROTATE_270 ->     ImageHelper.rotateBitmap(bitmap, 270f)
                        else -> bitmap
                    }
                    val cameraCacheDir = context!!.applicationContext.cacheDir
                    val imageName = "image" + System.currentTimeMillis().toString() + ".jpg"
                    photoFile = File(cameraCacheDir, imageName)
                    photoFile.createNewFile()
                    val imageOutputStream = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream)
                    val imageBytes = imageOutputStream.toByteArray()
                    val fos = FileOutputStream(photoFile)
                    fos.write(imageBytes)
                    fos.flush()
                    fos.close()
                    // The crop writes to a second cache file, so the upright copy stays in place
                    // as UCrop's source.
                    val croppedImageName = AppUtils.currentTimestamp()
                    val imageUri = Uri.fromFile(photoFile)
                    val cacheFile = File(context!!.applicationContext.cacheDir, croppedImageName)
                    val destinationUri: Uri = Uri.fromFile(cacheFile)
                    UCrop.of(imageUri, destinationUri).withAspectRatio(1f, 1f).withOptions(optionsUCrop).start(context!!, this, UCrop.REQUEST_CROP)
                }
                // Uploads the cropped image with the saved user. On success, user is read again
                // from storage, so a later join click sees the saved user as it is after the
                // upload. Errors are ignored.
                UCrop.REQUEST_CROP -> {
                    outputUri = UCrop.getOutput(data!!)
                    UserApi.updateUser(activity as Activity, user!!, outputUri, object : ApiCallback {
                        override fun onSuccess() {
                            user = UserApi.getSavedUser(activity as Activity)
                        }
                        override fun onError(message: String) {}
                        override fun onNoResponse() {}
                        override fun onUnauthorized() {}
                    })
                }
            }
        }
    }

    /**
     * If the host does not implement EventDetailsListener, the cast failure is caught and listener
     * stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as EventDetailsListener
        } catch (e: ClassCastException) {
            // The host does not listen to this fragment
        }
    }

    /**
     * The "event" argument is required: the cast to a non-null Event throws when it is missing.
     * The event is stored in SelectedItemHolder through selectedItem.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        selectedItem = arguments?.getSerializable("event") as Event
        previousFragment = arguments?.getString("previousFragment")

        // The crop options are built here, before any result can arrive, since both crop starts in
        // onActivityResult read them.
        optionsUCrop = UCrop.Options()
        optionsUCrop.setAllowedGestures(0, 0, 0)
        optionsUCrop.setHideBottomControls(false)
        optionsUCrop.setStatusBarColor(ContextCompat.getColor(context!!, R.color.black))
        optionsUCrop.setToolbarColor(resources.getColor(R.color.white))
        optionsUCrop.setToolbarWidgetColor(resources.getColor(R.color.black))
    }

    /**
     * Adds menu_toolbar, whose action_share item onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_toolbar, menu)
    }

    /**
     * Called once the map that onResume asked for is ready. It places a marker at the event,
     * centres the camera on it and zooms to 12. Marker and map taps both go to launchMapIntent.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        // The location name holds the coordinates as "(longitude latitude)"
        val longitude = selectedItem?.location?.name?.let { it.substring(1, it.indexOf(" ")).toDouble() }
        val latitude = selectedItem?.location?.name?.let{ it.substring(it.indexOf(" ")+1, it.length-1).toDouble() }

        if (googleMap != null) {
            val latLng = LatLng(latitude!!, longitude!!)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.title("Marker")
            googleMap.addMarker(markerOptions)
        }
        val updatedCameraCenter: CameraUpdate = CameraUpdateFactory.newLatLng(LatLng(latitude!!, longitude!!))

        val zoom: CameraUpdate = CameraUpdateFactory.zoomTo(12f)
        googleMap?.moveCamera(updatedCameraCenter)
        googleMap?.animateCamera(zoom)

        // Returning true consumes the marker tap, so the map's own marker handling does not run.
        googleMap?.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener {
            launchMapIntent()
            true
        })

        googleMap?.setOnMapClickListener(GoogleMap.OnMapClickListener {
            launchMapIntent()
        })
    }

    /**
     * Share and home are consumed here; any other item returns false and is left to other
     * handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                shareEvent()
                return true
            }
            android.R.id.home -> {
                listener?.onNavigateBack(previousFragment)
                return true
            }
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A granted first result goes on to ImageHelper.requestCameraPermission. A denial, or an
        // empty result, shows camera_permission_denied.
        if (requestCode == ImageHelper.permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) ImageHelper.requestCameraPermission(this)
            else {
                val contentView = activity?.findViewById<View>(android.R.id.content)
                val rootView = (contentView as? ViewGroup)?.getChildAt(0)
                if (rootView != null) {
                    val messageString = getString(R.string.camera_permission_denied)
                    MessageDialog(messageString, AnkoContext.create(requireActivity(), rootView))
                }
            }
        }
    }

    /**
     * Hides the join button for the creator and for a user already in joined, keeping its space in
     * the layout. It then asks for the map on every resume, and onMapReady does the rest. The
     * layout must hold a SupportMapFragment under R.id.map.
     */
    override fun onResume() {
        super.onResume()
        if (selectedItem?.createdBy!! == uuid) buttonJoinEvent.visibility = View.INVISIBLE else {
            if (!selectedItem?.joined.isNullOrEmpty() && selectedItem?.joined!!.contains(
                    uuid
                )
            ) {
                buttonJoinEvent.visibility = View.INVISIBLE
            }
        }
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }
}
