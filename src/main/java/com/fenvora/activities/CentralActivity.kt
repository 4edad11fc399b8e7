/*
 * Hosts the app's main screen: a bottom navigation bar over a single fragment container. The
 * activity is the listener for every hosted screen and turns their callbacks into fragment swaps
 * or tab selections. On creation it reads a version record from Firebase Realtime Database, which
 * can block the app behind a maintenance dialog, force an immediate Play in-app update or offer a
 * flexible one. It then reads intent extras, built by the companion factory methods, to pick the
 * first screen. Tab taps, back requests and notification clicks all end in commitFragment or in
 * setting the selected tab, whose listener then commits the fragment.
 */
package com.fenvora.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fenvora.PreferencesStore
import com.fenvora.R
import com.fenvora.SettingsFragment
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.db.CheckVersionModel
import com.fenvora.fragments.BeSuperfoodyFragment
import com.fenvora.fragments.CreateEventFragment
import com.fenvora.fragments.EditProfileFragment
import com.fenvora.fragments.EventDetailsFragment
import com.fenvora.fragments.EventsFragment
import com.fenvora.fragments.FoodyUserFragment
import com.fenvora.fragments.InviteFragment
import com.fenvora.fragments.LandingFragment
import com.fenvora.fragments.MyEventsFragment
import com.fenvora.fragments.NotificationsFragment
import com.fenvora.fragments.ProfileFragment
import com.fenvora.fragments.RatePlaceFragment
import com.fenvora.fragments.UserDetailsFragment
import com.fenvora.fragments.VoucherDetailsFragment
import com.fenvora.fragments.VoucherRedeemFragment
import com.fenvora.fragments.VoucherFragment
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.fenvora.util.NavigationUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import org.jetbrains.anko.AnkoLogger

/**
 * Every listener interface is implemented here, so each hosted fragment navigates only through
 * these methods. Screens are never stacked: each move replaces what the container shows.
 */
