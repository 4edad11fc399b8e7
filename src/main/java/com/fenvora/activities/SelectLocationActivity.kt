/*
 * Lets the user pick a place from those the server lists for their saved country, with a search
 * box and, once a location fix arrives, each place's distance. Places are fetched page by page
 * into a temporary subject, merged, and pushed into placesSubject, while the search text and the
 * location state feed two more subjects. A combined, debounced stream of those three rebuilds the
 * shared items list that the adapter renders. A location fix is requested only after a granted
 * permission result with permissionRequestCode and a passing location settings check. Picking a
 * place, or confirming the warning dialog, ends the screen with a result for the caller.
 */
package com.fenvora.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.R
import com.fenvora.SelectLocationAdapter
import com.fenvora.api.PlacesCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.PlaceWithDistance
import com.fenvora.model.VoucherPlace
import com.fenvora.state.BlockedState
import com.fenvora.util.AppUtils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.coroutines.onQueryTextListener
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.concurrent.TimeUnit

class SelectLocationActivity : BaseBindingActivity(), SelectLocationAdapter.OnPlaceActionListener {
    private val disposables = CompositeDisposable()

    /**
     * Backing list handed to the adapter by reference; it is cleared and refilled in place on the
     * main thread, never replaced, so the adapter always sees the current contents.
     */
    private val items = arrayListOf<PlaceWithDistance>()
    /**
     * Has no initial value, so the combined stream in onCreate emits nothing until the merged page
     * list arrives from loadUserPlaces.
     */
    private val placesSubject = BehaviorSubject.create<ArrayList<VoucherPlace>>()
    /**
     * Starts as Empty so the list can show without distances before any fix arrives.
     */
    private val locationSubject = BehaviorSubject.createDefault<Launcher.LocationState>(Launcher.LocationState.Empty)
    /**
     * Starts as the empty query, which matches every place whose name or category is not null.
     */
    private val querySubject = BehaviorSubject.createDefault("")

    /**
     * Only a permission result carrying this code leads on to the location settings check.
     */
    private val permissionRequestCode = 321

    override fun getLayoutId() = R.layout.activity_select_location

    @BindView(R.id.activity_select_location_custom_toolbar) lateinit var toolbar: Toolbar

    @BindView(R.id.activity_select_region_recyclerview_regions) lateinit var recyclerViewPlaces: RecyclerView
    @BindView(R.id.activity_select_region_button_based_on_location) lateinit var searchLocationButton: Button

    /**
     * Reads the place's coordinates from its location name, taking index 1 of the parsed pair as
     * latitude and index 0 as longitude, then measures to the device location. Both location and
     * its name are asserted non-null, so a place lacking either throws.
     */
    private fun distanceFromPlace(place: VoucherPlace, location: Location): Double {
        val latitude = AppUtils.parseLocation(place.location!!.name!!)[1]
        val longitude = AppUtils.parseLocation(place.location.name!!)[0]
        return AppUtils.distance(latitude, longitude, location.latitude, location.longitude, "K")
    }

    companion object Launcher {
        /**
         * Request code for the system prompt that lets the user change location settings.
         */
        private var resolutionRequestCode: Int = 323

        /**
         * Empty means no fix yet; Found carries the fix used to compute distances.
         */
        sealed class LocationState {
            object Empty: LocationState()
            class Found(val location: Location): LocationState()
        }

        /**
         * Builds an explicit intent that starts this screen.
         */
        fun createIntent(context: Context, clearBackstack: Boolean = true) = Intent(context, SelectLocationActivity::class.java)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.event_location)

        recyclerViewPlaces.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same items list that the stream below refills.
        recyclerViewPlaces.adapter = SelectLocationAdapter(items, this)
        (recyclerViewPlaces.adapter as SelectLocationAdapter).setListener(this)

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        searchLocationButton.onClick { showWarnOtherPlaceDialog() }
        // The merged pages land in placesSubject only after every page completes; as a
        // BehaviorSubject it keeps that value for the subscriber added below.
        loadUserPlaces()

