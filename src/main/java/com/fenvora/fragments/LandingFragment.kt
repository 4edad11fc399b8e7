/*
 * Builds the landing screen: the user's country, a promotional banner, and horizontal lists of all
 * events, the user's own events and food categories. Taps are forwarded to the hosting activity
 * through LandingFragmentListener. On inflation it stores the saved user and three horizontal
 * layout managers in LayoutManagerHolder. It then either loads the four sections or, when the
 * profile has no location name, first opens SelectRegionActivity under request code 206.
 * onActivityResult takes the chosen Region, updates the user on the server and, once that
 * succeeds, saves it locally and reloads all four sections.
 */
package com.fenvora.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.fenvora.CategoriesAdapter
import com.fenvora.R
import com.fenvora.SmallEventsAdapter
import com.fenvora.activities.CentralActivity
import com.fenvora.activities.SelectRegionActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.EventApi
import com.fenvora.api.BannersCallback
import com.fenvora.api.UserApi
import com.fenvora.api.CategoriesCallback
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.Banner
import com.fenvora.model.Event
import com.fenvora.model.LocationCategory
import com.fenvora.model.Region
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Serves as the click listener for both event adapters and the categories adapter, turning their
 * taps into LandingFragmentListener calls.
 */
class LandingFragment : BindingFragment(), SmallEventsAdapter.EventClickListener,
    CategoriesAdapter.CategoryClickListener {

    @BindView(R.id.recyclerViewMyEvents)
    lateinit var recyclerViewMyEvents: RecyclerView
    @BindView(R.id.recyclerViewAllEvents)
    lateinit var recyclerViewAllEvents: RecyclerView
    @BindView(R.id.recyclerViewCategories)
    lateinit var recyclerViewCategories: RecyclerView
    @BindView(R.id.imageViewNotification)
    lateinit var imageViewNotification: ImageView
    @BindView(R.id.imageViewBanner)
    lateinit var imageViewBanner: ImageView
    @BindView(R.id.linearLayoutShowMyEvents)
    lateinit var linearLayoutShowMyEvents: LinearLayout
    @BindView(R.id.linearLayoutShowAllEvents)
    lateinit var linearLayoutShowAllEvents: LinearLayout
    @BindView(R.id.linearLayoutAllEvents)
    lateinit var linearLayoutAllEvents: LinearLayout
    @BindView(R.id.linearLayoutMyEvents)
    lateinit var linearLayoutMyEvents: LinearLayout
    @BindView(R.id.linearLayoutCityContainer)
    lateinit var linearLayoutCityContainer: LinearLayout
    @BindView(R.id.textViewUserCity)
    lateinit var textViewUserCity: TextView
    @BindView(R.id.textViewBannerTitle)
    lateinit var textViewBannerTitle: TextView
    @BindView(R.id.textViewBannerBody)
    lateinit var textViewBannerBody: TextView
    @BindView(R.id.textViewDiscoverRestaurants)
    lateinit var textViewDiscoverRestaurants: TextView

    /**
     * Assigned only in onAttach; while it is null, every listener?. call in this class does
     * nothing.
     */
    var listener: LandingFragmentListener? = null
        private set
    /**
     * Passed along with every selected event so the host can tell which screen the tap came from;
     * never reassigned inside this class.
     */
    var fragmentTag = "LandingFragment"
        private set
    /**
     * Backing list for the all-events adapter; loadAllEvents refills it in place instead of
     * replacing the adapter.
     */
    private val allEvents = arrayListOf<Event>()

    override fun getLayoutResId(): Int = R.layout.fragment_landing

    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        super.onViewInflated(inflater, rootView)
        context?.let { context ->
            LayoutManagerHolder.setCurrentProfile(UserApi.getSavedUser(context))

            // This bundle is sent with every analytics event logged from this screen. It holds
            // nothing that names the user: no name, no email.
            val bundle = Bundle()

            Firebase.analytics.logEvent("Landing_Page_Viewed", bundle)

            // Each RecyclerView gets its own manager, because a LayoutManager can be attached to
            // only one RecyclerView at a time; new ones are made every time the view is inflated.
            LayoutManagerHolder.setLinearLayoutManagerMyEvents(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            LayoutManagerHolder.setLinearLayoutManagerAllEvents(
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            LayoutManagerHolder.setLinearLayoutManagerCategories(
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))

            recyclerViewMyEvents.layoutManager = LayoutManagerHolder.getLinearLayoutManagerMyEvents()
            recyclerViewAllEvents.layoutManager = LayoutManagerHolder.getLinearLayoutManagerAllEvents()
            recyclerViewCategories.layoutManager = LayoutManagerHolder.getLinearLayoutManagerCategories()

            // This adapter is created once, empty, and only its list changes afterwards; the
            // my-events and categories adapters are instead rebuilt on each load.
            recyclerViewAllEvents.adapter = SmallEventsAdapter(allEvents, context)
            (recyclerViewAllEvents.adapter as SmallEventsAdapter).setListener(this)

            imageViewNotification.onClick {
                Firebase.analytics.logEvent("Notification_Button_Clicked", bundle)
                listener?.onNotificationClicked()
            }

            textViewUserCity.text =
                LayoutManagerHolder.getCurrentProfile()?.location?.country?.replace("\\d".toRegex(), "")?.trim()
            // Digits are stripped and the text trimmed before this check, so a country of
            // "Unbekannt 12" becomes "Unbekannt" and is hidden, in any letter case. INVISIBLE
            // keeps the view's space, and a successful region update makes it visible again.
            if ((textViewUserCity.text as String).equals("Unbekannt", ignoreCase = true)) {
                textViewUserCity.visibility = View.INVISIBLE
            }

            // Without a location name the four loads are skipped here and the region picker opens;
            // they run instead from onActivityResult after a region comes back and the server
            // update succeeds.
            if (LayoutManagerHolder.getCurrentProfile()?.location?.name == null) {
                startActivityForResult(
                    SelectRegionActivity.createIntent(context, false),
                    206
                )
            } else {
                loadBanners()
                loadAllEvents()
                loadMyEvents()
                loadCategories()
            }

            linearLayoutShowAllEvents.onClick {
                Firebase.analytics.logEvent("All_Events_Listed", bundle)
                listener?.onAllEventsClicked()
            }
            linearLayoutShowMyEvents.onClick {
                Firebase.analytics.logEvent("My_Events_Listed", bundle)
                listener?.onMyEventsClicked()
            }
            // Tapping the city reuses request code 206, so both ways of opening the picker end in
            // the same onActivityResult path.
            linearLayoutCityContainer.onClick {
                startActivityForResult(
                    SelectRegionActivity.createIntent(context),
                    206
                )
            }
        }
    }

    private fun loadBanners() {
        context?.let { context ->
            ApiClient.fetchBanners(context, object : BannersCallback {
                override fun onBannersLoaded(bannerList: ArrayList<Banner>) {
                    // The answer can come after the user has left this screen; its views are gone.
                    if (view == null) return
                    // Only the first banner is shown; an empty list leaves the banner views as
                    // they were.
                    if (bannerList.size == 0) return
                    val banner = bannerList[0]
                    textViewBannerTitle.text = banner.title
                    textViewBannerBody.text = banner.body
                    val cornerDrawable = RoundedTransformationBuilder()
                    cornerDrawable.cornerRadiusDp(30f)
                    cornerDrawable.oval(false)
                    cornerDrawable.build()
                    Picasso.get().load(banner.image).into(imageViewBanner)
                    // The handler is replaced on each load, so a tap always opens the URL of the
                    // most recently loaded banner with ACTION_VIEW.
                    imageViewBanner.onClick {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(banner.url)
                        startActivity(i)
                    }
                }

                // The safe cast means a host other than CentralActivity gets no blocked-user
                // broadcast.
                override fun onUnauthorized() {
                    (activity as? CentralActivity)?.sendUserBlockedBroadcast()
                }

                override fun onError(message: String) {
                    val activity = this@LandingFragment.activity ?: return
                    val contentView = activity.findViewById<View>(android.R.id.content)
                    val vg = contentView as? ViewGroup
                    val rootView = vg?.getChildAt(0)
                    // The message is shown on the first child of the activity's content view. If
                    // there is none, or the fragment has left its activity, the error is not shown.
                    if (rootView != null) {
                        val snackBar = AnkoContext.create(context, rootView)
                        MessageDialog(message, snackBar)
                    }
                }

                // As with the other failures, only a CentralActivity host reacts; otherwise the
                // missing response goes unnoticed.
                override fun onNoResponse() {
                    (activity as? CentralActivity)?.showDisconnected()
                }
            })
        }
    }

    fun loadCategories() {
        context?.let {
            ApiClient.fetchFoodCategories(it, object : CategoriesCallback {
                override fun onCategoriesLoaded(places: ArrayList<LocationCategory>) {
                    if (view == null) return
                    // An empty list hides both the heading and the list; only a later non-empty
                    // load shows them again.
                    if (places.isEmpty()) {
                        textViewDiscoverRestaurants.visibility = View.GONE
                        recyclerViewCategories.visibility = View.GONE
                    } else {
                        context?.let { context ->
                            recyclerViewCategories.adapter = CategoriesAdapter(places, context)
                            (recyclerViewCategories.adapter as CategoriesAdapter).setListener(this@LandingFragment)
                            if (places.isNotEmpty()) {
                                recyclerViewCategories.visibility = View.VISIBLE
                                textViewDiscoverRestaurants.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onUnauthorized() {
                    (activity as? CentralActivity)?.sendUserBlockedBroadcast()
                }

                // Same display rule as the banner error, but the dialog context is taken from the
                // root view itself.
                override fun onError(message: String) {
                    val rootView = (activity?.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                    if (rootView != null) MessageDialog(message, AnkoContext.create(rootView.context, rootView))
                }

                override fun onNoResponse() {
                    (activity as? CentralActivity)?.showDisconnected()
                }
            })
        }
    }

    fun loadAllEvents() {
        context?.let {
            EventApi.getAllEvents(it) { events ->
                if (view == null) return@getAllEvents
                // An empty result hides the section but leaves allEvents holding whatever the
                // previous load put there.
                if (events.isEmpty()) {
                    linearLayoutAllEvents.visibility = View.GONE
                } else {
                    allEvents.clear()
                    allEvents.addAll(events)
                    recyclerViewAllEvents.adapter?.notifyDataSetChanged()
                    linearLayoutAllEvents.visibility = View.VISIBLE
                }
            }
        }
    }

    fun loadMyEvents() {
        // The request is made with the activity rather than the fragment context; no result is
        // requested once the fragment is detached.
        activity?.let { activity ->
            EventApi.getMyEvents(activity) { myEvents ->
                if (view == null) return@getMyEvents
                // An empty result hides the section, but an adapter with an empty list is still
                // installed below.
                if (myEvents.isEmpty()) {
                    linearLayoutMyEvents.visibility = View.GONE
                }
                // Events are sorted by date ascending and then reversed, so the newest come first:
                // dates 1, 3, 2 become 3, 2, 1.
                context?.let { context ->
                    recyclerViewMyEvents.adapter = SmallEventsAdapter(
                        myEvents.sortedBy { it.date }.reversed().toMutableList() as ArrayList<Event>,
                        context
                    )
                    (recyclerViewMyEvents.adapter as SmallEventsAdapter).setListener(this)
                    if (myEvents.isNotEmpty()) {
                        linearLayoutMyEvents.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both launch points use 206; other request codes and cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 206) {
            // The picker returns the chosen Region as a Serializable under the key "keyRegion".
            val region = data?.extras?.getSerializable("keyRegion") as Region
            context?.let { context ->
                LayoutManagerHolder.setCurrentProfile(UserApi.getSavedUser(context))
                LayoutManagerHolder.getCurrentProfile()?.apply {
                    location = region.location
                    activity?.let { activity ->
                        UserApi.updateUser(activity, this, null, object : ApiCallback {
                            // The country text is shown again, the user saved locally and the four
                            // sections reloaded only after the server accepts the change.
                            override fun onSuccess() {
                                this@LandingFragment.context?.let {
                                    textViewUserCity.text =
                                        this@apply.location?.country?.replace("\\d".toRegex(), "")
                                            ?.trim()
                                    textViewUserCity.visibility = View.VISIBLE
                                    UserApi.saveUser(it, this@apply)
                                    loadBanners()
                                    loadAllEvents()
                                    loadMyEvents()
                                    loadCategories()
                                }
                            }

                            // Failure callbacks are empty: the screen keeps its old state and
                            // nothing is saved locally.
                            override fun onError(message: String) {}

                            override fun onUnauthorized() {}

                            override fun onNoResponse() {}
                        })
                    }
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity and picked up in onAttach; each method is called from a
     * tap on this screen.
     */
    interface LandingFragmentListener {
        fun onEventSelected(event: Event, tag: String)
        fun onCategorySelected(categoryId: Int, categoryName: String)
        fun onNotificationClicked()
        fun onAllEventsClicked()
        fun onMyEventsClicked()
    }

    override fun onEventClick(event: Event) {
        listener?.onEventSelected(event, fragmentTag)
    }

    override fun onCategoryClicked(locationCategory: LocationCategory) {
        // The !! operators throw a NullPointerException if the tapped category has no id or no
        // name.
        listener?.onCategorySelected(
            locationCategory.id!!,
            locationCategory.categoryName!!
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The cast throws ClassCastException when the host does not implement
            // LandingFragmentListener.
            listener = context as LandingFragmentListener
        } catch (e: ClassCastException) {
            // A host without the listener simply gets no callbacks.
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }
}