class CentralActivity : BaseActivity(), AnkoLogger, NotificationsFragment.OnFragmentInteractionListener,
    SettingsFragment.SettingsNavigator, ProfileFragment.Listener,
    BeSuperfoodyFragment.OnVoucherActionListener, EventsFragment.EventsListener,
    EventDetailsFragment.EventDetailsListener, CreateEventFragment.EventFlowListener,
    UserDetailsFragment.UserDetailsListener, MyEventsFragment.OnEventsActionListener,
    EditProfileFragment.OnProfileActionListener, VoucherFragment.Listener,
    VoucherDetailsFragment.VoucherDetailsListener, RatePlaceFragment.OnReviewListener,
    FoodyUserFragment.NavigationListener, VoucherRedeemFragment.VoucherRedeemListener,
    InviteFragment.OnInviteListener, LandingFragment.LandingFragmentListener {

    /**
     * Request codes handed to startUpdateFlowForResult and matched again in onActivityResult, to
     * tell the mandatory flow from the optional one.
     */
    val immediateUpdateCode = 350
    val flexibleUpdateCode = 351


    private var currentUser: User? = null
    private lateinit var bottomNavigationView: BottomNavigationView
    lateinit var database: DatabaseReference
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Filled from the remote record before any update flow starts, and read with !! when a
     * flexible update is declined, so that path relies on onDataChange having run first.
     */
    private var latestVersionCode: Int? = null
    /**
     * Kept in a field because the success callbacks call back into it to start the flow.
     */
    private var appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager? = null
    /**
     * Set from the intent in onCreate; navigateBack uses it to go to the profile tab instead of
     * finishing the caller.
     */
    private var fromNotification: Boolean = false


    /**
     * Replaces the container's content without adding to the back stack, so system back never pops
     * to the previous screen. Each back callback below rebuilds its target screen or reselects a
     * tab instead.
     */
    private fun commitFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = Firebase.analytics


        currentUser = UserApi.getSavedUser(this)

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        var versionName = pInfo.versionName
        // Dots and other symbols are stripped so the name can be read as a number, e.g. "2.4.1"
        // becomes "241", which is then compared as a Long with the remote version numbers.
        versionName = versionName.replace("[^A-Za-z0-9 ]".toRegex(), "")


        //check app version
        database = FirebaseDatabase.getInstance().reference
        // A single read, not a live listener, so the version check runs once per onCreate. The
        // three branches below are exclusive and tested in order: app unavailable, then below the
        // mandatory version, then below the current version.
        database.child("check_version").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // getValue maps the snapshot onto CheckVersionModel; when the node has no data it
                // yields null and no branch runs.
                val checkVersion = dataSnapshot.getValue(CheckVersionModel::class.java)
                latestVersionCode = checkVersion?.android_current_version?.toInt()

                checkVersion?.let<CheckVersionModel, Unit> {
                    if (it.android_app_available == false) {
                        // The dialog cannot be dismissed; its only button closes the activity and
                        // ends the process.
                        val alertDialog = AlertDialog.Builder(this@CentralActivity).create()
                        alertDialog.setMessage(resources.getString(R.string.maintenance_message))
                        alertDialog.setButton(resources.getString(R.string.exit_button), object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                finish()
                                System.exit(0)
                            }
                        })
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    } else if (it.android_mandatory_version!! > versionName.toLong()) {

                        // Needs android_mandatory_version in the record. Example: with local "241"
                        // and a mandatory version of 250, 250 > 241, so an immediate update is
                        // requested; it starts only if Play reports an update available and allows
                        // the immediate type.
                        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this@CentralActivity)

                        appUpdateManager!!.getAppUpdateInfo().addOnSuccessListener(object : com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo> {
                            override fun onSuccess(appUpdateInfo: com.google.android.play.core.appupdate.AppUpdateInfo?) {
                                if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                                ) {
                                    appUpdateManager!!.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        this@CentralActivity, immediateUpdateCode
                                    )
                                }
                            }
                        })
                    } else {
                        // Optional path, reached only when the mandatory version is met: local
                        // 241, mandatory 240 and current 245 lead to a flexible update offer.
                        if (it.android_current_version!! > versionName.toLong()) {

                            // The prompt is skipped when "updateAsked" already holds this current
                            // version, which onActivityResult stores after a decline, so the user
                            // is asked once per published version.
                            if (PreferencesStore(this@CentralActivity).getInt("updateAsked") != (it.android_current_version as Long).toInt()) {
                                appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this@CentralActivity)

                                appUpdateManager!!.getAppUpdateInfo().addOnSuccessListener(object : com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo> {
                                    override fun onSuccess(appUpdateInfo: com.google.android.play.core.appupdate.AppUpdateInfo?) {
                                        if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                                        ) {
                                            appUpdateManager!!.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.FLEXIBLE,
                                                this@CentralActivity, flexibleUpdateCode
                                            )
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }


            // A failed read runs no check and the app continues normally.
            override fun onCancelled(error: DatabaseError) {
            }
        })


        // Inflated without a parent, then added to BaseActivity's base container, so the bottom
        // navigation and fragment container live inside that layout.
        val view = layoutInflater.inflate(R.layout.activity_central, null)
        // viewActivity is handed to BaseActivity and placed inside its base_container_layout.
        viewActivity = view
        findViewById<FrameLayout>(R.id.base_container_layout).addView(viewActivity)

        bottomNavigationView = findViewById(R.id.bottom_navigation_view)

        bottomNavigationView.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        bottomNavigationView.background = bottomNavigationView.resources.getDrawable(R.drawable.navbar_background)


        // Must be registered before the intent handling below, because those branches select tabs
        // and rely on this listener to commit the fragment.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
            // Each branch fires only when the container does not already show that screen type;
            // tapping the active tab, or any other item id, yields null and commits nothing.
            val fragment: Fragment? = when {

                it.itemId == R.id.profile_page && currentFragment !is ProfileFragment -> {
                    logLaunchProfile()
                    ProfileFragment()
                }

                it.itemId == R.id.foodies_page && currentFragment !is LandingFragment -> {
                    LandingFragment()
                }

                it.itemId == R.id.create_event_page && currentFragment !is CreateEventFragment -> {

                    // Records the screen the user came from, so CreateEventFragment can send the
                    // user back there through onBackNavigation. Screens not listed are logged as
                    // "Other" but return to the landing screen.
                    val previousFragment: String

                    when (currentFragment) {
                        is LandingFragment -> {
                            logCreateEventClick(LandingFragment().fragmentTag)
                            previousFragment = LandingFragment().fragmentTag
                        }
                        is ProfileFragment -> {
                            logCreateEventClick(ProfileFragment().fragmentTag)
                            previousFragment = ProfileFragment().fragmentTag
                        }
                        is EventsFragment -> {
                            logCreateEventClick(EventsFragment().fragmentTag)
                            previousFragment = EventsFragment().fragmentTag
                        }
                        is MyEventsFragment -> {
                            logCreateEventClick(MyEventsFragment().fragmentTag)
                            previousFragment = MyEventsFragment().fragmentTag
                        }
                        else -> {
                            logCreateEventClick("Other")
                            previousFragment = LandingFragment().fragmentTag
                        }
                    }


                    CreateEventFragment.newInstance(bottomNavigationView.context, previousFragment)
                }
                else -> {
                    null
                }
            }


            // The listener reports true in every case, so the tapped item shows as selected even
            // when no fragment is committed.
            fragment?.let { fragmentNotNull ->
                commitFragment(fragmentNotNull)
                true
            }
            true
        }

        // Extras may be absent, so every read is null-safe, and a plain launch falls through to
        // the landing tab.
        val imageDeeplink =
            intent?.extras?.getString("imageUrl")
        val keyAddress =
            intent?.extras?.getString("keyAddress")
        val keyLongLang =
            intent?.extras?.getString("keyLongLang")
        val destination =
            intent?.extras?.getString("keyDestination")


        // Address, image URL, coordinates and destination must all be present. The length checks
        // reject the single-space defaults of createAddEventIntent (" ".length is 1). Accepted
        // values are stored under the same keys in PreferencesStore rather than opening a screen
        // here.
        if (imageDeeplink != null && keyAddress != null && imageDeeplink.length > 2 && keyLongLang != null && keyLongLang.length > 2 && destination == "addEvent"
        ) {

            val preference = PreferencesStore(this)
            preference.putString("keyAddress", keyAddress)
            preference.putString("imageUrl", imageDeeplink)
            preference.putString("keyLongLang", keyLongLang)
        } else if (destination != null &&
            destination != "profile" &&
            destination != "vouchers" &&
            destination == "eventCalendar"
        ) {
        }

        val keyEvent =
            intent?.extras?.getSerializable("keyEvent") as Event?
        val keyPartner =
            intent?.extras?.getParcelable<VoucherPlace>("keyPartner")
        // Bundle.getBoolean gives false for a missing key, and the safe call gives null when there
        // are no extras; the == true check below treats both as no review.
        val keyReview =
            intent?.extras?.getBoolean("keyReview")
        val keyOtherUser =
            intent?.extras?.getSerializable("keyOtherUserId") as User?
        val keyGoToProfile =
            intent?.extras?.getString("keyGoToProfile")
        // Absent extras default to false, so back from a normal launch finishes the caller.
        fromNotification = intent?.extras?.getBoolean("fromNotification") ?: false

        // Only the first matching extra is honoured, in this priority: go-to-profile, event, place
        // with review, place, other user. With none, the landing tab is selected.
        when {

            keyGoToProfile != null -> {

                // Setting selectedItemId invokes the listener above, which commits the
                // ProfileFragment and logs the profile launch.
                bottomNavigationView.selectedItemId = R.id.profile_page
            }

            keyEvent != null -> onEventSelected(keyEvent, EventsFragment().fragmentTag)

            // A place with keyReview true opens the rating screen; the same place without it opens
            // its details.
            keyPartner != null && keyReview == true -> openReview(keyPartner)

            keyPartner != null -> openPlaceRequest(keyPartner)

            keyOtherUser != null -> {

                commitFragment(
                    FoodyUserFragment.newInstance(
                        this,
                        "lala",
                        keyOtherUser
                    )
                )
            }

            else -> {
                bottomNavigationView.selectedItemId = R.id.foodies_page
            }
        }
    }

    /**
     * Logs which screen the create-event tab was pressed from, using that screen's fragment tag or
     * "Other".
     */
    private fun logCreateEventClick(previousScreen: String) {

        val bundle = Bundle()
        bundle.putString("current_page", previousScreen)
        firebaseAnalytics.logEvent("Create_Event_Button_Clicked", bundle)
    }

    /**
     * The event carries an empty parameter bundle.
     */
    private fun logLaunchProfile() {

        val bundle = Bundle()
        firebaseAnalytics.logEvent("Launch_Profile", bundle)
    }

    /**
     * Goes through the navigation listener, which commits nothing if the profile is already shown.
     */
    fun openMapOrProfile() {
        bottomNavigationView.selectedItemId = R.id.profile_page
    }

    override fun onBack() {
        bottomNavigationView.selectedItemId = R.id.foodies_page
    }

    /**
     * Logs the category name before showing that category's vouchers.
     */
    override fun onCategorySelected(categoryId: Int, categoryName: String) {


        val bundle = Bundle()
        bundle.putString("category", categoryName)

        firebaseAnalytics.logEvent("Category_Clicked", bundle)


        commitFragment(VoucherFragment.newInstance(categoryId, categoryName))
    }

    //activity on activityresult when immediate update is mandatory
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both update flows report back here with the request codes passed in onCreate.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == immediateUpdateCode) {
            when (resultCode) {
                RESULT_OK -> {
                }
                else -> {
                    // Any result other than OK for the mandatory update, including the user
                    // cancelling, finishes the activity and ends the process.
                    finish()
                    System.exit(0)
                }
            }
        } else if (requestCode == flexibleUpdateCode) {
            when (resultCode) {
                RESULT_OK -> {
                }
                else -> {
                    // A declined optional update stores the current version, so onCreate skips the
                    // prompt until a newer version is published: declining 245 stores 245, and a
                    // later record of 246 prompts again.
                    PreferencesStore(this).putInt("updateAsked", latestVersionCode!!)
                }
            }
        }
    }

    override fun onNotificationAction(
        senderId: String?,
        type: String?,
        partner: VoucherPlace?,
        event: Event?,
        otherUser: User?
    ) {

        // The type is logged for every click, including types the switch below does not handle.
        val bundle = Bundle()
        bundle.putString("notification_type", type)
        Firebase.analytics.logEvent("Notification_Item_Clicked", bundle)



        // partner-news and review-place need a non-null partner, and the event types a non-null
        // event, since both are unwrapped with !!. Friend types with no user, and unknown types,
        // change nothing.
        when (type) {

            "friend-request", "friend-accepted" -> {
                otherUser?.let { commitFragment(FoodyUserFragment.newInstance(applicationContext, "", otherUser)) }
            }
            "partner-news" -> openPlaceRequest(partner!!)
            "remind-event" -> onEventSelected(event!!, "NOTIFICATIONS_FRAGMENT")
            "event-invitation" -> onEventSelected(event!!, "NOTIFICATIONS_FRAGMENT")
            "reservation-confirmed" -> onEventSelected(event!!, "NOTIFICATIONS_FRAGMENT")
            "reservation-cancelled" -> onEventSelected(event!!, "NOTIFICATIONS_FRAGMENT")
            "review-place" -> openReview(partner!!)
            "reservation-changed" -> onEventSelected(event!!, "NOTIFICATIONS_FRAGMENT")
        }
    }

    override fun onBecomeSuperfoody(fragment: Fragment) {

        commitFragment(BeSuperfoodyFragment())
    }

    /**
     * The event is fetched again by its uuid, which must be set, before its details open with the
     * invite screen as the back target. The failure callback does nothing, so the invite screen
     * stays.
     */
    override fun onInviteFinished(event: Event) {

        val eventId = event.uuid!!

        EventApi.getEvent(this, eventId, {
            commitFragment(EventDetailsFragment.newInstance(it, InviteFragment().fragmentTag))
        }, {})
    }

    override fun onNotificationClicked() {

        commitFragment(NotificationsFragment())
    }

    fun openReview(voucherPlace: VoucherPlace) {

        commitFragment(RatePlaceFragment.newInstance(voucherPlace))
    }

    override fun onProfileUpdated() {

        bottomNavigationView.selectedItemId = R.id.profile_page
    }

    /**
     * When opened from a notification, back goes to the profile tab; otherwise the given activity
     * is finished.
     */
    override fun navigateBack(activity: Activity) {

        if (fromNotification) {
            bottomNavigationView.selectedItemId = R.id.profile_page

        } else {
            activity.finish()
        }
    }

    override fun onAllEventsClicked() {

        commitFragment(EventsFragment())
    }

    override fun onMyEventsClicked() {

        commitFragment(MyEventsFragment())
    }

    /**
     * Two replacements are committed in order; the invite screen is the one left showing.
     */
    override fun onEventUpdated(event: Event) {

        commitFragment(MyEventsFragment())

        commitFragment(InviteFragment.newInstance(event))
    }

    override fun onEventCreated(event: Event) {

        commitFragment(InviteFragment.newInstance(event))
    }

    /**
     * previousFragment is passed through so the create-event screen can later return there.
     */
    override fun onEventsRequested(previousFragment: String) {

        commitFragment(CreateEventFragment.newInstance(this, previousFragment))
    }

    override fun onCreateEventRequested(place: VoucherPlace, previousFragment: String) {

        commitFragment(CreateEventFragment.newInstance(this, previousFragment, place))
    }

    override fun onBackRequested() {
        bottomNavigationView.selectedItemId = R.id.foodies_page
    }

    override fun onBackNavigation(fragmentTag: String?, voucherPlace: VoucherPlace?) {

        // fragmentTag must be non-null, and voucherPlace must be non-null for the
        // VoucherDetailsFragment tag. Tags are matched against values read off fresh instances.
        when (fragmentTag!!) {

            EventsFragment().fragmentTag -> commitFragment(EventsFragment())
            VoucherDetailsFragment().fragmentTag -> commitFragment(VoucherDetailsFragment.newInstance(voucherPlace!!))
            LandingFragment().fragmentTag -> {
                bottomNavigationView.selectedItemId = R.id.foodies_page
            }
            ProfileFragment().fragmentTag -> {
                bottomNavigationView.selectedItemId = R.id.profile_page
            }
            MyEventsFragment().fragmentTag -> commitFragment(MyEventsFragment())
            else -> {
                bottomNavigationView.selectedItemId = R.id.foodies_page
            }
        }
    }

    /**
     * previousFragment becomes the tag that EventDetailsFragment hands back to onNavigateBack.
     */
    override fun onEventSelected(event: Event, previousFragment: String) {

        commitFragment(EventDetailsFragment.newInstance(event, previousFragment))
    }

    override fun onNavigateBack(tag: String?) {

        // tag must not be null. Events and my-events screens are rebuilt, the notifications
        // literal matches the tag passed from onNotificationAction, and every other tag falls back
        // to the landing tab.
        when (tag!!) {

            EventsFragment().fragmentTag -> commitFragment(EventsFragment())
            MyEventsFragment().fragmentTag -> commitFragment(MyEventsFragment())
            "NOTIFICATIONS_FRAGMENT" -> commitFragment(NotificationsFragment())
            LandingFragment().fragmentTag -> {
                bottomNavigationView.selectedItemId = R.id.foodies_page
            }
            else -> {
                bottomNavigationView.selectedItemId = R.id.foodies_page
            }
        }
    }

    override fun onVoucherPlaceSelected(voucher: Voucher, place: VoucherPlace) {

        commitFragment(VoucherRedeemFragment.newInstance(place, voucher))
    }

    /**
     * The redeem screen needs both place and voucher; if either is null, the profile tab is
     * selected instead.
     */
    fun openVoucherReview(place: VoucherPlace?, voucher: Voucher?, fromCalendar: Boolean) {

        if (place != null && voucher != null){
            commitFragment(VoucherRedeemFragment.newInstance(place, voucher, fromCalendar))
        }
        else{
            bottomNavigationView.selectedItemId = R.id.profile_page
        }
    }

    /**
     * Same effect as onBack and onBack3: selects the landing tab.
     */
    fun onBack2() {

        bottomNavigationView.selectedItemId = R.id.foodies_page
    }

    fun onBack3() {

        bottomNavigationView.selectedItemId = R.id.foodies_page
    }

    /**
     * Logs the place name before showing its details; the notification and intent paths reach this
     * too.
     */
    fun openPlaceRequest(voucherPlace: VoucherPlace) {

        val bundle = Bundle()
        bundle.putString("place", voucherPlace.name)
        firebaseAnalytics.logEvent("Place_Requested", bundle)


        commitFragment(VoucherDetailsFragment.newInstance(voucherPlace))
    }

    /**
     * This overload opens the superfoody screen for the voucher, while the overload with
     * fromCalendar opens the place's details.
     */
    override fun redeemVoucher(place: VoucherPlace, voucher: Voucher) {

        commitFragment(BeSuperfoodyFragment.newInstance(place, voucher))

    }

    override fun redeemVoucher(place: VoucherPlace, voucher: Voucher, fromCalendar: Boolean) {

        commitFragment(VoucherDetailsFragment.newInstance(place, fromCalendar))
    }

    /**
     * A null place leaves the current screen unchanged.
     */
    override fun onReview(voucherPlace: VoucherPlace?) {

        voucherPlace?.let {

            commitFragment(VoucherDetailsFragment.newInstance(it))
        }
    }

    fun openContact() {

        commitFragment(SettingsFragment())
    }

    /**
     * Shows the edit fragment inside the container, while openUpdateProfile starts a separate
     * activity.
     */
    fun openEditProfile() {

        commitFragment(EditProfileFragment())
    }

    override fun openSettings() {

        // The profile's settings button opens the settings screen; premium details go through openDetails.
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /**
     * showFriendsTab and showSettingsTab both select the profile tab.
     */
    fun showFriendsTab() {

        bottomNavigationView.selectedItemId = R.id.profile_page
    }

    fun showSettingsTab() {

        bottomNavigationView.selectedItemId = R.id.profile_page
    }

    fun showSearchTab() {

        bottomNavigationView.selectedItemId = R.id.foodies_page
    }

    /**
     * The remaining overrides forward to the navigation methods above and share their behaviour.
     */
    override fun onSettingsBackPressed() = showSettingsTab()

    override fun openDetails() = commitFragment(UserDetailsFragment())

    /**
     * Passes this screen through NavigationUtils as the previous activity, so the edit screen
     * knows where it came from.
     */
    override fun openUpdateProfile() = startActivity(Intent(this, EditProfileActivity::class.java).putExtra(NavigationUtils.PREV_ACTIVITY, NavigationUtils.central()))

    override fun openBeSuperfoody(fragment: Fragment) = onBecomeSuperfoody(fragment)

    /**
     * showIntro is passed on as fromCalendar.
     */
    override fun onVoucherAction(voucherPlace: VoucherPlace?, voucher: Voucher?, showIntro: Boolean) = openVoucherReview(voucherPlace, voucher, showIntro)

    override fun onLocationSelectedForCreate(voucherPlace: VoucherPlace, tag: String) = onCreateEventRequested(voucherPlace, tag)

    override fun onLocationSelected(it: VoucherPlace) = openPlaceRequest(it)

    override fun onRefresh() = openDetails()

    override fun onCloseRequested() = openMapOrProfile()

    override fun onVoucherPlaceSelected(voucherPlace: VoucherPlace) = openPlaceRequest(voucherPlace)

    override fun onBackPressed() {
        // A screen's own back callback (places list, event details, invite) decides first.
        // Otherwise back never finishes this activity; the task is moved behind others and its
        // state is kept.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) super.onBackPressed() else moveTaskToBack(true)
    }

    /**
     * Each factory sets the extras that onCreate reads to choose the first screen. An intent
     * carrying several is routed by the highest-priority one only.
     */
    companion object IntentFactory {

        fun createIntent(context: Context): Intent {

            val intent = Intent(context, CentralActivity::class.java)
            // keyGoToProfile has the highest priority in onCreate, so this intent always lands on
            // the profile tab.
            intent.putExtra("keyGoToProfile", "gotoProfile")

            return intent
        }

        fun createEventIntent(context: Context, event: Event): Intent {

            val intent = Intent(context, CentralActivity::class.java)

            intent.putExtra("keyEvent", event)

            return intent
        }

        /**
         * fromNotification is later read into the field that changes navigateBack.
         */
        fun createProfileIntent(context: Context, otherUser: User, fromNotification: Boolean = false): Intent {

            val intent = Intent(context, CentralActivity::class.java)

            intent.putExtra("keyOtherUserId", otherUser)
            intent.putExtra("fromNotification", fromNotification)

            return intent
        }

        fun createPlaceIntent(context: Context, voucherPlace: VoucherPlace): Intent {

            val intent = Intent(context, CentralActivity::class.java)

            intent.putExtra("keyPartner", voucherPlace)

            return intent
        }

        /**
         * With shouldReview false, this opens the same details screen as createPlaceIntent.
         */
        fun createPlaceReviewIntent(context: Context, voucherPlace: VoucherPlace, shouldReview: Boolean): Intent {

            val intent = Intent(context, CentralActivity::class.java)

            intent.putExtra("keyPartner", voucherPlace)
            intent.putExtra("keyReview", shouldReview)

            return intent
        }


        /**
         * The defaults are a single space, which the length checks in onCreate treat as missing.
         * The deeplink values are stored only when destination is "addEvent".
         */
        fun createAddEventIntent(context: Context, address: String = " ", imageUrl: String = " ",
                                 longLang: String = " ", destination: String = " ", voucherPlace: VoucherPlace? = null): Intent {

            //add event to intent
            val intent = Intent(context, CentralActivity::class.java)

            intent.putExtra("keyAddress", address)
            intent.putExtra("imageUrl", imageUrl)
            intent.putExtra("keyLongLang", longLang)
            intent.putExtra("keyDestination", destination)
            intent.putExtra("keyVoucherPlace", voucherPlace)

            return intent
        }
    }

}
