/*
 * Backs the list with one news list that the fragment owns. The adapter is built over that list
 * when the view is created, and the fetch callback later refills it and asks the adapter to
 * redraw. The adapter reports taps to onNotificationTapped, which forwards them unchanged to the
 * host.
 */
package com.fenvora.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.NotificationsAdapter
import com.fenvora.R
import com.fenvora.api.UserApi
import com.fenvora.model.Event
import com.fenvora.model.News
import com.fenvora.model.User
import com.fenvora.model.VoucherPlace

/**
 * Lists the user's news. A tapped row is passed on to the host with whatever the row has loaded.
 */
class NotificationsFragment : Fragment(), NotificationsAdapter.NotificationBindListener {

    private var listener: OnFragmentInteractionListener? = null
    private val news = ArrayList<News>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves listener null when the host does not implement the interface, so
        // taps are then dropped instead of crashing.
        listener = context as? OnFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_notifications, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.fragment_notifications_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)
        recyclerView.adapter = NotificationsAdapter(news, rootView.context)
        (recyclerView.adapter as NotificationsAdapter).setListener(this)

        // Clearing before adding keeps a recreated view from showing duplicates, since news
        // outlives the view. The empty failure handler leaves the list as it was.
        UserApi.getMyNews(rootView.context, { myNews ->
            news.clear()
            news.addAll(myNews)
            recyclerView.adapter?.notifyDataSetChanged()
        }, {})
        return rootView
    }

    override fun onNotificationTapped(targetId: String?, action: String?, place: VoucherPlace?, event: Event?, user: User?) {
        listener?.onNotificationAction(targetId, action, place, event, user)
    }

    interface OnFragmentInteractionListener {
        fun onNotificationAction(senderId: String?, type: String?, partner: VoucherPlace?, event: Event?, otherUser: User?)
    }
}
