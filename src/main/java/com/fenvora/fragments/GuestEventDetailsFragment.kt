/*
 * Shows one event's details to a guest and passes the guest's actions up to the hosting activity.
 * onCreate reads the event and region from the arguments that newInstance stored, and onCreateView
 * binds every view, then fills in the text, date badge, photo, participant list, reservation
 * status and join-button state. Joining and going back are handed to the OnEventDetailsListener
 * that onAttach takes from the host context. Address taps open a maps app or
 * EventLocationActivity. onResume asks the child map fragment for its map, and onMapReady places a
 * marker from coordinates parsed out of the location name.
 */
package com.fenvora.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.R
import com.fenvora.activities.EventLocationActivity
import com.fenvora.customviews.SquareImageView
import com.fenvora.model.Event
import com.fenvora.model.Region
import com.fenvora.participants.Participant
import com.fenvora.participants.ParticipantAdapter
import com.fenvora.participants.ParticipantType
import com.fenvora.util.DateUtils2
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class GuestEventDetailsFragment : Fragment(), OnMapReadyCallback {
    companion object {
        /**
         * Stores both objects as Serializable under "event" and "keyRegion", the same keys
         * onCreate reads back, so the fragment must be built here for onCreateView's event!! and
         * the back handlers' region!! to succeed.
         */
        fun newInstance(event: Event, region: Region): Fragment {
            val fragment = GuestEventDetailsFragment()
            val args = Bundle()
            args.putSerializable("event", event)
            args.putSerializable("keyRegion", region)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned only in onAttach, and only this class can set it. Every join and back action goes
     * through it, and a null listener makes those taps do nothing.
     */
    var listener: OnEventDetailsListener? = null
        private set
    private var event: Event? = null
    private var region: Region? = null

    lateinit var buttonJoinEvent: Button

    private var rootView: View? = null

    lateinit var textViewReservationStatus: TextView

    lateinit var imageViewReservationStatus: ImageView

    lateinit var imageViewInfo: ImageView

    lateinit var imageViewAddress: ImageView

    lateinit var textViewDescription: TextView

    lateinit var textViewAddress: TextView

    lateinit var textViewTime: TextView

    lateinit var textViewTitle: TextView

    lateinit var textViewDate: TextView

    lateinit var textViewAttendeeInformation: TextView

    lateinit var textViewDiscussion: TextView

    lateinit var recyclerViewParticipants: RecyclerView

    lateinit var imageViewEventPhoto: SquareImageView

    lateinit var appbar: AppBarLayout

    lateinit var collapsingToolbarLayout: CollapsingToolbarLayout

    lateinit var buttonShareEvents: Button

    /**
     * Kept on the fragment rather than in onCreateView, so it outlives its views; onCreateView
     * clears it before filling it again.
     */
    private var participants = ArrayList<Participant>()

    /**
     * The host activity must implement this, because onAttach casts the context to it.
     */
    interface OnEventDetailsListener {
        fun onJoinEvent(context: Context)
        fun onNavigateBack(region: Region)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is never null here, so a context that does not implement the interface
        // throws ClassCastException at attach time instead of yielding null.
        listener = context as OnEventDetailsListener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Casting an absent value to the non-null Event or Region type throws, so both keys
            // must be present whenever arguments exist.
            event = args.getSerializable("event") as Event
            region = args.getSerializable("keyRegion") as Region
        }
    }

    /**
     * Called only because onCreateView calls setHasOptionsMenu(true); the inflated menu supplies
     * the action_share item handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_toolbar, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var address: String?
        var description: String?

        rootView = inflater.inflate(R.layout.fragment_event_details, container, false)
        val view = rootView as View

        activity?.window?.setSharedElementsUseOverlay(false)
        setHasOptionsMenu(true)

        // The root must hold focus for its key listener to receive the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back key so the default back handling does not also
                // run. Only the key down of a press navigates, so one press navigates once. region!!
                // throws if the fragment was not created through newInstance.
                if (event.action == KeyEvent.ACTION_DOWN) listener?.onNavigateBack(region!!)
                true
            } else
                false
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        textViewAddress = view.findViewById(R.id.fragment_event_details_textview_address)
        textViewDate = view.findViewById(R.id.fragment_event_details_day_month)
        textViewDescription = view.findViewById(R.id.fragment_event_details_textview_description)
        textViewTitle = view.findViewById(R.id.fragment_event_details_textview_title)
        val textViewHostedBy: TextView = view.findViewById(R.id.fragment_event_details_textview_hosted_by)
        textViewDiscussion = view.findViewById(R.id.fragment_event_details_textview_discussion)
        textViewAttendeeInformation = view.findViewById(R.id.fragment_event_details_textview_attendee_information)
        textViewTime = view.findViewById(R.id.fragment_event_details_textview_time)
        recyclerViewParticipants = view.findViewById(R.id.fragment_event_details_recyclerview_participants)
        buttonShareEvents = view.findViewById(R.id.fragment_event_details_button_share)
        buttonJoinEvent = view.findViewById(R.id.fragment_event_details_button_join_event)
        imageViewEventPhoto = view.findViewById(R.id.fragment_event_details_picture)
        textViewReservationStatus = view.findViewById(R.id.fragment_event_details_textview_reservation_text)
        imageViewReservationStatus = view.findViewById(R.id.fragment_event_details_reservation_icon)
        imageViewInfo = view.findViewById(R.id.fragment_event_details_imageview_info)
        imageViewAddress = view.findViewById(R.id.fragment_event_details_locationmarker)


        buttonShareEvents.onClick {
            shareEvent()
        }

        imageViewInfo.onClick {
            val context = view.context
            if (context != null) {
                val dialog = Dialog(context)
                dialog.setContentView(R.layout.popup_reservation_info)
                val button = dialog.findViewById<View>(R.id.popup_reservation_info_button_ok) as Button
                button.onClick {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        buttonJoinEvent.onClick {
            listener?.onJoinEvent(view.context)
        }

        val activity = activity as AppCompatActivity?

        appbar = view.findViewById(R.id.fragment_event_details_appbar)

        // Making the toolbar the action bar with the up arrow enabled routes taps on that arrow to
        // android.R.id.home in onOptionsItemSelected.
        activity?.setSupportActionBar(toolbar)
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The app bar carries the shared-element name "event_transition", and the activity's enter
        // transition is postponed right after.
        ViewCompat.setTransitionName(appbar, "event_transition")

        activity?.supportPostponeEnterTransition()

        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar)
        collapsingToolbarLayout.title = view.resources.getString(R.string.label_event_details)
        collapsingToolbarLayout.setExpandedTitleColor(view.resources.getColor(android.R.color.transparent))
        collapsingToolbarLayout.setContentScrimColor(view.resources.getColor(R.color.white))
        collapsingToolbarLayout.setStatusBarScrimColor(view.resources.getColor(R.color.foodies_red))

        // The address falls back to the location's state when locationInfo is null or blank, and
        // it may still end up null.
        address = event!!.locationInfo

        if (address == null || address.isBlank()) {
            address = event!!.location?.state
        }

        textViewAddress.text = address

        description = event!!.description

        // The description view is filled first and hidden afterwards when the description is null
        // or blank.
        textViewDescription.setText(event!!.description)

        if (description == null || description.isBlank()) {
            textViewDescription.visibility = View.GONE
        }

        // The name and date must be non-null, otherwise the !! throws and the view is never
        // returned.
        textViewTitle.text = event!!.name!!
        textViewTime.text = DateUtils2.formatTime(event!!.date!!)

        // The first count is joined + interested + 1, and the second is capacity minus that count.
        // For example, capacity 10, 3 joined and 2 interested gives 6 and 4, and the second value
        // goes negative once the event is over capacity.
        var spots = view.resources.getString(R.string.event_details_attendee_information, (event!!.joined!!.size + event!!.interested!!.size + 1), (event!!.capacity!! - event!!.joined!!.size - event!!.interested!!.size - 1))

        textViewAttendeeInformation.text = spots
        // Runs after the text is set, so URLs, emails, phone numbers and the like in the
        // description become tappable.
        Linkify.addLinks(textViewDescription, Linkify.ALL)

        var date = DateUtils2.formatDate(event!!.date!!)
        val shortMonthNames = view.context.resources.getStringArray(R.array.short_month_names)
        // Expects formatDate to return a two-digit month first, then one separator character,
        // then the day. Month "03" selects index 2 of short_month_names, and the day is read from
        // index 3 to the end.
        val monthNumber = Integer.parseInt(date.substring(0, 2))
        var month = shortMonthNames[monthNumber - 1]
        var day = date.substring(3, date.length)
        // The day is shown above the short month name, for example "15\nMar".
        textViewDate.text = day + "\n" + month

        val builder = Picasso.get()

        // Loads the photo with Picasso and no fade-in animation.
        builder.load(event!!.image).noFade().into(imageViewEventPhoto)

        // A view made again for this same fragment starts the list afresh.
        participants.clear()
        // The creator, when present, is put at index 0, ahead of every joined entry.
        event!!.createdBy?.let {
            participants.add(0, (Participant(event!!.createdBy!!, ParticipantType.ATTENDANT)))
        }

        // Each joined uuid that matches a uuid already in the list is added again with the third
        // argument true, and each other uuid is added plainly. For example, creator "a" with
        // joined ["a", "b"] gives a, a(true), b.
        event!!.joined!!.forEach {
            var tmp = it
            participants.firstOrNull({ p -> p.uuid == it })?.let {
                participants.add(Participant(tmp, ParticipantType.ATTENDANT, true))
            } ?: participants.add(Participant(tmp, ParticipantType.ATTENDANT))
        }

        // The discussion text below calls onJoinEvent, the same callback as the join button.
        populateParticipants(participants)

        textViewDiscussion.onClick {
            listener?.onJoinEvent(view.context)
        }

        // Only "confirmed" and "cancelled" change the status text and tint, and any other status
        // keeps the layout's defaults.
        if (event!!.status == "confirmed") {
            textViewReservationStatus.text = textViewReservationStatus.resources.getString(R.string.reservation_confirmed)
            textViewReservationStatus.textColor = textViewReservationStatus.resources.getColor(R.color.green_dark)
            imageViewReservationStatus.setColorFilter(
                    ContextCompat.getColor(imageViewReservationStatus.context, R.color.green_dark), PorterDuff.Mode.MULTIPLY)
        } else if (event!!.status == "cancelled") {
            textViewReservationStatus.text = textViewReservationStatus.resources.getString(R.string.reservation_failed)
            textViewReservationStatus.textColor = textViewReservationStatus.resources.getColor(R.color.red)

            imageViewReservationStatus.setColorFilter(
                    ContextCompat.getColor(imageViewReservationStatus.context, R.color.red), PorterDuff.Mode.MULTIPLY)
        }

        textViewAddress.onClick {
            openMap()
        }

        imageViewAddress.onClick {
            openMap()
        }

        // A non-joinable event gets a disabled, dimmed button. allSize counts joined users plus
        // the creator but not interested users, so capacity 5 with 4 joined and a creator gives 5
        // and "event full", while capacity 6 gives "past event".
        if (!event!!.isJoinable) {
            buttonJoinEvent.isClickable = false
            buttonJoinEvent.isEnabled = false
            buttonJoinEvent.alpha = 0.6f
            val allSize = event!!.joined!!.size + (if (event!!.createdBy != null) 1 else 0)

            buttonJoinEvent.text
            var string = if (event!!.capacity!! < allSize || event!!.capacity == allSize) R.string.event_full else R.string.past_event
            buttonJoinEvent.text = buttonJoinEvent.resources.getString(string)
        }

        return view
    }

    private fun populateParticipants(list: ArrayList<Participant>) {
        // The orientation is horizontal without reversal; the LinearLayout constant has the same
        // value as the RecyclerView one.
        val layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        recyclerViewParticipants.layoutManager = layoutManager
        // The adapter is set only while the fragment has a context, so without one the list stays
        // empty.
        context?.let {
            recyclerViewParticipants.adapter = ParticipantAdapter(list, event, it)
        }
    }

    /**
     * Overrides only to call super, so it releases nothing itself.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openMap() {
        // The location text is encoded for the geo query, so '&', '#' and '+' stay part of it. The
        // query uses the location's toString, not its name.
        val requestURI = Uri.parse("geo:0,0?q=" + Uri.encode(event?.location.toString()))
        val mapIntent = Intent(Intent.ACTION_VIEW, requestURI)
        mapIntent.setPackage("com.google.android.apps.maps")

        val packageManager = activity?.packageManager
        if (packageManager != null && mapIntent.resolveActivity(packageManager) != null) {
            startActivity(mapIntent)
        } else {
            val detailIntent = Intent(context, EventLocationActivity::class.java)
            detailIntent.putExtra("LOCATION", event?.location)
            startActivity(detailIntent)
        }
    }

    private fun shareEvent() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // Sends only the event's shareUrl as plain text, with no chooser, so the system resolves
        // the handler.
        share.putExtra(Intent.EXTRA_TEXT, event!!.shareUrl)
        share.type = "text/plain"
        startActivity(share)
    }

    override fun onMapReady(googleMap: GoogleMap?) {

        // the location name holds two space-separated numbers, each end wrapped in one delimiter character
        val coordinates = event?.location?.name;

        // Longitude runs from index 1 up to the first space, and latitude from after that space up
        // to the last character. A null name leaves both values null and the !! below throws, and
        // any non-numeric part throws NumberFormatException.
        val longitude = coordinates?.let { it.substring(1, coordinates.indexOf(" ")).toDouble() };
        val latitude = coordinates?.let { it.substring(coordinates.indexOf(" ") + 1, coordinates.length - 1).toDouble() };
        // The first number is the longitude and the second the latitude: a name holding 13.4 then
        // 52.5 puts the marker at latitude 52.5, longitude 13.4.

        val marker = LatLng(latitude!!, longitude!!)

        googleMap?.let {
            val markerOptions = MarkerOptions()
            markerOptions.position(marker);
            markerOptions.title("Marker");
            googleMap.addMarker(markerOptions)
        }
        // The camera jumps to the marker and then animates to zoom level 12.
        val update = CameraUpdateFactory.newLatLng(marker)
        val zoom = CameraUpdateFactory.zoomTo(12f)

        googleMap?.moveCamera(update)
        googleMap?.animateCamera(zoom)

        // Returning true consumes the tap, so the map's default marker handling does not run; a
        // tap on the marker or on the map opens the same location view.
        googleMap?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                openMap()

                return true;
            }
        })
        googleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(lng: LatLng) {
                openMap();
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                shareEvent()
                return true
            }
            // The up arrow behaves like the back key and hands the region to the host, which
            // throws if the fragment was created without arguments.
            android.R.id.home -> {
                listener?.onNavigateBack(region!!)
                return true
            }
            else -> return false
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast throws if no fragment exists with R.id.map. Each resume requests the map again,
        // and onMapReady runs once for each request, adding a marker and re-registering the
        // listeners each time.
        var fm = childFragmentManager?.findFragmentById(R.id.map);
        (fm as SupportMapFragment).getMapAsync(this);
    }
}
