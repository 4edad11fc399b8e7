/*
 * Shows one voucher place to a guest. onCreate reads the place, a region and a back flag from the
 * bundle that newInstance builds, and onCreateView fills the header, rating, hours, reviews and
 * buttons and wires every tap. Vouchers are fetched one id at a time and listed once all have
 * arrived. Back, home, create-event and voucher taps go to the host through
 * VoucherDetailsListener, which onAttach takes from the context. onResume asks the child
 * SupportMapFragment for its map; onMapReady marks the place from coordinates parsed from the
 * location name, and taps on the map, the marker, the address text or its icon all call openMap.
 */
package com.fenvora.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvora.R
import com.fenvora.ReviewsAdapter
import com.fenvora.activities.EventLocationActivity
import com.fenvora.activities.EventPaymentActivity
import com.fenvora.api.ApiClient
import com.fenvora.api.VoucherCallback
import com.fenvora.customviews.SquareImageView
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Region
import com.fenvora.model.Review
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.fenvora.recyclerviews.voucher.VoucherAdapter
import com.fenvora.util.DialogHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

@SuppressLint("RestrictedApi")
class GuestVoucherDetailsFragment : Fragment() , OnMapReadyCallback, VoucherAdapter.VoucherClickListener {
    private lateinit var rootView: View
    /**
     * Filled by the fetch callbacks in onCreateView in arrival order, and handed to VoucherAdapter
     * once its size equals the number of voucher ids.
     */
    private val vouchers: ArrayList<Voucher> = ArrayList()
    /**
     * Set in onCreate from the arguments. Every view step and callback reads it, so the fragment
     * must be made through newInstance or given the same bundle keys.
     */
    lateinit var voucherPlace: VoucherPlace
    /**
     * Day texts for the expanded hours view. onCreateView pads this list so indexes 0 to 6 exist
     * when the hours text is tapped.
     */
    val openingHours: ArrayList<String> = ArrayList()

    /**
     * Set in onAttach. Calls go through ?. so that nothing happens while it is null.
     */
    var listener: VoucherDetailsListener? = null

    /**
     * When true, back key-downs go to onBackRequested; when false, the first key event only sets
     * it to true.
     */
    var pressBack = false

    /**
     * Passed to onBackRequested by both the back key and the toolbar home button; read from the
     * arguments in onCreate.
     */
    var region: Region? = null

    lateinit var collapsingToolbar: CollapsingToolbarLayout
    lateinit var appBar: AppBarLayout

    lateinit var locationText: TextView
    lateinit var ratingText: TextView
    lateinit var categoryText: TextView
    lateinit var partnerPhoto: SquareImageView
    lateinit var placeNameText: TextView
    lateinit var callLayout: LinearLayout
    lateinit var vouchersRecyclerView: RecyclerView
    lateinit var reviewsRecyclerView: RecyclerView
    lateinit var reviewsTitle: TextView
    lateinit var openingHoursText: TextView
    lateinit var partnerAddressImage: ImageView
    lateinit var openingHoursShowMore: ImageView
    lateinit var showMenuButton: Button
    lateinit var createEventButton: Button
    lateinit var ratingBar: RatingBar
    lateinit var voucherTitleText: TextView
    lateinit var voucherBodyText: TextView
    lateinit var groupEventBenefitText: TextView