        // Emits once all three subjects hold a value, then again whenever any one changes.
        // Debouncing drops bursts: typing "b", "ba", "bar" within 500 ms of each other yields one
        // rebuild for "bar", 500 ms after the last key. Results are delivered on the main thread
        // because they touch the adapter.
        val disposable = Observables.combineLatest(
            placesSubject,
            locationSubject,
            querySubject
        )
            .subscribeOn(Schedulers.computation())
            .debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { (places, locationState, query) ->
                val filteredPlaces = mutableListOf<VoucherPlace>()
                // Case-insensitive substring match on name or category: query "bar" keeps a place
                // with category "Bar & Grill", since "bar & grill" contains "bar". A place with
                // both fields null never matches, even for an empty query.
                places.forEach { place ->
                    if (place.name?.toLowerCase()?.contains(query.toLowerCase()) == true ||
                        place.category?.toLowerCase()?.contains(query.toLowerCase()) == true)
                        filteredPlaces.add(place)
                }

                // Without a fix each row gets a null distance; with one, every filtered place gets
                // its distance from that fix.
                when (locationState) {
                    is Launcher.LocationState.Empty -> {
                        this@SelectLocationActivity.items.apply {
                            clear()
                            addAll(filteredPlaces.map { PlaceWithDistance(it, null) })
                        }
                        recyclerViewPlaces.adapter?.notifyDataSetChanged()
                    }
                    is Launcher.LocationState.Found -> {
                        this@SelectLocationActivity.items.apply {
                            clear()
                            addAll(filteredPlaces.map { PlaceWithDistance(it, distanceFromPlace(it, locationState.location)) })
                        }
                        recyclerViewPlaces.adapter?.notifyDataSetChanged()
                    }
                }
            }, Consumer {

            })

        disposables.addAll(disposable)
    }

    private fun loadUserPlaces() {
        val subject = BehaviorSubject.create<ArrayList<VoucherPlace>>()

        val location = UserApi.getSavedUser(this).location

        // Digits are stripped and the rest trimmed, so "Norway 2" becomes "Norway"; a missing
        // location or country gives an empty query.
        val query = location?.country?.replace(Regex("\\d"), "")?.trim() ?: ""
        fetchPlaces(query, 0, subject)

        // reduce emits only when the subject completes, appending each page into the first page's
        // list, so the whole list appears at once. If the subject completes without any page,
        // reduce emits nothing and placesSubject stays without a value, leaving the list empty.
        val disposable = subject.reduce { t1: ArrayList<VoucherPlace>, t2: ArrayList<VoucherPlace> ->
            t1.addAll(t2)
            t1
        }.subscribe(Consumer { places ->
            placesSubject.onNext(places)
        }, Consumer {

        })

        disposables.addAll(disposable)
    }

    // Loads the given page and keeps requesting the next page until an empty one arrives. A page
    // that fails also ends the paging, so the pages loaded before it are still listed.
    private fun fetchPlaces(query: String, page: Int, subject: BehaviorSubject<ArrayList<VoucherPlace>>) {
        com.fenvora.api.ApiClient.fetchGroupEvents(this, query, object: PlacesCallback {
            override fun onNoResponse() {
                // The dialog is attached to the first child of the content view; if there is none,
                // no dialog shows but paging still ends.
                val parentViewGroup: ViewGroup? = (this@SelectLocationActivity.findViewById<View>(android.R.id.content) as? ViewGroup)
                val rootView = parentViewGroup?.getChildAt(0)
                rootView?.apply {
                    val message = this@SelectLocationActivity.resources.getString(R.string.no_network_connection)
                    val ankoContext = AnkoContext.create(this@SelectLocationActivity, this)
                    MessageDialog(message, ankoContext)
                }
                subject.onComplete()
            }

            override fun onError(string: String) {
                val parentViewGroup: ViewGroup? = (this@SelectLocationActivity.findViewById<View>(android.R.id.content) as? ViewGroup)
                val rootView = parentViewGroup?.getChildAt(0)
                rootView?.apply {
                    val ankoContext = AnkoContext.create(this@SelectLocationActivity, this)
                    MessageDialog(string, ankoContext)
                }
                subject.onComplete()
            }

            override fun onPlacesLoaded(places: ArrayList<VoucherPlace>) {
                // An empty page ends the paging; completing the pages hands them all to the list.
                if (places.size == 0) {
                    subject.onComplete()
                    return
                }

                subject.onNext(places)
                // Requests the next page with the same query into the same subject, so pages
                // arrive in order until one comes back empty.
                fetchPlaces(query, page + 1, subject)
            }

            override fun onUnauthorized() {
                // The screen below shows the blocked layout when it resumes.
                BlockedState.isBlocked = true
                finish()
            }
        }, page)
    }

    private fun startLocationUpdates(request: LocationRequest) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val locationCallback = object: com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result leaves the location state unchanged.
                locationResult ?: return

                // Publishing Found makes the combined stream rebuild the list with distances.
                locationSubject.onNext(Launcher.LocationState.Found(locationResult.lastLocation))
            }
        }

        // Without fine location permission no updates are requested and the state stays Empty.
        if (ContextCompat.checkSelfPermission(this@SelectLocationActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(
                request,
                locationCallback,
                Looper.myLooper()
            )
        }
    }

    private fun checkLocationSettings() {
        val request = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Asks for a single high-accuracy fix; the same request serves both the settings check
            // and the updates.
            numUpdates = 1
        }

        val builder = LocationSettingsRequest.Builder().apply {
            addLocationRequest(request)
        }

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            val state = it.locationSettingsStates
            // Updates start only when the settings report location as usable.
            if (state.isLocationUsable) {
                startLocationUpdates(request)
            }
        }

        task.addOnFailureListener {
            // A resolvable failure opens the system settings prompt under resolutionRequestCode;
            // other failures are ignored.
            when (it) {
                is ResolvableApiException -> {
                    startIntentSenderForResult(it.resolution.intentSender, resolutionRequestCode, null, 0, 0, 0, null)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) return super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.searchable_menu, menu)

        (menu.findItem(R.id.action_search).actionView as SearchView).apply {
            onQueryTextListener {
                // Each text change, including clearing the box to empty, becomes the new query;
                // returning false leaves the search view's default handling in place.
                onQueryTextChange { query ->
                    if (query != null) {
                        querySubject.onNext(query)
                    }

                    return@onQueryTextChange false
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Disposing first stops the stream and fetch subscriptions from touching views after the
        // screen is gone.
        disposables.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow acts as back, and every item is reported as handled by
        // returning true.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Proceeds only for this screen's request code and when the first result is a grant; an
        // empty result array is skipped.
        if (requestCode == permissionRequestCode && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            checkLocationSettings()
        }
    }

    override fun onMoreInfoClick(voucherPlace: VoucherPlace) {
        startActivity(CentralActivity.createPlaceIntent(this, voucherPlace))
    }

    /**
     * Returns the chosen place under "keyLocation" with "keyGoToCreateEvent" set to true and
     * RESULT_OK, then closes the screen.
     */
    override fun onSelectClick(voucherPlace: VoucherPlace) {
        val intent = Intent()
        intent.putExtra("keyLocation", voucherPlace)
        intent.putExtra("keyGoToCreateEvent", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showWarnOtherPlaceDialog() {
        val warnPopup = Dialog(this).apply {
            setContentView(R.layout.popup_create_event_warning)
            val createEventButton = findViewById<Button>(R.id.popup_create_event_warning_button_create_event)
            val cancelButton = findViewById<Button>(R.id.popup_create_event_warning_button_cancel)

            // Confirming closes the dialog and ends the screen with result code 487 and an intent
            // carrying no place; cancel only closes the dialog.
            createEventButton.onClick {
                dismiss()
                setResult(487, Intent())
                finish()
            }
            cancelButton.onClick {
                dismiss()
            }
        }

        warnPopup.show()
    }
}
