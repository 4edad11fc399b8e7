/*
 * Shows the signed-in user's profile (photo, name, location, event counts, rewards and a button
 * that depends on premium status) and passes taps on to the host activity or to a logout dialog.
 * The @BindView fields name the layout's views. onViewInflated wires the buttons and starts the
 * first load. loadUserProfile fetches the current user through UserApi and fills the views. It
 * runs again whenever the fragment becomes visible and after any activity result. Logout goes
 * through a dialog that calls UserApi.logout and, on success, restarts at MainActivity on a new
 * task.
 */
package com.fenvora.fragments

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.fenvora.R
import com.fenvora.activities.BaseActivity
import com.fenvora.activities.MainActivity
import com.fenvora.activities.MyFriendsActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.contentView
import org.jetbrains.anko.sdk27.coroutines.onClick

class ProfileFragment : BindingFragment() {

    @BindView(R.id.fragment_profile_crown_image)
    lateinit var imageViewCrown: ImageView
    @BindView(R.id.fragment_profile_button_update_profile)
    lateinit var buttonUpdateProfile: Button
    @BindView(R.id.fragment_profile_user_image)
    lateinit var imageViewUser: ImageView
    @BindView(R.id.fragment_profile_name_plus_age)
    lateinit var textViewNameAge: TextView
    @BindView(R.id.fragment_profile_city_plus_country)
    lateinit var textViewLocation: TextView
    @BindView(R.id.fragment_profile_textview_organized_event_count)
    lateinit var textViewOrganizedCount: TextView
    @BindView(R.id.fragment_profile_textview_joined_event_count)
    lateinit var textViewJoinedCount: TextView
    @BindView(R.id.fragment_profile_textview_free_coupon)
    lateinit var textViewFreeCoupon: TextView
    /**
     * Hidden for users who are not premium.
     */
    @BindView(R.id.fragment_profile_superfoody_text)
    lateinit var textViewSuperfoodyExplanation: TextView
    /**
     * Its label and click action are set on each profile load, from the user's premium flag.
     */
    @BindView(R.id.fragment_profile_button_superfoody)
    lateinit var buttonDetails: Button
    @BindView(R.id.fragment_profile_button_settings)
    lateinit var buttonSettings: Button
    @BindView(R.id.fragment_profile_button_logout)
    lateinit var buttonLogout: Button
    @BindView(R.id.fragment_profile_button_my_friends)
    lateinit var myFriendsButton: Button

    override fun getLayoutResId(): Int = R.layout.fragment_profile

    /**
     * Holds the last visibility hint so that onActivityCreated can apply it again once an activity
     * exists.
     */
    private var userVisible = false

    /**
     * Holds the host activity when it implements Listener, and stays null otherwise, in which case
     * the button taps that go through it do nothing.
     */
    private var listener: Listener? = null
    val fragmentTag = "ProfileFragment"

    /**
     * The navigation actions the host activity provides. openBeSuperfoody receives this fragment
     * so the host knows which screen asked.
     */
    interface Listener {
        fun openDetails()
        fun openSettings()
        fun openUpdateProfile()
        fun openBeSuperfoody(fragment: Fragment)
    }

