/*
 * Shows the voucher places of one category for the user's saved region, giving each place its
 * distance from the device's last known GPS fix when one exists. Pages from ApiClient go into a
 * per-load subject. A scan merges them into placesSubject, and combineLatest joins that with
 * locationSubject, which starts as Empty. Each combination clears and refills the shared places
 * list that PlacesAdapter holds. Picking another region saves it to the user and restarts loading,
 * while back presses and place taps go to the host's Listener.
 */
package com.fenvora.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.PreferencesStore
import com.fenvora.R
import com.fenvora.activities.CentralActivity
import com.fenvora.activities.SelectRegionActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.PlacesCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.PlaceWithDistance
import com.fenvora.model.Region
import com.fenvora.model.VoucherPlace
import com.fenvora.recyclerviews.places.PlacesAdapter
import com.fenvora.util.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList

class VoucherFragment : BindingFragment(), AnkoLogger, PlacesAdapter.PlaceClickListener {

    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 321
        private const val LOCATION_SETTINGS_REQUEST_CODE = 323
        /**
         * The two arguments are read back in onCreate under the same keys; categoryName is written
         * with putSerializable and read with getString.
         */
        fun newInstance(categoryId: Int, categoryName: String): Fragment {
            val fragment = VoucherFragment()
            val bundle = Bundle()
            bundle.putInt("categoryId", categoryId)
            bundle.putSerializable("categoryName", categoryName)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Location used to compute the distance to the places
         */
        sealed class ViewState {
            /** No location is known */
            object Empty : ViewState()

            /** [location] was received */
            class Located(val location: Location) : ViewState()
        }
    }

    @BindView(R.id.fragment_voucher_linearlayout_search_place)
    lateinit var linearLayoutContainer: LinearLayout

    @BindView(R.id.fragment_voucher_recyclerview_place_container)
    lateinit var placesRecyclerView: RecyclerView

    @BindView(R.id.fragment_voucher_textview_user_city)
    lateinit var textViewRegion: TextView

    @BindView(R.id.fragment_voucher_textview_category)
    lateinit var textViewCategory: TextView

    @BindView(R.id.fragment_vouchers_imageview_back_button)
    lateinit var imageViewBack: ImageView

    @BindView(R.id.fragment_vouchers_linearlayout_nodata)
    lateinit var linearLayoutNoData: LinearLayout