    companion object {
        /**
         * Stores the three values under the keys that onCreate reads. pressBack goes in with
         * putSerializable, and getBoolean still returns it because the bundle holds it as a
         * Boolean object. pressBack defaults to true.
         */
        fun newInstance(voucherPlace: VoucherPlace, region: Region, pressBack: Boolean = true): Fragment{
            val fragment = GuestVoucherDetailsFragment()
            val args = Bundle()
            args.putParcelable("keyVoucherPlace", voucherPlace)
            args.putSerializable("keyRegion", region)
            args.putSerializable("keyPressBack", pressBack)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Builds a geo URI query from the location's text form with spaces turned into '+', e.g. a
     * location printing as Main St 5 gives geo:0,0?q=Main+St+5. The intent is pinned to the Google
     * Maps package; when no package manager or no app resolves it, EventLocationActivity is opened
     * with the location under the LOCATION extra.
     */
    private fun openMap() {
        val uri = ("geo:0,0?q=" + voucherPlace.location.toString().replace(" ", "+"))
        val gmmIntentUri = Uri.parse(uri)
        val eventLocationIntent = Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri)
        eventLocationIntent.setPackage("com.google.android.apps.maps")
        val packageManager = activity?.packageManager
        if (packageManager != null && eventLocationIntent.resolveActivity(packageManager) != null) {
            startActivity(eventLocationIntent)
        } else {
            val intent = Intent(context, EventLocationActivity::class.java)
            intent.putExtra("LOCATION", voucherPlace.location)
            startActivity(intent)
        }
    }

    /**
     * Sends the place's share URL as plain text through ACTION_SEND, started directly without a
     * chooser.
     */
    private fun shareVoucher() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, voucherPlace.shareUrl )
            type = "text/plain"
        }
        startActivity(sendIntent)
    }

    /**
     * Any voucher tap, whatever voucher or place it carries, asks the host to create an event;
     * nothing happens when the fragment has no context.
     */
    override fun onVoucherClick(voucher: Voucher, voucherPlace: VoucherPlace) {
        context?.let {
            listener?.onCreateEventRequested(it)
        }
    }

    /**
     * The host context must implement VoucherDetailsListener, otherwise the cast throws when the
     * fragment attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as VoucherDetailsListener
    }
    /**
     * Implemented by the host activity: the fragment does not navigate itself but asks through
     * these two calls.
     */
    interface VoucherDetailsListener{
        fun onCreateEventRequested(context: Context)
        fun onBackRequested(region: Region)
    }

    /**
     * The arguments must be present, since onCreateView reads voucherPlace, which is only set
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            voucherPlace = arguments!!.getParcelable("keyVoucherPlace")!!
            pressBack = arguments!!.getBoolean("keyPressBack")
            region = arguments!!.getSerializable("keyRegion") as Region
        }
    }

    /**
     * Adds the toolbar menu whose share item is handled in onOptionsItemSelected; it runs because
     * onCreateView calls setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu( menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_toolbar, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_voucher_details, container, false)
        // Together with the event_transition name on the app bar and the postponed enter
        // transition below, this sets up the shared-element entry.
        activity?.window?.setSharedElementsUseOverlay(false)
        setHasOptionsMenu(true)
        // The root must be focusable and focused to get key events, otherwise the back-key
        // listener below never fires.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (pressBack) {
                // Back calls onBackRequested only when a region was passed in. Otherwise the event
                // is still consumed and nothing happens. Only the key-down of a press calls it; its
                // key-up is consumed as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && pressBack) {
                    if (event.action == KeyEvent.ACTION_DOWN) region?.let { listener?.onBackRequested(it) }
                    return@OnKeyListener true
                } else {
                    // Keys other than back go on to other handlers.
                    return@OnKeyListener false
                }
            } else {
                // With pressBack false, the first key event of any kind, back included, is
                // consumed only to set the flag, so that press does not go back.
                pressBack = true
                return@OnKeyListener true
            }
        })
        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar) as Toolbar
        partnerPhoto = rootView.findViewById(R.id.fragment_voucher_details_picture)
        ratingBar = rootView.findViewById(R.id.fragment_voucher_details_ratingbar)
        appBar = rootView.findViewById(R.id.fragment_event_details_appbar)
        (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The app bar is the shared element under event_transition, and the activity's enter
        // transition is postponed right after.
        ViewCompat.setTransitionName(appBar, "event_transition")
        (activity as AppCompatActivity?)?.supportPostponeEnterTransition()
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar)
        collapsingToolbar.title = rootView.resources.getString(R.string.details)
        // A transparent expanded title hides Details while the bar is open, so it shows only once
        // the bar collapses over the white scrim.
        collapsingToolbar.setExpandedTitleColor(rootView.resources.getColor(android.R.color.transparent))
        collapsingToolbar.setContentScrimColor(rootView.resources.getColor(R.color.white))
        collapsingToolbar.setStatusBarScrimColor(rootView.resources.getColor(R.color.foodies_red))

        locationText = rootView.findViewById(R.id.fragment_voucher_details_textview_location)
        placeNameText = rootView.findViewById(R.id.fragment_voucher_details_textview_name)
        ratingText = rootView.findViewById(R.id.fragment_voucher_details_textview_rating)
        showMenuButton = rootView.findViewById(R.id.fragment_voucher_details_button_show_menu)
        createEventButton = rootView.findViewById(R.id.fragment_voucher_details_button_create_group_event)
        callLayout = rootView.findViewById(R.id.fragment_voucher_details_linearlayout_call)
        categoryText = rootView.findViewById(R.id.fragment_voucher_details_textview_category)
        vouchersRecyclerView = rootView.findViewById(R.id.fragment_voucher_details_recyclerview_vouchers)
        reviewsRecyclerView = rootView.findViewById(R.id.fragment_voucher_details_recyclerview_reviews)
        reviewsTitle = rootView.findViewById(R.id.fragment_voucher_details_textview_title_review)
        openingHoursText = rootView.findViewById(R.id.fragment_voucher_details_textview_openinghours)
        partnerAddressImage = rootView.findViewById((R.id.fragment_voucher_details_locationmarker))
        openingHoursShowMore = rootView.findViewById(R.id.fragment_voucher_details_imagebutton_show_openinghours)
        voucherTitleText = rootView.findViewById(R.id.fragment_voucher_details_textview_voucher_title)
        voucherBodyText = rootView.findViewById(R.id.fragment_voucher_details_textview_voucher_body)
        groupEventBenefitText = rootView.findViewById(R.id.fragment_voucher_details_textview_groupevent_benefit)

        // The place must have a location; its state fills the location line.
        locationText.text = voucherPlace.location!!.state
        placeNameText.text = voucherPlace.name
        // Shows, e.g., 4.5 (12) for averageRating 4.5 over numRating 12.
        ratingText.text = ("${voucherPlace.averageRating} (${voucherPlace.numRating})")
        categoryText.text = voucherPlace.category
        ratingBar.rating = voucherPlace.averageRating.toFloat()

        // Only the second image is used, so with zero or one image no photo is loaded. fetch()
        // starts loading into Picasso's cache, and into() then fills the square view.
        if (!voucherPlace.images.isNullOrEmpty() && voucherPlace.images!!.size > 1) {
            val photoRequest = Picasso.get().load(voucherPlace.images?.get(1))
            photoRequest.fetch()
            photoRequest.into(partnerPhoto)
        }

        // An empty or null day is stored as the "closed" text, so every day keeps its slot in the
        // seven-entry list; days the place lists none for get it too.
        for (a in voucherPlace.openingHours) {
            if (!a.isNullOrEmpty()) {
                openingHours.add(a)
            } else {
                openingHours.add(rootView.resources.getString(R.string.closed))
            }
        }
        while (openingHours.size < 7) openingHours.add(rootView.resources.getString(R.string.closed))

        // Until a tap, the hours text is the resource as stored; the handlers below format it with
        // all seven day entries.
        openingHoursText.text = rootView.resources.getString(R.string.opening_hours_list)

        // Null counts as off: only isGroupEvent == true keeps the button. INVISIBLE keeps its
        // space in the layout.
        if (voucherPlace.isGroupEvent != true) {
            createEventButton.visibility = View.INVISIBLE
        }

        val groupEventBenefit = voucherPlace.groupBenefit
        // A blank benefit hides the link. Otherwise a tap opens a dialog whose confirm button
        // dismisses it and then clicks createEventButton, which reuses that button's handler.
        if (groupEventBenefit.isNullOrBlank()) {
            groupEventBenefitText.visibility = View.GONE
        }else {
            groupEventBenefitText.onClick {

                DialogHelper.showDialog(rootView.context,
                        rootView.resources.getString(R.string.group_event_benefit),
                        voucherPlace.groupBenefit!!,
                        getString(R.string.create_event_button),
                        getString(R.string.cancel_button),
                        {dialog: Dialog ->
                            dialog.dismiss()
                            createEventButton.performClick()},
                        {dialog: Dialog -> dialog.dismiss()})
            }
        }

        // Reviews without a comment are dropped; the title and list become visible only when at
        // least one remains.
        val lastReviews = voucherPlace.lastReviews.filter { r -> r.comment !=null }.toMutableList()
        if (lastReviews.isNotEmpty()) {
            reviewsTitle.visibility = View.VISIBLE
            reviewsRecyclerView.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
            reviewsRecyclerView.layoutManager = layoutManager
            val reviews = voucherPlace.lastReviews
                    .filter {r -> r.comment != null}
                    .toMutableList() as ArrayList<Review>
            reviewsRecyclerView.adapter = ReviewsAdapter(reviews, rootView.context)
        }
        createEventButton.onClick {
            context?.let {
                listener?.onCreateEventRequested(it)
            }
        }

        val voucherPlaceMenu = voucherPlace.menu
        // A blank or null menu hides the button with GONE, so it takes no space.
        if (voucherPlaceMenu.isNullOrBlank()) {
            showMenuButton.visibility = View.GONE
        }

        showMenuButton.onClick {
            context?.let {
                val menu = voucherPlace.menu
                if (!menu.isNullOrBlank()) {
                    // Opens the menu string in EventPaymentActivity for a result under request
                    // code 517.
                    startActivityForResult(EventPaymentActivity.Companion.createIntent(it, menu), 517)
                } else {
                    // If the menu is blank at tap time, a MessageDialog is anchored to the first
                    // child of the activity's content view; if that child is missing, nothing is
                    // shown.
                    activity?.also { activity ->
                        val view = activity.findViewById<View>(android.R.id.content)
                        val viewGroup = view as? ViewGroup
                        val snackBarParentView = viewGroup?.getChildAt(0)
                        if (snackBarParentView != null) {
                            val msg = resources.getString(R.string.menu_not_available)
                            val parentView = AnkoContext.create(requireActivity(), snackBarParentView)
                            MessageDialog(msg, parentView)
                        }
                    }

                }
            }
        }

        openingHoursText.onClick {
            // Lifts the line limit to 10, formats the resource with the seven day texts and hides
            // the arrow. The arrow's handler below does the same.
            openingHoursText.maxLines = 10
            openingHoursText.text = resources.getString(R.string.opening_hours_list,
                    openingHours[0], openingHours[1], openingHours[2],
                    openingHours[3], openingHours[4], openingHours[5], openingHours[6])
            openingHoursShowMore.visibility = View.GONE
        }
        openingHoursShowMore.onClick {
            openingHoursText.maxLines = 10
            openingHoursText.text = resources.getString(R.string.opening_hours_list,
                    openingHours[0], openingHours[1], openingHours[2],
                    openingHours[3], openingHours[4], openingHours[5], openingHours[6])
            openingHoursShowMore.visibility = View.GONE
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        vouchersRecyclerView.layoutManager = layoutManager

        // With no voucher ids, the voucher title and body are hidden and the list gets no adapter.
        if(voucherPlace.vouchers.isNullOrEmpty()) {
            voucherTitleText.visibility = View.GONE
            voucherBodyText.visibility = View.GONE
        }
        // Each voucher id is fetched separately. Results are appended in arrival order, not id
        // order, to a list that starts empty again when the view is made again.
        vouchers.clear()
        for (voucherId in voucherPlace.vouchers.orEmpty()){
            ApiClient.fetchVoucher(voucherId, activity as Activity,
                    object : VoucherCallback {
                        override fun onItemLoaded(item: Voucher?) {
                            // Null items are skipped without being counted.
                            if (item != null) {
                                vouchers.add(item)
                                // Show the list only once every voucher of the place has been loaded
                                if (vouchers.size == voucherPlace.vouchers!!.size) {
                                    activity?.let {
                                        // Built on the shared list. This fragment becomes the
                                        // click listener, so voucher taps reach onVoucherClick.
                                        vouchersRecyclerView.adapter = VoucherAdapter(it, vouchers, voucherPlace, true)
                                        val adapter = vouchersRecyclerView.adapter as VoucherAdapter
                                        adapter.setListener(this@GuestVoucherDetailsFragment)
                                    }
                                }
                            }
                        }

                        // No response and no authorization add nothing; after either, the count
                        // stays below the number of ids and the list gets no adapter.
                        override fun onNoResponse() {
                        }

                        override fun onUnauthorized() {

                        }
                    }
            , false)
        }
        callLayout.onClick {
            val phone = voucherPlace.phoneNumber
            val intent: Intent
            // ACTION_DIAL opens the dialer prefilled, not a call; without a phone number it opens
            // with the fixed fallback below.
            if (phone != null)
                intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))
            else
                intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+0", null))
            startActivity(intent)
        }
        locationText.onClick {
            openMap()
        }

        partnerAddressImage.onClick {
            openMap()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Share sends the URL, and home sends the region back to an attached host. Both return true to
     * mark the item handled; anything else returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_share -> {
                shareVoucher()
                return true
            }
            android.R.id.home -> {
                if (listener != null){
                    listener!!.onBackRequested(region!!)
                }
                return true
            }
        }


        return false
    }
    override fun onResume() {
        super.onResume()
        val fragmentManager = childFragmentManager
        // Runs on every resume, so onMapReady is called again each time; the layout must hold a
        // child map fragment with id map.
        val fragment = fragmentManager?.findFragmentById(R.id.map) as SupportMapFragment
        fragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap?) {
        val marker = voucherPlace.location?.name
        val lng: Double?
        val lat: Double?

        // The string holds two numbers separated by a space, with one extra character at each end
        if(marker != null){
            // The first number is the longitude and the second the latitude: "(13.4 52.5)" gives a
            // marker at LatLng(52.5, 13.4).
            lng = marker.substring(1, marker.indexOf(" ")).toDouble()
            lat = marker.substring(marker.indexOf(" ")  + 1, marker.length - 1).toDouble()
        }
        else {
            lng = null
            lat = null
        }
        // Without coordinates there is no marker and the camera stays; a tap still opens the map.
        if (lng != null && lat != null) {
            // One marker titled Marker is added; the camera centres on it and then animates to
            // zoom 12.
            map?.addMarker(MarkerOptions().position(LatLng(lat, lng)).title("Marker"))
            val update = CameraUpdateFactory.newLatLng(LatLng(lat, lng))
            val zoom = CameraUpdateFactory.zoomTo(12f)
            map?.moveCamera(update)
            map?.animateCamera(zoom)
        }
        // Map taps and marker taps both open the full map. Returning true from the marker listener
        // stops the map's default marker handling.
        map?.setOnMapClickListener {
            openMap()
        }
        map?.setOnMarkerClickListener {
            openMap()
            return@setOnMarkerClickListener true
        }
    }
}
