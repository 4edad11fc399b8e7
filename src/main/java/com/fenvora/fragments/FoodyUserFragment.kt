/*
 * Shows another user's profile and lets the signed-in user manage their friendship with that
 * person. newInstance stores the other user in the fragment's arguments, and onCreate reads it
 * back into the user field. onViewInflated then fills the profile views and calls loadUserData.
 * loadUserData asks the server for the current user and, if the two are not friends, for the
 * pending requests. It then shows the matching friend controls and wires their clicks to
 * FriendsApi calls. Each successful friend action comes back through userRefreshListener, which
 * runs loadUserData again so the controls follow the new state.
 */
package com.fenvora.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.FriendsApi
import com.fenvora.api.ResultCallback
import com.fenvora.api.UserApi
import com.fenvora.model.PendingFriendRequest
import com.fenvora.model.User
import com.fenvora.util.DialogHelper
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Back navigation goes through the host activity as a NavigationListener. If the host does not
 * implement it, the back key and back image are still consumed but do nothing.
 */
class FoodyUserFragment: BindingFragment() {

    private var listener: NavigationListener? = null
    /**
     * The profile being shown, set in onCreate from the arguments. It stays null when the fragment
     * has no arguments, and then onViewInflated fills nothing and loads no friend state.
     */
    private var user: User? = null
    
    @BindView(R.id.fragment_foody_user_button_reject_friend)
    lateinit var buttonRejectFriend: Button
    @BindView(R.id.fragment_foody_user_button_accept_friend)
    lateinit var buttonAcceptFriend: Button
    @BindView(R.id.fragment_foody_user_layout_accept_reject_friend)
    lateinit var layoutAcceptRejectFriend: LinearLayout
    @BindView(R.id.fragment_foody_user_imageview_remove_friend)
    lateinit var imageUnfriend: ImageView
    @BindView(R.id.fragment_foody_user_imageview_add_friend)
    lateinit var imageAddFriend: ImageView
    @BindView(R.id.fragment_foody_user_imageview_cancel_request)
    lateinit var imageCancelRequest: ImageView
    @BindView(R.id.fragment_foody_user_user_image)
    lateinit var imageViewUser: ImageView
    @BindView(R.id.fragment_foody_user_name_plus_age)
    lateinit var textViewName: TextView
    @BindView(R.id.fragment_foody_user_city_plus_country)
    lateinit var textViewLocation: TextView
    @BindView(R.id.fragment_foody_user_textview_organized_event_count)
    lateinit var textViewOrganizedCount: TextView
    @BindView(R.id.fragment_foody_user_textview_joined_event_count)
    lateinit var textViewJoinedCount: TextView
    @BindView(R.id.fragment_foody_user_imageview_back)
    lateinit var imageViewBack: ImageView

    /**
     * Shared by every friend action. Only success is acted on, so after an error or no response
     * the controls keep the state they showed before the click.
     */
    private val userRefreshListener = object: ApiCallback {
        override fun onSuccess() {
            // Reload the friendship state after a friend action went through.
            context?.let { cntxt ->
                user?.let { loadUserData(cntxt, it) }
            }
        }
        override fun onNoResponse() { }
        override fun onError(string: String) { }
        override fun onUnauthorized() { }
    }

