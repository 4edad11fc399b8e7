/*
 * Hosts the guest flow in an activity. onCreate inflates the guest layout into the base container,
 * reads up to three extras and picks the first fragment. Every later screen change goes through
 * commitFragment into R.id.container. The region field is the shared state: selections update it,
 * and it is passed on to new fragments. Account-only actions show a dialog whose confirm path
 * starts WelcomeActivity. The companion builders set the same extra keys that onCreate reads.
 */
package com.fenvora.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fenvora.R
import com.fenvora.fragments.GuestEventDetailsFragment
import com.fenvora.fragments.GuestEventFragment
import com.fenvora.fragments.GuestVoucherDetailsFragment
import com.fenvora.model.Event
import com.fenvora.model.Region
import com.fenvora.model.VoucherPlace
import com.fenvora.util.DialogHelper

/**
 * The guest counterpart of CentralActivity: the events of one region, their details and place
 * details, all as fragments in R.id.container. Anything that needs an account leads to signup.
 */
class GuestCentralActivity : BaseActivity(), GuestEventFragment.Callbacks,
    GuestEventDetailsFragment.OnEventDetailsListener, GuestVoucherDetailsFragment.VoucherDetailsListener {

    /**
     * Null until onCreate reads keyRegion, and it stays null if the intent has no such extra and
     * no event supplies one.
     */
    private var region: Region? = null

    /**
     * No back stack entry is added, so returning from details to the list is done by the
     * onNavigateBack and onBackRequested callbacks, not by popping fragments.
     */
    private fun commitFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent and then attached to base_container_layout, which must already
        // be in the content view when super.onCreate returns.
        val view = layoutInflater.inflate(R.layout.activity_guest_central, null)
        viewActivity = view
        findViewById<FrameLayout>(R.id.base_container_layout).addView(viewActivity)

        region = intent?.extras?.getSerializable("keyRegion") as Region?
        val keyEvent = intent?.extras?.getSerializable("keyEvent") as Event?
        val keyPartner = intent?.extras?.getParcelable<VoucherPlace>("keyPartner")

        // The extras are checked in order: an event wins over a place. With neither, the list
        // fragment is shown, with a null region if none was passed.
        when {
            // An event opened without a region is shown in the region of its own location.
            keyEvent != null -> onEventSelected(keyEvent, region ?: Region(keyEvent.location))
            // Showing a place also needs keyRegion, which createPlaceIntent sets; an intent
            // carrying only keyPartner makes region!! throw.
            keyPartner != null -> commitFragment(GuestVoucherDetailsFragment.newInstance(keyPartner, region!!))
            else -> commitFragment(GuestEventFragment.newInstance(region))
        }
    }

    /**
     * The region is stored before the details are shown, so later callbacks such as
     * onBackRequested receive the same region.
     */
    override fun onEventSelected(event: Event, region: Region) {
        this.region = region
        commitFragment(GuestEventDetailsFragment.newInstance(event, region))
    }

    // Reached from the user-needed dialog: a guest has to sign up first.
    override fun onCreateGroupEvent(context: Context) {
        startActivity(WelcomeActivity.createIntent(context, true))
    }

    override fun onRegionSelected(region: Region) {
        this.region = region
    }

    override fun onJoinEvent(context: Context) {
        // Whatever the dialog passes to its lambda is handed to onCreateGroupEvent, which opens
        // the signup screen.
        DialogHelper.showUserNeededDialog(resources, context) { onCreateGroupEvent(it) }
    }

    /**
     * Replaces the details fragment with the event list of the given region.
     */
    override fun onNavigateBack(region: Region) {
        commitFragment(GuestEventFragment.newInstance(region))
    }

    override fun onCreateEventRequested(context: Context) {
        DialogHelper.showUserNeededDialog(resources, context) { onCreateGroupEvent(it) }
    }

    override fun onBackRequested(region: Region) {
        commitFragment(GuestEventFragment.newInstance(region))
    }

    companion object {

        /**
         * The keys here must match the ones onCreate reads: keyRegion and keyEvent as
         * Serializable, keyPartner as Parcelable.
         */
        fun createIntent(context: Context, region: Region): Intent =
            Intent(context, GuestCentralActivity::class.java).putExtra("keyRegion", region)

        fun createEventIntent(context: Context, event: Event): Intent =
            Intent(context, GuestCentralActivity::class.java).putExtra("keyEvent", event)

        fun createPlaceIntent(context: Context, voucherPlace: VoucherPlace, region: Region): Intent =
            Intent(context, GuestCentralActivity::class.java)
                .putExtra("keyPartner", voucherPlace)
                .putExtra("keyRegion", region)
    }
}
