/*
 * Acts as a full-screen launch screen that checks the login status and then routes to a
 * destination chosen from the launching intent's extras. handleIntent receives true only when the
 * login check succeeds. That flag picks between premium and guest screens for event_id and
 * partner_id links, and between CentralActivity and WelcomeActivity for the fallback. Action-based
 * links cancel their notification and fetch an event, a place, a place list or a user before
 * opening the matching screen, and most fetch failures fall back to WelcomeActivity.
 */
package com.fenvora.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.EventApi
import com.fenvora.api.PlacesCallback
import com.fenvora.api.PlaceCallback
import com.fenvora.api.UserApi
import com.fenvora.chat.ChatActivity
import com.fenvora.model.Event
import com.fenvora.model.Region
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Holds this same instance, and launches from the callbacks go through it.
     */
    private lateinit var activity: Activity
    /**
     * Passing zero to overridePendingTransition means no enter or exit animation.
     */
    private var transitionAnim: Int = 0
    /**
     * Stays empty unless the extras carry a non-blank action, and while empty only the event_id,
     * partner_id or fallback routing can apply.
     */
    private var action: String = ""
    /**
     * Holds the JSON text of the data extra, stored only for event-message actions and parsed when
     * that branch builds the chat intent.
     */
    private var eventData: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseInstanceId.getInstance().token
        activity = this

        // This must run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_main)

        val progressBar: ProgressBar = findViewById(R.id.progress_bar_cyclic)

        // Every outcome other than onSuccess routes the user as not logged in.
        UserApi.checkLoginStatus(this,object: ApiCallback {
            override fun onNoResponse() {
                handleIntent(false)
            }

            override fun onUnauthorized() {
                handleIntent(false)
            }

            override fun onError(string: String) {
                handleIntent(false)
            }

            override fun onSuccess() {
                handleIntent(true)
            }
        })
    }

    /**
     * The default premium=true is what the reservation and invitation actions use, and only the
     * event_id path passes the real login result.
     */
    private fun startCentralOrGuest(event: Event, premium: Boolean = true) {
        var intent: Intent

        if (premium) {
            intent = CentralActivity.createEventIntent(this, event)
        } else {
            intent = GuestCentralActivity.createEventIntent(this, event)
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.startActivity(intent)
        activity.overridePendingTransition(transitionAnim, transitionAnim)
    }

    private fun openGuestPartnerPlace(uuid: String?) {
        // Both failure callbacks send the user to WelcomeActivity. A loaded place opens the guest
        // place view with a Region built from the place's location.
        ApiClient.fetchLocation(uuid!!, applicationContext, object: PlaceCallback {
            override fun onNoResponse() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onUnauthorized() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onItemLoaded(place: VoucherPlace?) {
                val region: Region = Region(place!!.location)
                intent = GuestCentralActivity.createPlaceIntent(this@MainActivity, place, region)
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                activity.overridePendingTransition(transitionAnim, transitionAnim)
            }
        }, false)
    }
    /**
     * This is the premium counterpart of openGuestPartnerPlace: it does the same fetch, but a
     * loaded place opens the place view of CentralActivity.
     */
    private fun openPartnerNews(uuid: String?) {
        ApiClient.fetchLocation(uuid!!, applicationContext, object: PlaceCallback {
            override fun onNoResponse() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onUnauthorized() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onItemLoaded(place: VoucherPlace?) {
                intent = CentralActivity.createPlaceIntent(this@MainActivity, place!!)
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                activity.overridePendingTransition(transitionAnim, transitionAnim)
            }
        })
    }

    private fun openReviewPlace(uuid: String?) {
        // Fetches every place and scans for the one whose uuid matches. For example, with three
        // places and a match at the second, the review screen opens for that place and the loop
        // stops.
        ApiClient.fetchLocations(applicationContext, object: PlacesCallback {
            override fun onNoResponse() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onError(string: String) {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onUnauthorized() {
                startActivity(WelcomeActivity.createIntent(this@MainActivity))
            }

            override fun onPlacesLoaded(places: ArrayList<VoucherPlace>) {
                var placeFound: Boolean = false

                for (place in places) {
                    if (uuid.equals(place.uuid)) {
                        intent = CentralActivity.createPlaceReviewIntent(this@MainActivity, place, true)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        startActivity(intent)
                        activity.overridePendingTransition(transitionAnim, transitionAnim)

                        placeFound = true
                        break
                    }
                }

                // With no match, CentralActivity opens as the root of a fresh task with the
                // screens below it cleared, and no place is passed.
                if (!placeFound) {
                    val intent = Intent(applicationContext, CentralActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Action values are checked first in the order below, then event_id, then partner_id, and
     * finally the login result alone decides. Only the first matching branch runs.
     */
    fun handleIntent(premiumLogin: Boolean) {
        val bundle: Bundle? = intent.extras

        if (bundle != null) {
            val act: String? = bundle.getString("action")

            if (act != null && !act.isBlank()){
                this.action = act
            }

            if (act.equals("event-message")) {
                val data: String? = bundle.getString("data")
                eventData = data ?: ""
            }
        }

        val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val eventId: String? = intent.getStringExtra("event_id")
        val partnerId: String? = intent.getStringExtra("partner_id")
        // Bundle.getInt returns 0 when the key is absent, so this is null only when there are no
        // extras at all, and a bundle without the key cancels notification 0.
        val notificationId: Int? = bundle?.getInt("notificaiton_id")

        if (action.equals("partner-news")) {
            if (notificationId != null) {
                manager.cancel(notificationId)
            }
            this.openPartnerNews(bundle?.getString("uuid"))
        } else if (action.equals("review-place")) {
            if (notificationId != null) {
                manager.cancel(notificationId)
            }
            this.openReviewPlace(bundle?.getString("uuid"))
        } else if (action.equals("reservation-confirmed") || action.equals("reservation-changed") || action.equals("reservation-cancelled") || action.equals("remind-event") || action.equals("event-invitation")) {
            if (notificationId != null) {
                manager.cancel(notificationId)
            }

            val eventUuid: String? = bundle?.getString("uuid")

            if (eventUuid != null) {
                EventApi.getEvent(applicationContext, eventUuid,
                        { event ->
                            val currentUserUuid = UserApi.getSavedUser(this).uuid

                            this.startCentralOrGuest(event)
                        },
                        {
                            startActivity(WelcomeActivity.createIntent(this))
                        })
            }
        } else if (action.equals("friend-accepted") || action.equals("friend-request")) {
            if (notificationId != null) {
                manager.cancel(notificationId)
            }

            val userId: String? = bundle?.getString("uuid")

            if (userId != null) {
                // The friend actions open, inside CentralActivity, the profile of the user whose
                // uuid came with the notification.
                UserApi.getUserByUuid(this, userId, { user: User ->
                    openCentralForUser(user)
                })
            }
        } else if (action.equals("event-message")) {
            // The data extra holds JSON whose uuid names the event whose chat opens. Without it,
            // or with data that can't be read, the welcome screen opens instead.
            val eventID: String? = try { JSONObject(eventData).getString("uuid") } catch (e: JSONException) { null }
            val intent = if (eventID != null) ChatActivity.createIntent(this, eventID) else WelcomeActivity.createIntent(this)

            // The chat or welcome intent starts without a transition animation, like the other
            // routed launches.
            activity.startActivity(intent)
            activity.overridePendingTransition(transitionAnim, transitionAnim)
        } else if (eventId != null) {
            EventApi.getEvent(applicationContext, eventId,
                    { event ->
                        this.startCentralOrGuest(event, premiumLogin)
                    },
                    {
                        startActivity(WelcomeActivity.createIntent(this))
                    }, premiumLogin)
        } else if (partnerId != null) {
            if (premiumLogin) {
                this.openPartnerNews(partnerId)
            } else {
                this.openGuestPartnerPlace(partnerId)
            }
        } else {
            // When nothing in the intent selects a destination, a logged-in user goes through
            // UserApi.openCentralActivity and anyone else to WelcomeActivity.
            if (premiumLogin) {
                UserApi.openCentralActivity(activity, {})
            } else {
                startActivity(WelcomeActivity.createIntent(applicationContext))
            }
        }
    }

    /**
     * Opens CentralActivity on the given user's profile with no transition animation, and is used
     * by the friend-request and friend-accepted branches.
     */
    fun openCentralForUser(user: User) {
        val intent = CentralActivity.createProfileIntent(this, user, true)
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.startActivity(intent)
        activity.overridePendingTransition(transitionAnim, transitionAnim)
    }

    /**
     * Because super is not called, a back press can't finish this screen while routing is still
     * under way.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