    // Fetches the current user to decide which friend actions are shown for otherUser.
    private fun loadUserData(context: Context, otherUser: User) {
        // Inside this lambda, user is the signed-in user and shadows the field; otherUser is the
        // profile on screen.
        UserApi.getCurrentUser(context) { user ->
            // The answer can come after the user has left this screen; its views are gone.
            if (view == null) return@getCurrentUser
            val friends = user.friends
            // Friends get unfriend only; otherwise the pending requests decide between add, cancel
            // my request and accept/reject theirs.
            if (friends != null && friends.contains(otherUser.uuid)) {
                imageUnfriend.visibility = View.VISIBLE
                imageAddFriend.visibility = View.GONE
                imageCancelRequest.visibility = View.GONE
                layoutAcceptRejectFriend.visibility = View.GONE
            } else {
                // Reached only when the two are not friends. The whole pending list is fetched and
                // then checked in both directions below.
                FriendsApi.Companion.fetchPendingRequests(context, object : ResultCallback<List<PendingFriendRequest>> {
                    override fun onSuccess(result: List<PendingFriendRequest>) {
                        if (view == null) return
                        val mine = result.any { it.fromUser == user.uuid && it.toUser == otherUser.uuid }
                        val theirs = result.any { it.fromUser == otherUser.uuid && it.toUser == user.uuid }
                        imageUnfriend.visibility = View.GONE
                        // If only the signed-in user sent a request, mine is true and theirs
                        // false, so add and accept/reject hide and cancel shows. If requests exist
                        // both ways, cancel and accept/reject both show and add stays hidden.
                        imageAddFriend.visibility = if (mine || theirs) View.GONE else View.VISIBLE
                        imageCancelRequest.visibility = if (mine) View.VISIBLE else View.GONE
                        layoutAcceptRejectFriend.visibility = if (theirs) View.VISIBLE else View.GONE
                    }
                    override fun onError(message: String) { }
                    override fun onNoResponse() { }
                    override fun onUnauthorized() { }
                })
            }

            // Listeners are set again on every load and replace the earlier ones. With a null uuid
            // none are set, so the friend controls do nothing.
            val uuid = otherUser.uuid
            if (uuid != null) {
                // Unfriending asks for confirmation first. Only the yes button calls deleteFriend,
                // and both buttons close the dialog.
                imageUnfriend.setOnClickListener {
                    DialogHelper.showDialog(context,
                            getString(R.string.unfriend),
                            getString(R.string.unfriend_text, otherUser.firstName),
                            getString(R.string.yes),
                            getString(R.string.no),
                            { FriendsApi.Companion.deleteFriend(context, uuid, userRefreshListener); it.dismiss()},
                            { f -> f.dismiss() })
                }
                // Sending a request, like accepting or rejecting one, goes to the server with no
                // confirmation dialog.
                imageAddFriend.setOnClickListener {
                    FriendsApi.Companion.sendRequest(context, uuid, userRefreshListener)
                }
                imageCancelRequest.setOnClickListener {
                    DialogHelper.showDialog(context,
                            getString(R.string.cancel_friend),
                            getString(R.string.cancel_friend_text, otherUser.firstName),
                            getString(R.string.yes),
                            getString(R.string.no),
                            { FriendsApi.Companion.cancelRequest(context, uuid, userRefreshListener); it.dismiss()},
                            { f -> f.dismiss() })
                }

                // Accept and reject act on the request from otherUser, identified by that user's
                // uuid.
                buttonAcceptFriend.setOnClickListener {
                    FriendsApi.Companion.acceptRequest(context, uuid, userRefreshListener)
                }
                buttonRejectFriend.setOnClickListener {
                    FriendsApi.Companion.deleteRequest(context, uuid, userRefreshListener)
                }
            }
        }
    }

    override fun onViewInflated(inflater: LayoutInflater, rootView: View) {
        super.onViewInflated(inflater, rootView)

        // The root view must be focusable and hold focus to receive key events, so the back key
        // reaches the listener below.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // Returning true consumes the back key so the default back handling does not also run;
        // other keys pass through. Only the key down of a press navigates back.
        rootView.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) listener?.navigateBack(activity as Activity)
                true
            } else {
                false
            }
        }

        // The on-screen back image does the same as the hardware back key.
        imageViewBack.onClick {
            listener?.navigateBack(activity as Activity)
        }

        // Copied to a local so the null check makes it smart-cast to non-null.
        val u = user
        if (u != null) {

            val url = u.image
            // Users with no image URL get the bundled no_image drawable instead.
            val imageRequest = if (url == null) {
                Picasso.get().load(R.drawable.no_image)
            }  else {
                Picasso.get().load(url)
            }
            imageRequest.into(imageViewUser)

            textViewName.text = "${u.firstName!!.capitalize()} ${u.lastName?.capitalize()}"
            textViewLocation.text = u.location!!.street
            textViewOrganizedCount.text = u.organizedCount!!.toString()
            textViewJoinedCount.text = u.joinedCount!!.toString()

            // Friend state is loaded only while the fragment still has a context.
            context?.let { cntxt ->
                loadUserData(cntxt, u)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_foody_user

    /**
     * If the context cannot be cast, the exception is dropped and listener stays null, so
     * navigateBack is never called.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as NavigationListener
        } catch (e: ClassCastException) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            args.getString("prevFragment")
            // Reads back the whole User that newInstance stored under "otherUserId"; despite the
            // key name, it holds the object and not an id.
            user = args.getSerializable("otherUserId") as User
        }
    }

    /**
     * Implemented by the host activity. Both the back key and the back image call it with the
     * fragment's activity.
     */
    interface NavigationListener {
        fun navigateBack(activity: Activity)
    }

    companion object {
        /**
         * Builds the arguments onCreate expects: prevFragment as a string and otherUser as a
         * Serializable under "otherUserId".
         */
        fun newInstance(context: Context, prevFragment: String?, otherUser: User): Fragment {
            val fragment = FoodyUserFragment()
            val args = Bundle()
            args.putString("prevFragment", prevFragment)
            args.putSerializable("otherUserId", otherUser)
            fragment.arguments = args
            return fragment
        }
    }
}
