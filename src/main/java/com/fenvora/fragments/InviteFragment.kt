package com.fenvora.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.fenvora.R
import com.fenvora.activities.CentralActivity
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.recyclerviews.InviteUserRecyclerViewAdapter
import com.fenvora.recyclerviews.InviteUserRecyclerViewAdapter.UserWrapper
import com.fenvora.util.AppUtils
import com.fenvora.util.CalendarHelper
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * A [BindingFragment] subclass for inviting users to an event.
 * Create a new instance of this fragment using the provided factory method [InviteFragment.newInstance].
 *
 */
class InviteFragment : BindingFragment(), InviteUserRecyclerViewAdapter.OnUserActionListener {

    private val users = ArrayList<UserWrapper>()

    private val calendarHelper = CalendarHelper()

    @BindView(R.id.fragment_invite_recyclerview) lateinit var recyclerView: RecyclerView
    @BindView(R.id.fragment_invite_toolbar) lateinit var toolbar: Toolbar

    @BindView(R.id.fragment_invite_button_add_calendar) lateinit var buttonAddToCalendar: Button

    private var page = 0

    private var loading = false

    lateinit var event: Event

    private var listener: OnInviteListener? = null

    val fragmentTag = "InviteFragment"

    /**
     * Getting layout resource from [BindingFragment] base class to work with [ButterKnife].
     */
    override fun getLayoutResId(): Int = R.layout.fragment_invite

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement OnInviteListener, the cast fails and listener stays
            // null. Every finish callback then does nothing.
            listener = context as OnInviteListener?
        } catch (e: ClassCastException) {
            // Do nothing
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A missing EVENT argument throws here. newInstance is the one place shown that sets it.
        val event = arguments?.getSerializable("EVENT") as Event?
                ?: throw RuntimeException("Event has to be passed to fragment InviteFragment")
        this.event = event
        // Without a context, the view is returned without analytics or setup.
        val context = context ?: return view

        val bundle = Bundle()
        bundle.putString("event_name", event.name)
        Firebase.analytics.logEvent("Invite_Page_Viewed", bundle)

        setupView(context)
        return view
    }

    private fun setupView(context: Context) {
        // The enabled callback consumes the back press after reporting completion.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                listener?.onInviteFinished(event)
            }
        })
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = InviteUserRecyclerViewAdapter(users, this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The current page counter is passed, so scrolling fetches the next page rather
                // than the first. The next page is asked for once the last item is fully shown.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                    loadUsers(context, page)
                }
            }
        })
        //loading the users in first load or reloading
        loadUsers(context, page, false)
        toolbar.inflateMenu(R.menu.skip_toolbar)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.toolbar_skip_button) {
                listener?.onInviteFinished(event)
            }
            true
        }
        toolbar.setNavigationOnClickListener() {
            listener?.onInviteFinished(event)
        }
        buttonAddToCalendar.onClick {
            calendarHelper.addToCalendar(context!!, event)
        }

    }

    /**
     * Load users near the location of the event. In case of the initial loading, the [reset] flag can be set.
     * @param context Context for the request.
     * @param pageNumber Paging number of query.
     * @param reset Flag whether to clear current list of users before refilling it.
     */
    private fun loadUsers(context: Context, pageNumber: Int = 0, reset: Boolean = false) {
        if (loading) return
        // Set while a page is on its way, so scrolling meanwhile asks for no page again.
        loading = true
        // Both location and its name must be non-null or this throws. The first two parsed values
        // are passed as the coordinates.
        with(AppUtils.parseLocation(event.location!!.name!!)) {
            UserApi.getUsersNearby(context, this[0], this[1], event.uuid!!,
                    { result ->
                        // The answer can come after the user has left this screen; its list is
                        // gone.
                        if (view == null) return@getUsersNearby
                        if (result.isEmpty()) {
                            // An empty page marks the end of the results. The loading flag stays
                            // true, so every later loadUsers call returns at once and no further
                            // pages are requested.
                            loading = true
                            return@getUsersNearby
                        }
                        // The page only advances after a non-empty result, so the next request
                        // asks for the page after the last one that returned users.
                        page += 1
                        loading = false
                        // With reset, the list is cleared only once the new page has arrived, so
                        // the old entries stay visible while the request is in flight.
                        if (reset) {
                            users.clear()
                        }
                        users.addAll(result.map { UserWrapper(it, false) })
                        recyclerView.adapter?.notifyDataSetChanged()
                    }, {
                loading = false
            }, pageNumber)
        }
    }

    override fun openUserProfile(user: User) {
        context?.let {
            // 510 is the request code for the opened profile
            startActivityForResult(CentralActivity.createProfileIntent(it, user), 510)
        }
    }

    override fun sendInvite(wrapper: UserWrapper) {
        // A missing event or user id returns before analytics or the request.
        val eventId = event.uuid ?: return
        val userId = wrapper.user.uuid ?: return
        val context = this.context ?: return

        val bundle = Bundle()
        bundle.putString("event_name", event.name)
        bundle.putString("invited_user_id", userId)

        Firebase.analytics.logEvent("Invite_Page_Viewed", bundle)

        // The row is marked invited only once the server has taken the invitation; a failed
        // request leaves it as it was.
        EventApi.inviteUser(context, eventId, userId, {
            wrapper.invited = true
            if (view != null) recyclerView.adapter?.notifyDataSetChanged()
        }, { })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            listener?.onInviteFinished(event)
        }
        // Every item is reported as handled, not only home.
        return true
    }

    interface OnInviteListener {
        fun onInviteFinished(event: Event)
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param event The event to invite people to.
         * @return A new instance of fragment InviteFragment.
         */
        fun newInstance(event: Event): Fragment {
            val fragment = InviteFragment()
            val args = Bundle()
            // This is the key onCreateView reads.
            args.putSerializable("EVENT", event)
            fragment.arguments = args
            return fragment
        }
    }
}
