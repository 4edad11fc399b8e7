/*
 * Shows the events returned by EventApi.getMyEvents as a list, newest first, and reports taps and
 * back navigation to the host. onCreateView inflates the layout and stores the recycler view and a
 * new LinearLayoutManager through RecyclerHolder. It attaches the manager and then calls
 * loadEvents. loadEvents reads the recycler view back from RecyclerHolder, sets an EventsAdapter
 * built from the sorted events and registers this fragment as its click listener. Taps come back
 * through onEventClick and go to OnEventsActionListener with fragmentTag as their origin.
 */
package com.fenvora.fragments

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvora.EventsAdapter
import com.fenvora.R
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Calendar

class MyEventsFragment : Fragment(), EventsAdapter.OnEventClickListener {

    /**
     * Sent with each event selection so the host can tell which screen the tap came from.
     */
    var fragmentTag = "MY_EVENTS_FRAGMENT"

    private var rootView: View? = null

    lateinit var imageViewBack: ImageView

    /**
     * Stays null when the host does not implement OnEventsActionListener, and then taps and back
     * presses are dropped.
     */
    var listener: OnEventsActionListener? = null

    interface OnEventsActionListener {
        fun onEventSelected(event: Event, from: String)
        fun onBack()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as OnEventsActionListener
        } catch (e: ClassCastException) {
        }
    }

    override fun onEventClick(event: Event) {
        listener?.onEventSelected(event = event, from = fragmentTag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { }
    }

    fun loadEvents() {
        // activity!! requires the fragment to be attached when this is called; the adapter is only
        // built if a context is still present when the callback runs.
        EventApi.getMyEvents(activity = activity!!, func = { myEvents ->

            val now = Calendar.getInstance()
            now.time

            context?.also {
                // Sorting by ascending date and then reversing gives newest first; for example,
                // dates 1, 3, 2 become 3, 2, 1.
                RecyclerHolder.getEventsRecyclerView().adapter =
                    EventsAdapter(eventList = myEvents.sortedWith(EventDateComparator()).reversed()
                        .toMutableList() as ArrayList<Event>, context = it)

                // The adapter is read back from the recycler view so this fragment can be set as
                // its click listener.
                val eventListAdapter = RecyclerHolder.getEventsRecyclerView().adapter as EventsAdapter
                eventListAdapter.setListener(this@MyEventsFragment)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_events, container, false)

        // This must run before loadEvents, which reads the recycler view back from RecyclerHolder.
        RecyclerHolder.setEventsRecyclerView((rootView as View).findViewById(R.id.fragment_my_events_recyclerview_event_container))

        imageViewBack = (rootView as View).findViewById(R.id.fragment_my_events_imageview_back_button)

        // Focus is required for the root to receive the back key events handled below.
        rootView?.setFocusableInTouchMode(true)
        rootView?.requestFocus()

        rootView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // One press sends a key down and a key up; only the key down goes back.
                    if (event?.action == KeyEvent.ACTION_DOWN) listener?.onBack()

                    // Both key down and key up are consumed, so the activity's own back handling
                    // does not also run.
                    return true
                }

                return false
            }
        })

        imageViewBack.onClick {
            listener?.onBack()
        }

        RecyclerHolder.onProfileUpdated(UserApi.getSavedUser(context!!))
        RecyclerHolder.setLinearLayoutManager(LinearLayoutManager(context))

        // The layout manager is set before loadEvents is called.
        RecyclerHolder.getEventsRecyclerView().layoutManager =
            RecyclerHolder.getLinearLayoutManager()

        loadEvents()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
