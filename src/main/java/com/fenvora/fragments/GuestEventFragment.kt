/*
 * Shows the guest events for one region as a list, lets the user pick another region, and passes
 * event clicks, group-event creation and region changes to the host through Callbacks. newInstance
 * puts the region into the arguments, onViewInflated reads it back and shows its country, and
 * onStart loads the events whenever a region is known. loadEvents asks EventApi for the events and
 * installs a fresh EventsAdapter wired back to this fragment. A region chosen in
 * SelectRegionActivity comes back under request code 100, replaces the stored region, notifies the
 * host and reloads the list.
 */
package com.fenvora.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.EventsAdapter
import com.fenvora.R
import com.fenvora.activities.SelectRegionActivity
import com.fenvora.api.EventApi
import com.fenvora.model.Event
import com.fenvora.model.Region
import com.fenvora.util.DialogHelper
import org.jetbrains.anko.sdk27.coroutines.onClick

class GuestEventFragment : BindingFragment(), EventsAdapter.OnEventClickListener {

    @BindView(R.id.fragment_events_recyclerview_event_container)
    lateinit var recyclerViewEvent: RecyclerView

    @BindView(R.id.fragment_events_button_create_group_event)
    lateinit var buttonCreateGroupEvent: Button

    @BindView(R.id.fragment_events_textview_user_city)
    lateinit var textViewCity: TextView

    @BindView(R.id.fragment_events_linearlayout_nodata)
    lateinit var linearLayoutNoData: LinearLayout

    @BindView(R.id.fragment_events_linearlayout_change_region)
    lateinit var linearLayoutChangeRegion: LinearLayout

    /**
     * Null until read from the arguments or returned by the region picker; onEventClick
     * dereferences it with !!, so an event click assumes a region is set.
     */
    private var region: Region? = null
    private var events: ArrayList<Event>? = null
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Set in onAttach only when the host implements Callbacks; every call goes through ?. so a
     * missing host implementation silently drops the event.
     */
    var listener: Callbacks? = null

    override fun getLayoutResId(): Int = R.layout.fragment_events

    interface Callbacks {
        fun onEventSelected(event: Event, region:Region)
        fun onCreateGroupEvent(context: Context)
        fun onRegionSelected(region: Region)
    }

    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        super.onViewInflated(inflater, rootView)

        linearLayoutManager = LinearLayoutManager(context)
        recyclerViewEvent.layoutManager = linearLayoutManager

        // The picker's answer arrives in onActivityResult, matched there by the same request code
        // 100.
        linearLayoutChangeRegion.onClick {

            context?.let {
                val intent = SelectRegionActivity.createIntent(it)
                // 100 is the request code for changing the region
                startActivityForResult(intent, 100)
            }
        }

        context?.let { context ->
            buttonCreateGroupEvent.onClick {

                // The host is reached only from inside the lambda handed to
                // DialogHelper.showUserNeededDialog, not directly on the click.
                DialogHelper.showUserNeededDialog(resources, context) { context ->
                    listener?.onCreateGroupEvent(context)
                }
            }
        }


        // Digits are removed from the country and the rest trimmed, so "Spain 2" becomes "Spain "
        // and then "Spain".
        region = arguments?.getSerializable("keyRegion") as Region?
        textViewCity.text = region?.location?.country?.replace("\\d".toRegex(), "")?.trim()

    }

    companion object {

        fun newInstance(region: Region?): Fragment {

            val fragment = GuestEventFragment()
            val args = Bundle()
            // The key must match the one read back in onViewInflated.
            args.putSerializable("keyRegion", region)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onEventClick(event: Event) {
        // Throws a NullPointerException if no region was ever set.
        listener?.onEventSelected(event, region!!)
    }

    /**
     * loads the guest events for the specified region
     * @param region the region to show the events for.
     */
    fun loadEvents(region: Region) {
        // activity!! throws if the fragment is detached when this is called; each result replaces
        // the adapter rather than updating it, and the no-data layout shows only for an empty
        // list.
        EventApi.getGuestEvents(activity!!, region) { myEvents ->
            linearLayoutNoData.visibility = if (myEvents.isEmpty()) View.VISIBLE else View.GONE

            events = myEvents
            context?.let {
                recyclerViewEvent.adapter = EventsAdapter(myEvents, it)
                (recyclerViewEvent.adapter as EventsAdapter).setListener(this@GuestEventFragment)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100) {
            // Reads the same "keyRegion" key that newInstance uses for the arguments.
            val theRegion = data?.extras?.getSerializable("keyRegion") as Region?
            // no region comes back when the selection was cancelled
            if (theRegion != null) {
                region = theRegion
                listener?.onRegionSelected(theRegion)
                loadEvents(theRegion)


                if (context != null && activity != null && context != null) {
                    textViewCity.visibility = View.VISIBLE
                    textViewCity.text = region?.location?.country?.replace("\\d".toRegex(), "")
                            ?.trim()
                }
            }

        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the cast fails, listener keeps its earlier value, which is null on a first
            // attach.
            listener = context as Callbacks
        } catch (e: ClassCastException) {
            // the host does not implement Callbacks, so no listener is set
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so returning to the fragment refreshes the list for the stored
        // region.
        region?.let {
            loadEvents(it)
        }
    }
}