    /**
     * A visibility hint that arrives before the activity exists skips the load. Applying the
     * stored hint again here starts that pending load.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        setUserVisibleHint(userVisible)
    }

    /**
     * Reloads for any request and result code, so changes made in a screen that returns here show
     * up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        loadUserProfile()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement Listener is accepted silently by catching the cast
        // failure.
        try {
            listener = context as ProfileFragment.Listener
        } catch (e: ClassCastException) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewInflated(layoutInflater: LayoutInflater, view: View) {
        buttonSettings.onClick { _ -> listener?.openSettings() }

        buttonUpdateProfile.onClick { _ -> listener?.openUpdateProfile() }

        buttonLogout.onClick { _ -> showLogoutDialog(this@ProfileFragment) }

        // Opens the friends list only while the fragment is attached, because newIntent needs a
        // context.
        myFriendsButton.setOnClickListener { _ ->
            val context = context

            if (context != null) {
                startActivity(MyFriendsActivity.newIntent(context))
            }
        }
        loadUserProfile()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        userVisible = isVisibleToUser

        // Loads only when visible and attached. A hint of true with no activity waits for
        // onActivityCreated.
        if (isVisibleToUser && activity != null) {
            loadUserProfile()
        }
    }

    private fun loadUserProfile() {
        // Nothing is requested while the fragment is detached. The captured context is reused in
        // the callback for resources and saveUser.
        context?.let { context ->
            UserApi.getCurrentUser(context) { user ->
                // The answer can arrive after the user has left this screen, when its views are
                // gone and the fragment is detached; it is dropped then.
                if (view == null) return@getCurrentUser
                // A user with no image gets the bundled no_image drawable, so an earlier photo is
                // not left in place.
                if (user.image == null) {
                    Picasso.get().load(R.drawable.no_image).into(imageViewUser)
                } else {
                    Picasso.get().load(user.image).into(imageViewUser)
                }

                // Capitalizes each part. For example, "anna" and "lee" become "Anna Lee".
                textViewNameAge!!.text =
                        "${user.firstName!!.capitalize()} ${user.lastName?.capitalize()}"
                textViewLocation!!.text = user.location!!.street
                textViewOrganizedCount!!.text = user.organizedCount!!.toString()
                textViewJoinedCount!!.text = user.joinedCount!!.toString()
                textViewFreeCoupon!!.text = user.rewards!!.toString()

                // Each load sets the button's handler again, so the tap action follows the premium
                // flag from the latest fetch.
                if (user.isPremium!!) {
                    buttonDetails!!.text = context.resources.getString(R.string.details)

                    buttonDetails!!.onClick {_ -> listener?.openDetails() }
                } else {
                    buttonDetails!!.text = resources.getString(R.string.be_superfoody)
                    textViewSuperfoodyExplanation!!.visibility = View.GONE

                    buttonDetails!!.onClick { _ -> listener?.openBeSuperfoody(this@ProfileFragment) }
                }

                // Stores the freshly fetched user after the views are filled.
                UserApi.saveUser(context, user)
            }
        }
    }

    /**
     * Takes the fragment only for its context. Nothing is shown if that fragment is detached.
     */
    fun showLogoutDialog(fragment: Fragment) {
        val context = fragment.context

        if (context != null) {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.popup_logout)

            val buttonLogout = dialog.findViewById<Button>(R.id.popup_logout_button_logout)
            val buttonCancel = dialog.findViewById<Button>(R.id.popup_logout_button_cancel)

            // Dismisses first, so the dialog is gone while the logout request runs.
            buttonLogout!!.onClick { _ ->
                dialog.dismiss()

                UserApi.logout(activity!!, object : ApiCallback {
                    // No response leads to the host's disconnected state, but only when the host
                    // is a BaseActivity.
                    override fun onNoResponse() {
                        (activity as? BaseActivity)?.showDisconnected()
                    }

                    override fun onSuccess() {

                        // Reads the context again at callback time, because the fragment may have
                        // been detached while the request ran.
                        val context = this@ProfileFragment.context

                        if (context != null) {

                            val intent = Intent(context.applicationContext, MainActivity::class.java)
                            // CLEAR_TASK with NEW_TASK drops every screen in the current task, so
                            // back cannot return to the signed-in screens.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            val nMgr = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // Cancels every notification this app has posted.
                            nMgr.cancelAll()

                            startActivity(intent)
                        }
                    }

                    // An unauthorized reply is passed on to the host as a user-blocked broadcast.
                    override fun onUnauthorized() {
                        (activity as? BaseActivity)?.sendUserBlockedBroadcast()
                    }

                    override fun onError(message: String) {
                        // Shows the server's message over the activity's content view, and only
                        // when an activity with a content view is present.
                        activity?.contentView?.let { MessageDialog(message, AnkoContext.create(requireActivity(), it)) }
                    }
                })
            }

            buttonCancel!!.onClick { _ ->
                dialog.dismiss()
            }

            dialog.show()
        }
    }
}
