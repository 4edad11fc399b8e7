/*
 * Shows the signed-in user's friends and the friend requests sent to them, each in its own
 * RecyclerView. Both adapters get a list of user ids and a lookup that turns an id into a User
 * through UserCache or the user API. The lists are filled from the network in onCreate and again
 * in onResume. Accept, reject and remove call the friends API, and on success one shared callback
 * reloads both lists.
 */
package com.fenvora.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.FriendsApi
import com.fenvora.api.ResultCallback
import com.fenvora.api.UserApi
import com.fenvora.cache.UserCache
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.PendingFriendRequest
import com.fenvora.model.User
import com.fenvora.recyclerviews.friends.FriendsAdapter
import com.fenvora.recyclerviews.friends.PendingRequestsAdapter

import org.jetbrains.anko.AnkoContext

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

class MyFriendsActivity : BaseBindingActivity(), FriendsAdapter.FriendsClickListener, PendingRequestsAdapter.PendingRequestsClickListener {

    /**
     * Ids of users whose requests to the current user are still pending; cleared and refilled on
     * each successful fetch, after which the pending adapter is notified.
     */
    val pendingFriendIds = ArrayList<String>()
    /**
     * Ids of the current user's friends; onCreate first fills it from the saved user, so the list
     * has content before the network reply, then loadFriends replaces it.
     */
    val friendIds = ArrayList<String>()

    @BindView(R.id.activity_my_friends_pending_recyclerview)
    lateinit var pendingRecyclerView : RecyclerView
    @BindView(R.id.activity_my_friends_friends_recyclerview)
    lateinit var friendsRecyclerView : RecyclerView
    @BindView(R.id.activity_my_friends_pending_requests)
    lateinit var pendingRequestLayout : LinearLayout
    @BindView(R.id.activity_my_friends_toolbar)
    lateinit var toolbar: Toolbar

    // Serves a cached user when available, otherwise loads it and caches it
    private fun getUser(userId : String): Single<User> {
        // Single.create defers the work, so the cache check runs at each subscription rather than
        // when getUser is called; a user fetched for one subscriber comes from the cache for later
        // ones.
        return Single.create(SingleOnSubscribe<User> {
            if(UserCache.hasUser(userId)) {
                val user = UserCache.users[userId]!!
                it.onSuccess(user)
            } else {
                UserApi.getUserByUuid(this, userId) { user ->
                    UserCache.put(user)
                    it.onSuccess(user)
                }
            }
        })
    }

    override fun onUserClick(user: User) {
        openProfile(user)
    }

    override fun openProfile(user: User) {
        // When the opened profile closes, onResume runs again and refreshes both lists.
        startActivityForResult(CentralActivity.createProfileIntent(this, user), 510)
    }

    override fun onAccept(user: User) {
        val uuid = user.uuid
        // A user with no uuid can't be addressed by the API, so the tap does nothing and no error
        // is shown.
        if (uuid != null) {
            FriendsApi.Companion.acceptRequest(this, uuid, friendActionListener)
        }
    }

    override fun onReject(user: User) {
        val uuid = user.uuid
        // Same guard as onAccept; all three actions report to friendActionListener.
        if (uuid != null) {
            FriendsApi.Companion.deleteRequest(this, uuid, friendActionListener)
        }
    }

    override fun removeUser(user: User) {
        val uuid = user.uuid
        if (uuid != null) {
            FriendsApi.Companion.deleteFriend(this, uuid, friendActionListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        UserApi.getSavedUser(this).friends?.let { friendIds.addAll(it) }
        friendsRecyclerView.layoutManager = LinearLayoutManager(this)
        // The lambda lets the adapter resolve each id to a User through getUser.
        friendsRecyclerView.adapter = FriendsAdapter(friendIds) {
            getUser(it)
        }
        (friendsRecyclerView.adapter as FriendsAdapter).setListener(this)
        pendingRecyclerView.layoutManager = LinearLayoutManager(this)
        pendingRecyclerView.adapter = PendingRequestsAdapter(pendingFriendIds) {
            getUser(it)
        }
        (pendingRecyclerView.adapter as PendingRequestsAdapter).setListener(this)
        // onResume repeats both loads whenever the activity returns to the foreground.
        refreshPendingRequests()
        loadFriends()
    }

    override fun onResume() {
        super.onResume()
        refreshPendingRequests()
        loadFriends()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_friends;
    }

    fun refreshPendingRequests() {
        // Read before the request, so the filter compares against the uuid saved at call time.
        val currentUser = UserApi.getSavedUser(this)
        FriendsApi.Companion.fetchPendingRequests(this, object : ResultCallback<List<PendingFriendRequest>> {
            override fun onNoResponse() {
                // The dialog is anchored to the first child of the content frame; if there is
                // none, the error is dropped.
                val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                if (contentView != null) {
                    val string = resources.getString(R.string.no_network_connection)
                    MessageDialog(string, AnkoContext.create(this@MyFriendsActivity, contentView))
                }
            }

            override fun onError(string: String) {
                val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                if (contentView != null) {
                    MessageDialog(string, AnkoContext.create(this@MyFriendsActivity, contentView))
                }
            }

            override fun onSuccess(result: List<PendingFriendRequest>) {
                pendingFriendIds.clear()
                // Only requests addressed to the current user
                pendingFriendIds.addAll(result.filter { it.toUser ==  currentUser.uuid }.map { it.fromUser })
                pendingRecyclerView.adapter?.notifyDataSetChanged()
                // Example: if three requests come back and only one has toUser equal to the
                // current uuid, one id is listed and the section shows; with zero matches the
                // whole section is hidden.
                pendingRequestLayout.visibility = if (pendingFriendIds.size == 0) View.GONE else View.VISIBLE
            }

            // Unauthorized replies are ignored, so the previous list stays on screen.
            override fun onUnauthorized() {}
        })
    }

    fun loadFriends() {
        // Asks for the current user rather than reading the saved one, so changes from accept or
        // remove appear.
        UserApi.getCurrentUser(this) {
            friendIds.clear()
            it.friends?.let{ friendIds.addAll(it) }
            friendsRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Any success can change both lists, since an accepted request becomes a friend, so both are
     * reloaded.
     */
    private val friendActionListener = object : ApiCallback {
        override fun onNoResponse() {
            val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (contentView != null) {
                val string = resources.getString(R.string.no_network_connection)
                MessageDialog(string, AnkoContext.create(this@MyFriendsActivity, contentView))
            }
        }

        override fun onError(string: String) {
            val contentView = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            if (contentView != null) {
                MessageDialog(string, AnkoContext.create(this@MyFriendsActivity, contentView))
            }
        }

        override fun onUnauthorized() {}

        override fun onSuccess() {
            loadFriends()
            refreshPendingRequests()
        }
    }

    companion object {
        fun newIntent(context : Context) : Intent {
            return Intent(context, MyFriendsActivity::class.java)
        }
    }


}