    /**
     * Holds the combineLatest subscription and the current load's page accumulation; onDestroy
     * clears both.
     */
    private val disposables = CompositeDisposable()
    /**
     * Accumulation subscription of the newest load, kept so the next loadPlaces can remove it from
     * disposables, which also disposes it.
     */
    private var pagesLoad: Disposable? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_voucher
    }
    var categoryId: Int = 0
        private set
    private var categoryName: String? = null
    var listener: Listener? = null
        private set
    private var layoutManager: RecyclerView.LayoutManager? = null


    interface Listener {
        fun onVoucherPlaceSelected(voucherPlace: VoucherPlace)

        fun onBackRequested()
    }

    /**
     * A host that is not a Listener leaves listener null, so back requests and place taps then do
     * nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as Listener
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without arguments categoryId stays 0 and categoryName stays null.
        if (arguments != null) {
            categoryId = arguments!!.getInt("categoryId")
            categoryName = arguments!!.getString("categoryName")
        }
    }

    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        PreferencesStore(rootView.context)
        val savedUser = UserApi.getSavedUser(context!!)

        // Digits are stripped from the saved country and the rest is trimmed, e.g. "10115 Berlin"
        // becomes "Berlin"; a user without location gives null.
        var region: String? =  if (savedUser.location != null) {
            savedUser.location?.country?.replace("\\d".toRegex(), "")?.trim()
        } else {
            null
        }

        textViewRegion!!.text = region

        // A region equal to "Unbekannt" in any letter case hides the label but keeps its space in
        // the layout.
        if ((this.textViewRegion.text as String).equals("Unbekannt", ignoreCase = true)) {
            this.textViewRegion.visibility = View.INVISIBLE
        }
        textViewCategory!!.text = categoryName
        linearLayoutContainer.onClick {
            context?.let {
                // Request code 306 is matched in onActivityResult, which passes the result to
                // handleRegion.
                startActivityForResult(SelectRegionActivity.createIntent(it), 306)
            }
        }
        layoutManager = LinearLayoutManager(activity)
        placesRecyclerView.layoutManager = this.layoutManager
        // The adapter holds this same places list, which the subscription below clears and refills
        // in place before notifyDataSetChanged.
        placesRecyclerView.adapter = PlacesAdapter(places, true, this)
        imageViewBack.onClick {
            listener?.onBackRequested()
        }
        // The enabled callback consumes the back press, so the listener alone decides what back does.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                listener?.onBackRequested()
            }
        })
        // combineLatest waits for the first page list; since locationSubject starts as Empty,
        // places first show without distances and are rebuilt with distances once a location
        // arrives. Errors are ignored.
        disposables.add(
            Observables.combineLatest(
                placesSubject,
                locationSubject
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { (places, state): Pair<List<VoucherPlace>, ViewState> ->
                        if (places.isNotEmpty()) {
                            placesRecyclerView!!.visibility = View.VISIBLE
                            linearLayoutNoData!!.visibility = View.GONE
                        } else {
                            // An empty list shows the no-data view and returns without touching
                            // places, so the adapter's old rows stay behind the hidden list.
                            linearLayoutNoData!!.visibility = View.VISIBLE
                            placesRecyclerView!!.visibility = View.GONE
                            return@subscribe
                        }
                        when (state) {
                            is ViewState.Empty -> {
                                places.map { PlaceWithDistance(it, null) }
                                    .run {
                                        this@VoucherFragment.places.clear()
                                        this@VoucherFragment.places.addAll(this)
                                        placesRecyclerView!!.adapter?.notifyDataSetChanged()
                                    }
                            }
                            is ViewState.Located -> {
                                places.map { place ->
                                    PlaceWithDistance(
                                        place,
                                        distanceTo(place, state.location)
                                    )
                                }.run {
                                    this@VoucherFragment.places.clear()
                                    this@VoucherFragment.places.addAll(this)
                                    placesRecyclerView!!.adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    },
                    { }
                ))
        // Without a region nothing loads and combineLatest never fires, so neither the list nor
        // the no-data view has its visibility set.
        region?.let { loadPlaces(it, categoryId) }
        if (ContextCompat.checkSelfPermission(rootView.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted()
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
        }
    }

    private fun distanceTo(voucherPlace: VoucherPlace, location: Location): Double {
        // parseLocation of the place's location name is read with index 1 as latitude and index 0
        // as longitude, and it is parsed twice.
        val lat1 = AppUtils.parseLocation(voucherPlace.location!!.name!!)[1]
        val lon1 = AppUtils.parseLocation(voucherPlace.location!!.name!!)[0]
        val lat2 = location.latitude
        val lon2 = location.longitude
        // Passes "K" as the unit argument; the result becomes the distance shown for the place.
        return AppUtils.distance(lat1, lon1, lat2, lon2, "K")
    }

    /**
     * Also reached from onActivityResult for LOCATION_SETTINGS_REQUEST_CODE, so that path gets
     * another chance to read a fix.
     */
    @SuppressLint("MissingPermission")
    private fun onLocationPermissionGranted() {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Reads only the last cached GPS fix and requests no updates; with no fix the state stays
        // Empty and distances stay null.
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { locationSubject.onNext(ViewState.Located(it)) }
    }

    /**
     * These initializers run at construction, before any lifecycle callback, so the subjects and
     * list exist when onViewInflated subscribes.
     */
    private val locationSubject = BehaviorSubject.createDefault<ViewState>(ViewState.Empty)
    /**
     * No initial value, so combineLatest emits nothing until the first page list arrives.
     */
    private val placesSubject = BehaviorSubject.create<List<VoucherPlace>>()
    private val places = arrayListOf<PlaceWithDistance>()

    override fun onPlaceClick( voucherPlace: VoucherPlace) {
        listener?.onVoucherPlaceSelected(voucherPlace)
    }

    override fun onDestroy() {
        // clear disposes the combined subscription and any running accumulation, so late page
        // results no longer reach placesSubject.
        this.disposables.clear()
        super.onDestroy()
    }

    /**
     * The picker returns a Region under "keyRegion". The user's location is replaced in memory
     * first, and is only shown, stored locally and loaded from after the server update succeeds.
     */
    private fun handleRegion(intent: Intent?) {
        val region = intent?.extras?.getSerializable("keyRegion")
        val selectedRegion = region as Region
        val user = UserApi.getSavedUser(context!!)
        user.location = selectedRegion.location
        activity?.let {
            UserApi.updateUser(it, user, null, object : ApiCallback {
                // On no response, error or unauthorized, the label and list keep the previous
                // region, but the in-memory user object already holds the new location.
                override fun onNoResponse() {

                }

                override fun onError(message: String) {

                }

                override fun onSuccess() {
                    val country = user.location?.country
                        ?.replace("\\d".toRegex(), "")
                        ?.trim()

                    // The label is set only while the list's views are there; the user may have left.
                    if (view != null) textViewRegion.apply {
                        text = country
                        visibility = View.VISIBLE
                    }

                    // The local copy is saved only after the server accepted the change.
                    UserApi.saveUser(it, user)

                    // A null country leaves the previous region's list in place.
                    if (country != null) {
                        loadPlaces(country, categoryId)
                    }
                }

                override fun onUnauthorized() {

                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 306 is the region picker's request code set in onViewInflated.
            if (requestCode == 306) {
                handleRegion(intent)
            } else if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
                onLocationPermissionGranted()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result array leaves the state Empty, so places show without
        // distances.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            onLocationPermissionGranted()
        }
    }

    private fun loadPlaces(region: String, categoryId: Int) {
        // A fresh subject per load, so a new region starts from an empty list instead of adding to
        // the old region's pages; the old load stops feeding placesSubject.
        val places = BehaviorSubject.create<ArrayList<VoucherPlace>>()
        // Removing also disposes the old scan, so pages of an earlier region still arriving on the
        // old subject are dropped.
        pagesLoad?.let { disposables.remove(it) }
        loadPlacesPage(region, categoryId, 0, places)
        // Each emission holds all pages loaded so far
        disposables.add(
            places.scan { t1, t2 ->
                t1.addAll(t2)
                t1
            }
                .subscribe({ placesSubject.onNext(it) }, { })
                .also { pagesLoad = it }
        )
    }

    /**
     * Pages are requested one after another from 0 upward, each only after the previous one
     * arrived, until a page comes back empty.
     */
    private fun loadPlacesPage(
        region: String, categoryId: Int, page: Int,
        places: BehaviorSubject<ArrayList<VoucherPlace>>
    ) {
        // A detached fragment stops the paging here, because no further page is requested.
        val context = this.context ?: return
        ApiClient.fetchCategoryLocations(
            context, region, categoryId,
            object : PlacesCallback {
                override fun onPlacesLoaded(notifications: ArrayList<VoucherPlace>) {
                    // An empty page ends the paging; an empty first page is still pushed, so a
                    // region without places shows none. Each non-empty page is pushed and then the
                    // next page number is requested.
                    if (notifications.size == 0) {
                        if (page == 0) places.onNext(notifications)
                        return
                    }
                    places.onNext(notifications)

                    // Paging continues only while each page has items.
                    loadPlacesPage(region, categoryId, page + 1, places)
                }

                // Neither this nor the other failure callbacks requests another page, so a failure
                // ends the load with the pages received so far.
                override fun onNoResponse() {
                    (activity as? CentralActivity)?.showDisconnected()
                }

                override fun onError(message: String) {
                    // The dialog is anchored on the first child of the activity's content view;
                    // without such a child the error is not shown.
                    val contentView = activity?.findViewById<View>(android.R.id.content)
                    val view = (contentView as? ViewGroup)?.getChildAt(0)
                    if (view != null) {
                        MessageDialog(message, AnkoContext.create(context, view))
                    }
                }

                override fun onUnauthorized() {
                    (activity as? CentralActivity)?.showConnected()
                }
            },
            page
        )
    }
}
