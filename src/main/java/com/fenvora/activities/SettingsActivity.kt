/*
 * Settings screen for the signed-in account. onCreate reads the locally saved user once and fills
 * the email label, the password button wording, the two preference switches and the premium
 * section from it. Every button tap goes through the single onClick dispatcher. Each account
 * action calls a UserApi method with an ApiCallback that follows one pattern: on success it
 * updates the views and mCurrentUser, on error it shows a MessageDialog, on no response it calls
 * showDisconnected, and when unauthorized it calls sendUserBlockedBroadcast. mCurrentUser and the
 * password dialog strings are lateinit, so every dialog and switch handler relies on onCreate
 * having run first.
 */
package com.fenvora.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.InputDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.dialog.PasswordDialog
import com.fenvora.model.User
import com.fenvora.util.ButtonUtils
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.AnkoContext

/**
 * Registers itself as the click listener for ten buttons in onCreate; the two switches use touch
 * listeners instead.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Gate read by onBackPressed. It starts true, is cleared in onActivityResult after a
     * successful premium flow, and is set again once getCurrentUser delivers the refreshed user.
     */
    private var backAllowed = true
    /**
     * Passed to startActivityForResult in openPremiumMembership and matched in onActivityResult;
     * results carrying any other request code are ignored by this screen.
     */
    private val premiumRequestCode: Int = 999

    /**
     * Title and message for the password dialog, chosen in onCreate from mCurrentUser.hasPassword;
     * being lateinit, reading them before onCreate throws.
     */
    private lateinit var titlePasswordSet: String
    private lateinit var messagePasswordSet: String

    /**
     * The saved user loaded in onCreate. Success callbacks change its fields in place, and the
     * email and password flows also write it back with UserApi.saveUser so the stored copy matches
     * what is shown.
     */
    private lateinit var mCurrentUser: User

    /**
     * Runs only from the positive button of the delete confirmation. The button is made
     * unclickable before the request so repeated taps cannot start a second deletion, and it is
     * made clickable again only on error.
     */
    private fun deleteAccount() {

        findViewById<Button>(ResourceIds.delete_account_btn).isClickable = false

        UserApi.deleteUser(this, object : ApiCallback {
            override fun onSuccess() {
                val intent = Intent(applicationContext, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK discards the existing task, so after deletion
                // MainActivity starts fresh with no way back to this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            override fun onError(message: String) {
                findViewById<Button>(ResourceIds.delete_account_btn).isClickable = true
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.apply {
                    // The message dialog is anchored to the first child of the content frame, the
                    // inflated root. If the content view is not a ViewGroup or has no child, no
                    // message appears.
                    this.getChildAt(0)?.let { activityRootView ->
                        MessageDialog(message, AnkoContext.create(this@SettingsActivity, activityRootView))
                    }
                }
            }

            override fun onNoResponse() {
                showDisconnected()
            }

            override fun onUnauthorized() {
                sendUserBlockedBroadcast()
            }
        })
    }

    /**
     * Builds an InputDialog anchored to the activity root and wires its OK button. The lazy
     * delegate is evaluated on the first access at changeEmailDialog?.apply, so the later
     * changeEmailDialog!! reads inside the click handler return that same instance.
     */
    private fun showChangeEmailDialog() {

        val changeEmailDialog by lazy {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                activityRootView.getChildAt(0)?.let { rootView ->
                    InputDialog(
                        resources.getString(R.string.change_email_desc),
                        resources.getString(R.string.change_email_enter),
                        resources.getString(R.string.hint_email),
                        AnkoContext.create(this@SettingsActivity, rootView)
                    )
                }
            }
        }

        // If the root view cannot be found, the delegate yields null and no OK handler is
        // attached.
        changeEmailDialog?.apply {

            okButton?.setOnClickListener {
                val email = changeEmailDialog!!.textEdit.text.toString()

                // An empty entry skips the request, but the dialog is still dismissed below, so
                // submitting nothing simply closes it.
                if (email.isNotEmpty()) {
                    UserApi.changeEmail(this@SettingsActivity, email, object : ApiCallback {
                        override fun onSuccess() {
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                                activityRootView.getChildAt(0)?.let { rootView ->
                                    val message = resources.getString(R.string.change_email_successful)
                                    MessageDialog(message, AnkoContext.create(this@SettingsActivity, rootView))
                                }
                            }
                            // The label, the in-memory user and the saved user all receive the
                            // same string, so the next onCreate, which reads the saved user, shows
                            // the new address.
                            findViewById<TextView>(ResourceIds.user_email_tv).text = email
                            mCurrentUser.email = email
                            UserApi.saveUser(applicationContext, mCurrentUser)
                        }

                        override fun onError(message: String) {
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.apply {
                                this.getChildAt(0)?.let { activityRootView ->
                                    MessageDialog(message, AnkoContext.create(this@SettingsActivity, activityRootView))
                                }
                            }
                        }

                        override fun onNoResponse() {
                            showDisconnected()
                        }

                        override fun onUnauthorized() {
                            sendUserBlockedBroadcast()
                        }
                    })
                }

                // Dismissal happens right after the request is started rather than when it
                // finishes, so the outcome is reported in a separate MessageDialog.
                changeEmailDialog!!.dialog.dismiss()
            }

        }
    }

    /**
     * Same flow as showChangeEmailDialog, but it uses a PasswordDialog built from titlePasswordSet
     * and messagePasswordSet prepared in onCreate.
     */
    private fun showChangePasswordDialog() {

        val changePasswordDialog by lazy {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                activityRootView.getChildAt(0)?.let { rootView ->
                    PasswordDialog(
                        titlePasswordSet,
                        messagePasswordSet,
                        AnkoContext.create(this@SettingsActivity, rootView)
                    )
                }
            }
        }

        changePasswordDialog?.apply {

            okButton?.setOnClickListener {
                val password = changePasswordDialog!!.passwordText.text.toString()

                if (password.isNotEmpty()) {
                    UserApi.changePassword(this@SettingsActivity, password, object : ApiCallback {
                        override fun onSuccess() {
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                                activityRootView.getChildAt(0)?.let { rootView ->
                                    val message = resources.getString(R.string.password_change_successful)
                                    MessageDialog(message, AnkoContext.create(this@SettingsActivity, rootView))
                                }
                            }
                            // Only a first-time set changes local state. For example, with
                            // hasPassword false, a successful request relabels the button with
                            // change_password and saves the user with hasPassword true. If the
                            // account already had a password, nothing local changes.
                            if (!mCurrentUser.hasPassword!!) {
                                findViewById<Button>(ResourceIds.change_password_btn).text =
                                    resources.getString(R.string.change_password)
                                mCurrentUser.hasPassword = true
                                UserApi.saveUser(applicationContext, mCurrentUser)
                            }
                        }

                        override fun onError(message: String) {
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.apply {
                                this.getChildAt(0)?.let { activityRootView ->
                                    MessageDialog(message, AnkoContext.create(this@SettingsActivity, activityRootView))
                                }
                            }
                        }

                        override fun onNoResponse() {
                            showDisconnected()
                        }

                        override fun onUnauthorized() {
                            sendUserBlockedBroadcast()
                        }
                    })
                }

                changePasswordDialog!!.dialog.dismiss()
            }

        }
    }

    /**
     * Runs only from the positive button of the logout confirmation. The button stays unclickable
     * while the request runs and is re-enabled on error.
     */
    private fun logout() {

        findViewById<Button>(ResourceIds.logout_btn).isClickable = false

        UserApi.logout(this, object : ApiCallback {
            override fun onSuccess() {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Notifications this app has posted are cancelled before MainActivity starts, so
                // none remain visible after logout.
                val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancelAll()
                startActivity(intent)
            }

            override fun onError(message: String) {
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.apply {
                    this.getChildAt(0)?.let { activityRootView ->
                        MessageDialog(message, AnkoContext.create(this@SettingsActivity, activityRootView))
                    }
                }
                findViewById<Button>(ResourceIds.logout_btn).isClickable = true
            }

            override fun onNoResponse() {
                showDisconnected()
            }

            override fun onUnauthorized() {
                sendUserBlockedBroadcast()
            }
        })
    }

    /**
     * The result returns through onActivityResult under premiumRequestCode.
     */
    private fun openPremiumMembership() {
        startActivityForResult(Intent(this, GetPremiumActivity::class.java), premiumRequestCode)
    }

    /**
     * Used by the getCurrentUser callback in onActivityResult to release the back lock.
     */
    fun setBackAllowed(allowed: Boolean) {
        backAllowed = allowed
    }

    /**
     * After RESULT_OK from the premium screen, this blocks back navigation and fetches the user
     * from the server. The callback re-enables back and shows or hides the premium section
     * according to user.isPremium. Any other result code leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == premiumRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                backAllowed = false
                UserApi.getCurrentUser(this) { user ->
                    setBackAllowed(true)
                    findViewById<RelativeLayout>(ResourceIds.premium_layout).visibility =
                        if (user.isPremium!!) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * While backAllowed is false the press is swallowed. onSupportNavigateUp also routes through
     * here, so the toolbar Up arrow is blocked as well.
     */
    override fun onBackPressed() {
        if (backAllowed) {
            super.onBackPressed()
        }
    }

    /**
     * Picks the branch by comparing the clicked view with each button looked up by id. Branches
     * are checked in order, the first equal one runs, and a view matching none does nothing.
     * view!! throws if the view is null.
     */
    override fun onClick(view: View?) {
        when (view!!) {

            findViewById<Button>(ResourceIds.contact_us_btn) -> {
                val emailIntent = Intent(Intent.ACTION_SEND)
                // ACTION_SEND with the message/rfc822 type and a recipient array, wrapped in a
                // chooser so the user picks which app sends it.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("team@app.example"))
                emailIntent.type = "message/rfc822"
                startActivity(Intent.createChooser(emailIntent, "Email"))
            }

            // The three legal pages all open in EventPaymentActivity, which receives the page
            // address in the "keyUrl" extra.
            findViewById<Button>(ResourceIds.impressum_btn) -> startActivity(Intent(this, EventPaymentActivity::class.java).putExtra("keyUrl", "https://app.example/impressum/"))

            findViewById<Button>(ResourceIds.privacy_policy_btn) -> startActivity(Intent(this, EventPaymentActivity::class.java).putExtra("keyUrl", "https://app.example/datenschutz/"))

            findViewById<Button>(ResourceIds.terms_conditions_btn) -> startActivity(Intent(this, EventPaymentActivity::class.java).putExtra("keyUrl", "https://app.example/agb/"))

            findViewById<Button>(ResourceIds.change_password_btn) -> showChangePasswordDialog()

            findViewById<Button>(ResourceIds.change_email_btn) -> showChangeEmailDialog()

            findViewById<Button>(ResourceIds.logout_btn) -> {
                // Yes calls logout, and no makes the logout button clickable again. The button
                // itself is only made unclickable inside logout.
                alert(resources.getString(R.string.ask_logout)) {
                    positiveButton(android.R.string.yes) { logout() }
                    negativeButton(android.R.string.no) { findViewById<Button>(ResourceIds.logout_btn).isClickable = true }
                }.show()
            }

            findViewById<Button>(ResourceIds.activity_settings_licenses) -> {
                // The title is a static setting on OssLicensesMenuActivity, so it has to be set
                // before the activity is started.
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.license_copyright_title))
                startActivity(Intent(this, OssLicensesMenuActivity::class.java))
            }

            findViewById<Button>(ResourceIds.delete_account_btn) -> {
                // Same confirmation flow as logout; yes leads to deleteAccount and no re-enables
                // the delete button.
                alert(resources.getString(R.string.ask_event_account)) {
                    positiveButton(android.R.string.yes) { deleteAccount() }
                    negativeButton(android.R.string.no) { findViewById<Button>(ResourceIds.delete_account_btn).isClickable = true }
                }.show()
            }

            findViewById<Button>(ResourceIds.premium_info_btn) -> openPremiumMembership()
        }
    }

    /**
     * The order of steps matters here. The inflated layout has to be added to BaseActivity's
     * container before any findViewById for the buttons can succeed. mCurrentUser has to be loaded
     * before its fields fill the views and before any listener can fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_settings, null)
        setViewActivity(view)

        findViewById<FrameLayout>(ResourceIds.base_container_layout).addView(viewActivity)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Read once. Later server-side changes reach this screen only through the callbacks below
        // and the premium refresh in onActivityResult.
        mCurrentUser = UserApi.getSavedUser(applicationContext)

        findViewById<Button>(ResourceIds.change_password_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.change_email_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.logout_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.delete_account_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.premium_info_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.contact_us_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.impressum_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.privacy_policy_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.terms_conditions_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.activity_settings_licenses).setOnClickListener(this)

        ButtonUtils.applyLinkStyle(findViewById<Button>(ResourceIds.contact_us_btn), this)
        ButtonUtils.applyLinkStyle(findViewById<Button>(ResourceIds.impressum_btn), this)
        ButtonUtils.applyLinkStyle(findViewById<Button>(ResourceIds.privacy_policy_btn), this)
        ButtonUtils.applyLinkStyle(findViewById<Button>(ResourceIds.terms_conditions_btn), this)
        ButtonUtils.applyLinkStyle(findViewById<Button>(ResourceIds.activity_settings_licenses), this)

        findViewById<TextView>(ResourceIds.user_email_tv).text = mCurrentUser.email
        // hasPassword must be non-null in the saved user, because !! throws otherwise. For
        // example, false gives the set_password label and the set_password_title dialog title, and
        // true gives the change wording for both.
        if (!mCurrentUser.hasPassword!!) {
            findViewById<Button>(ResourceIds.change_password_btn).text = resources.getString(R.string.set_password)
            titlePasswordSet = resources.getString(R.string.set_password_title)
        } else {
            findViewById<Button>(ResourceIds.change_password_btn).text = resources.getString(R.string.change_password)
            titlePasswordSet = resources.getString(R.string.change_password_title)
        }
        messagePasswordSet = resources.getString(R.string.enter_new_password)

        // The touch is consumed so the switch only changes once the server accepted the new value
        val notificationSwitch = findViewById<SwitchCompat>(ResourceIds.notification_switch)
        notificationSwitch.isChecked = mCurrentUser.allowNotifications!!
        // Only ACTION_UP sends a request, so one tap sends exactly one update, and down and move
        // events are consumed with no action. The flipped value goes on updatedUser and reaches
        // mCurrentUser only in onSuccess. For example, if allowNotifications is true, false is
        // sent; on success both the field and the switch become false, and on error the switch
        // stays checked.
        notificationSwitch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val updatedUser = mCurrentUser.copy()
                updatedUser.allowNotifications = !mCurrentUser.allowNotifications!!

                UserApi.updateUser(this@SettingsActivity, updatedUser, null, object : ApiCallback {
                    override fun onSuccess() {
                        mCurrentUser.allowNotifications = updatedUser.allowNotifications!!
                        findViewById<SwitchCompat>(ResourceIds.notification_switch).isChecked = updatedUser.allowNotifications!!
                    }

                    override fun onError(message: String) {
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                            activityRootView.getChildAt(0)?.let { rootView ->
                                MessageDialog(message, AnkoContext.create(this@SettingsActivity, rootView))
                            }
                        }
                    }

                    override fun onNoResponse() {
                        showDisconnected()
                    }

                    override fun onUnauthorized() {
                        sendUserBlockedBroadcast()
                    }
                })
            }
            return@setOnTouchListener true
        }

        val emailSwitch = findViewById<SwitchCompat>(ResourceIds.email_switch)
        emailSwitch.isChecked = mCurrentUser.allowEmails!!
        // Same handler as the notification switch but for allowEmails. On success neither switch
        // handler calls UserApi.saveUser, unlike the email and password flows.
        emailSwitch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val updatedUser = mCurrentUser.copy()
                updatedUser.allowEmails = !mCurrentUser.allowEmails!!

                UserApi.updateUser(this@SettingsActivity, updatedUser, null, object : ApiCallback {
                    override fun onSuccess() {
                        mCurrentUser.allowEmails = updatedUser.allowEmails!!
                        findViewById<SwitchCompat>(ResourceIds.email_switch).isChecked = updatedUser.allowEmails!!
                    }

                    override fun onError(message: String) {
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { activityRootView ->
                            activityRootView.getChildAt(0)?.let { rootView ->
                                MessageDialog(message, AnkoContext.create(this@SettingsActivity, rootView))
                            }
                        }
                    }

                    override fun onNoResponse() {
                        showDisconnected()
                    }

                    override fun onUnauthorized() {
                        sendUserBlockedBroadcast()
                    }
                })
            }
            return@setOnTouchListener true
        }

        // isPremium must be non-null; the premium section is visible only for premium users, and
        // onActivityResult recomputes the same rule after a purchase.
        findViewById<RelativeLayout>(ResourceIds.premium_layout).visibility =
            if (mCurrentUser.isPremium!!) View.VISIBLE else View.GONE
    }

    /**
     * Routing Up through onBackPressed makes it obey the backAllowed gate; returning true marks
     * the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
