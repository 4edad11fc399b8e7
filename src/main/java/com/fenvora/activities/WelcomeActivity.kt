/*
 * Runs the sign-in screen, which has a login mode and a signup mode. It offers email and password,
 * Facebook, Google, guest entry through region selection, and a password reset. In onCreate it
 * sends first launches to onboarding, reads a "check_version" node from Firebase to block the app
 * or start a Play in-app update, looks up every view and wires the click handlers. The login
 * button's enabled state is recomputed by the mode switches, the terms checkbox and a text watcher
 * on each field, all reading isLoginModeFlag. External sign-in results come back through
 * onActivityResult, and each successful login path hands registerPushToken to
 * UserApi.openCentralActivity.
 */
package com.fenvora.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenvora.db.CheckVersionModel
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.PreferencesStore
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.model.Region
import com.fenvora.dialog.InputDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.onboarding.OnboardingActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

import java.util.regex.Pattern

/**
 * Every lateinit view field is assigned in onCreate after setContentView, so any handler or helper
 * that reads one before that point throws UninitializedPropertyAccessException.
 */
class WelcomeActivity : AppCompatActivity() {

    private lateinit var loginAsGuestButton: Button
    private lateinit var textViewChangeToLogin: TextView
    private lateinit var textViewChangeToSignup: TextView
    private lateinit var textViewTC: TextView
    private lateinit var textViewTCSignup: TextView
    private lateinit var textViewForgetPassword: TextView
    private lateinit var checkboxTc: CheckBox
    private lateinit var scrollView: ScrollView

    private lateinit var editTextEmail: EditText
    private lateinit var editTextPassword: TextInputEditText

    /**
     * Nullable because it is read from intent extras that may be absent. It stays null when the
     * intent has no extras, and is false when the extras lack "keySignup".
     */
    private var signupRequested: Boolean? = false

    /**
     * True means login mode and false means signup mode. The two mode-switch handlers set it, and
     * it decides both the login button's branch and whether the terms checkbox is required.
     */
    private var isLoginModeFlag: Boolean = true

    /**
     * Assigned in onCreate and used by registerPushToken for its application context, so the push
     * registration must not run before onCreate.
     */
    private lateinit var activity: Activity

    private lateinit var sharedPreference: PreferencesStore

    /**
     * The root reference of the default Firebase database; onCreate reads the "check_version"
     * child of it once.
     */
    lateinit var database: DatabaseReference

    /**
     * Created only when the version check decides an in-app update is needed, and then shared by
     * the update-info listener that starts the flow.
     */
    private var appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager? = null


    /**
     * Set from the remote current version when the check_version snapshot arrives; it stays null
     * if the node is missing or lacks that value.
     */
    private var latestVersionCode : Int? = null
    /**
     * Request codes passed to startUpdateFlowForResult, one for the immediate flow and one for the
     * flexible flow.
     */
    var immediateUpdateCode = 350
    var flexibleUpdateCode = 351

    private lateinit var callbackManager: CallbackManager
    private lateinit var facebookButton: Button
    /**
     * The SDK login button that setupFacebookLogin registers with callbackManager. facebookButton
     * is the visible control and forwards to it through performClick.
     */
    private lateinit var loginWithFacebook: LoginButton
    private lateinit var googleButton: Button
    private lateinit var generalLoginButton: Button


    /**
     * Turns the three external and general login buttons on or off together, setting both
     * clickable and enabled but leaving alpha unchanged. Passing true enables the general button
     * even if the fields are invalid, until the watcher, the checkbox or a mode switch recomputes
     * it.
     */
    private fun setButtonsEnabled(value: Boolean) {
        generalLoginButton.isClickable = value
        googleButton.isClickable = value
        facebookButton.isClickable = value

        generalLoginButton.isEnabled = value
        googleButton.isEnabled = value
        facebookButton.isEnabled = value

    }

    /**
     * With setError true, shows an error on the field or clears it and returns whether the email
     * is valid. With false, it only returns the result and leaves the field's error untouched,
     * which is how the button-state checks call it.
     */
    private fun validateEmail(setError: Boolean = true): Boolean {
        val emailInput = this.editTextEmail
        val email: String = emailInput.text.toString()
        val emailPattern: String = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"

        val p = Pattern.compile(emailPattern)
        // In both failing branches with setError true, execution falls through to the final return
        // false, so the result is false either way.
        if (email.isEmpty()) {
            if (setError)
                emailInput.error = resources.getString(R.string.field_cannot_be_blank)
            else
                return false

        } else if (!p.matcher(email).matches()) {
            if (setError)
                emailInput.error = resources.getString(R.string.valid_email_required)
            else
                return false
        } else {
            if (setError)
                emailInput.error = null
            return true
        }
        return false
    }

    /**
     * Applies three checks in a fixed order and reports only the first one that fails. The
     * setError flag behaves as in validateEmail.
     */
    private fun validatePassword(setError: Boolean = true): Boolean {
        val passwordInput = this.editTextPassword
        val password = passwordInput.text.toString()

        // "abc1" fails on length before digits are checked, "abcdefgh" fails the digit check,
        // "12345678" fails the letter check, and "abcdefg1" passes.
        if (password.length < 8) {
            if (setError)
                passwordInput.error = resources.getString(R.string.password_length_warning)
            else
                return false
        } else if (!containsDigit(password)) {
            if (setError)
                passwordInput.error = resources.getString(R.string.password_number_warning)
            else
                return false
        } else if (!containsLetter(password)) {
            if (setError)
                passwordInput.error = resources.getString(R.string.password_letter_warning)
            else
                return false
        } else {
            if (setError)
                passwordInput.error = null
            return true
        }

        return false
    }

    /**
     * Returns false for null or empty input. Character.isDigit also accepts non-ASCII Unicode
     * digits, unlike the ASCII-only letter check below.
     */
    fun containsDigit(s: String?): Boolean {
        if (!s.isNullOrEmpty()) {
            for (c in s.toCharArray()) {
                if (Character.isDigit(c)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns false for null or empty input. Accented or non-Latin letters do not count, so
     * "éééééé12" fails the password's letter rule.
     */
    fun containsLetter(s: String?): Boolean {
        if (!s.isNullOrEmpty()) {
            for (c in s.toCharArray()) {
                // ASCII letters only
                if (c in 'a'..'z' || c in 'A'..'Z') {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Builds an input dialog on the first child of the content view, then wires its buttons. OK
     * sends the entered email to UserApi.resetPassword and reports the outcome in a fresh
     * MessageDialog.
     */
    private fun showResetPasswordDialog()
    {
        // The lazy block runs on the first access, at the okButton lookup below. If the content
        // view is not a ViewGroup or has no child, the value is null and no listeners are
        // attached.
        val resetPasswordDialog: InputDialog? by lazy {
            // Get a reference to the activity's root view
            val rootView = findViewById<View>(android.R.id.content)
            // check if root view instanceof ViewGroup and get the first child view
            val rootViewGroup = rootView as? ViewGroup
            rootViewGroup?.getChildAt(0)?.let { view ->
                InputDialog(
                    resources.getString(R.string.reset_password),
                    resources.getString(R.string.enter_email),
                    resources.getString(R.string.hint_email),
                    AnkoContext.create(this@WelcomeActivity, view)
                )
            }
        }

        resetPasswordDialog?.okButton?.setOnClickListener {
            // The email is sent as typed, without trimming or the validateEmail check.
            UserApi.resetPassword(this, resetPasswordDialog!!.textEdit.text.toString(), object : ApiCallback {
                override fun onSuccess() {
                    val passwordResetLinkSent: MessageDialog? by lazy {
                        // Get a reference to the activity's root view
                        val rootView = findViewById<View>(android.R.id.content)
                        // check if root view instanceof ViewGroup and get the first child view
                        val rootViewGroup = rootView as? ViewGroup
                        rootViewGroup?.getChildAt(0)?.let { view ->
                            MessageDialog(
                                resources.getString(R.string.reset_password_link_sent),
                                AnkoContext.create(this@WelcomeActivity, view)
                            )
                        }
                    }

                    passwordResetLinkSent?.okButton?.setOnClickListener {
                        passwordResetLinkSent!!.dialog.dismiss()
                    }
                }

                override fun onError(error: String) {
                    // Get a reference to the activity's root view
                    val rootView = findViewById<View>(android.R.id.content)
                    // check if root view instanceof ViewGroup and get the first child view
                    val rootViewGroup = rootView as? ViewGroup
                    rootViewGroup?.getChildAt(0)?.let { view ->
                        MessageDialog(
                            error,
                            AnkoContext.create(this@WelcomeActivity, view)
                        )
                    }
                }

                // An unauthorized response shows nothing to the user.
                override fun onUnauthorized() {
                }

                override fun onNoResponse() {
                    // Get a reference to the activity's root view
                    val rootView = findViewById<View>(android.R.id.content)
                    // check if root view instanceof ViewGroup and get the first child view
                    val rootViewGroup = rootView as? ViewGroup
                    rootViewGroup?.getChildAt(0)?.let { view ->
                        MessageDialog(
                            resources.getString(R.string.no_network_connection),
                            AnkoContext.create(this@WelcomeActivity, view)
                        )
                    }
                }
            })
            // Runs right after the request is started, so the input dialog closes before any
            // callback. Each callback then builds its own MessageDialog.
            resetPasswordDialog!!.dialog.dismiss()
        }
        resetPasswordDialog?.cancelButton?.setOnClickListener {
            resetPasswordDialog!!.dialog.dismiss()
        }
    }

    /** Facebook Login Setup */
    private fun setupFacebookLogin() {
        // The non-null assertion requires the layout to contain this view, so this method must run
        // after setContentView.
        val button: LoginButton? = findViewById(ResourceIds.login_with_facebook)

        UserApi.setupFacebookLogin(this, button!!, this.callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Sends the Facebook access token string to UserApi.facebookLogin. On success the
                // buttons stay disabled while the central activity is opened, and every failure
                // callback re-enables them.
                UserApi.facebookLogin(this@WelcomeActivity, loginResult.accessToken.token, object : ApiCallback {
                    override fun onSuccess() {
                        // registerPushToken is passed as the block for openCentralActivity, so the
                        // token upload depends on that call running the block.
                        UserApi.openCentralActivity(this@WelcomeActivity) {
                            registerPushToken()
                        }
                    }

                    override fun onError(error: String) {
                        // Get a reference to the activity's root view
                        val rootView = findViewById<View>(android.R.id.content)
                        // check if root view instanceof ViewGroup and get the first child view
                        val rootViewGroup = rootView as? ViewGroup
                        rootViewGroup?.getChildAt(0)?.let { view ->
                            MessageDialog(
                                error,
                                AnkoContext.create(this@WelcomeActivity, view)
                            )
                        }
                        setButtonsEnabled(true)
                    }

                    override fun onUnauthorized() {
                        setButtonsEnabled(true)
                    }

                    override fun onNoResponse() {
                        setButtonsEnabled(true)
                    }

                })
            }

            // A user-cancelled Facebook dialog shows a cancellation message and restores the
            // buttons that the facebookButton handler disabled.
            override fun onCancel() {
                // Get a reference to the activity's root view
                val rootView = findViewById<View>(android.R.id.content)
                // check if root view instanceof ViewGroup and get the first child view
                val rootViewGroup = rootView as? ViewGroup
                rootViewGroup?.getChildAt(0)?.let { view ->
                    MessageDialog(resources.getString(R.string.facebook_login_cancelled), AnkoContext.create(this@WelcomeActivity, view))
                }
                setButtonsEnabled(true)
            }

            override fun onError(exception: FacebookException) {
                // Get a reference to the activity's root view
                val rootView = findViewById<View>(android.R.id.content)
                // check if root view instanceof ViewGroup and get the first child view
                val rootViewGroup = rootView as? ViewGroup
                rootViewGroup?.getChildAt(0)?.let { view ->
                    MessageDialog(resources.getString(R.string.facebook_login_error), AnkoContext.create(this@WelcomeActivity, view))
                }
                setButtonsEnabled(true)
            }
        })
    }

    /**
     * Dispatches results from other screens by request code: Google sign-in, region selection for
     * guest entry, and everything else to the Facebook callbackManager. The base implementation is
     * always called last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that is not RESULT_OK, including a cancelled sign-in or region pick,
        // re-enables the login buttons; a cancelled Facebook login also reaches its onCancel.
        if (resultCode == RESULT_OK) {
            // Google sign-in result
            if (requestCode == 499) {
                // The Task returned from this call is always completed, no need to attach a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // GoogleSignIn.getSignedInAccountFromIntent returns a Task that is already
                // completed, which UserApi.googleLogin receives to finish the server login.
                UserApi.googleLogin(this, task,object : ApiCallback {
                    override fun onSuccess() {
                        setButtonsEnabled(true)
                        UserApi.openCentralActivity(this@WelcomeActivity) {
                            registerPushToken()
                        }
                    }

                    // Hides the progress bar, shows the login layout again and restores the
                    // buttons before the error message, so the form is usable once the dialog
                    // closes.
                    override fun onError(error: String) {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                        setButtonsEnabled(true)
                        // Get a reference to the activity's root view
                        val rootView = findViewById<View>(android.R.id.content)
                        // check if root view instanceof ViewGroup and get the first child view
                        val rootViewGroup = rootView as? ViewGroup
                        rootViewGroup?.getChildAt(0)?.let { view ->
                            MessageDialog(
                                error,
                                AnkoContext.create(this@WelcomeActivity, view)
                            )
                        }
                    }

                    // These two failures only hide the progress bar and re-enable the buttons.
                    // Unlike onError, they neither show a message nor make the login layout
                    // visible.
                    override fun onUnauthorized() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        setButtonsEnabled(true)
                    }

                    override fun onNoResponse() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        setButtonsEnabled(true)

                    }
                } )

            } else {
                // Successful results with any code other than 499, including 100, are forwarded to
                // the Facebook SDK, which completes its login when the code belongs to it.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
            // Guest flow: the region chosen in SelectRegionActivity comes back under "keyRegion"
            // and opens GuestCentralActivity with it.
            if (requestCode == 100) {

                // The unchecked cast throws if data or the extra is missing or is not a Region.
                val selectedRegion: Region = data?.extras?.getSerializable("keyRegion") as Region

                startActivity(GuestCentralActivity.createIntent(this?.applicationContext!!, selectedRegion))
            }
        } else {
            // The buttons are re-enabled first, and the result still goes to callbackManager so a
            // cancelled Facebook login reaches its callbacks.
            setButtonsEnabled(true)
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }



    /**
     * Uploads the device's Firebase instance token to the notification endpoint as a JSON body.
     * The call returns at once, and failures are not reported.
     */
    private fun registerPushToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        // This may be null if no token has been generated yet. addProperty then stores a JSON null
        // under "token".
        val token = instanceId.token
        val requestObject = com.google.gson.JsonObject()
        requestObject.addProperty("token", token)
        // The server response is ignored
        com.koushikdutta.ion.Ion.with(activity.applicationContext).load("https://share.app.example/api/notification/token/android/add/").setJsonObjectBody(requestObject).asString().setCallback { _, _ -> }
    }


    /**
     * Factories for intents that open this screen. The Boolean variant asks onCreate to switch to
     * signup mode at once.
     */
    companion object {
        fun createIntent(context: Context) : Intent {
            return Intent(context, WelcomeActivity::class.java)
        }

        /**
         * The "keySignup" extra is read back at the end of onCreate, and only true triggers the
         * signup switch.
         */
        fun createIntent(context: Context, signupMode: Boolean) : Intent {
            val intent = Intent(context,WelcomeActivity::class.java)
            intent.putExtra("keySignup",signupMode)
            return intent
        }

    }

    /**
     * Setup order matters: window feature, preferences and onboarding check, then the window flags
     * and layout, the remote version check, the view lookups, and the listeners. The optional
     * switch to signup mode comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        sharedPreference = PreferencesStore(this)

        // check if onboarding shown before
        val firstLaunch =  sharedPreference.getString("keyFirstLaunch")
        // A missing "keyFirstLaunch" value sends the user to onboarding. finish() does not return
        // from onCreate, so the rest of the setup still runs for this instance.
        if (firstLaunch ==null) {
            startActivity(OnboardingActivity.createIntent(this))
            finish()
        }


        // Stored so the anonymous callbacks and registerPushToken can reach the activity's context
        // through this field.
        activity = this@WelcomeActivity

        // Fullscreen hides the status bar, and the hidden soft-input state keeps the keyboard
        // closed until a field is tapped.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_welcome)


        val pinfo = packageManager.getPackageInfo(packageName, 0)

        var versionName = pinfo.versionName
        // Keeps only letters, digits and spaces, so a name like "2.4.1" becomes "241" for the
        // numeric comparisons below. A name that still holds letters or spaces after stripping
        // makes toLong() throw.
        versionName = versionName.replace("[^A-Za-z0-9 ]".toRegex(), "")

        database = FirebaseDatabase.getInstance().reference

        // A single read, so changes made to the node later are not seen. The callback arrives on
        // the main thread after the views below are already set up.
        database.child("check_version").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val checkVersionModel = dataSnapshot.getValue(CheckVersionModel::class.java)
               latestVersionCode = checkVersionModel?.android_current_version?.toInt()

                // If the node is missing or cannot be mapped, no maintenance or update action is
                // taken.
                if (checkVersionModel == null)
                    return
                // When the app is marked unavailable, a dialog that cannot be cancelled is shown,
                // and its only button ends the activity and the process.
                if (checkVersionModel.android_app_available == false) {
                    val alertDialog: AlertDialog = AlertDialog.Builder(this@WelcomeActivity).create()
                    alertDialog.setMessage(resources.getString(R.string.maintenance_message))
                    alertDialog.setButton(resources.getString(R.string.exit_button), DialogInterface.OnClickListener { dialog, which ->
                        this@WelcomeActivity.finish()
                        // Calling exit after finish ends the whole process and not just this
                        // screen.
                        System.exit(0)
                    })
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                } else if (checkVersionModel.android_mandatory_version!! > versionName.toLong()) {

                    // Immediate update branch: the remote mandatory version is above the local
                    // number, for example 250 against 241. The non-null assertion requires that
                    // field whenever the app is available.
                    appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this@WelcomeActivity)
                    val appUpdateInfoTask = appUpdateManager!!.getAppUpdateInfo()

                    // Checks that the platform will allow the specified type of update.
                    appUpdateInfoTask.addOnSuccessListener(object :
                        com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo> {
                        override fun onSuccess(appUpdateInfo: com.google.android.play.core.appupdate.AppUpdateInfo) {
                            // The flow starts only if Play reports an update and allows the
                            // immediate type. Otherwise nothing happens, and the user stays on
                            // this screen.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this@WelcomeActivity, immediateUpdateCode)
                            }
                        }
                    })

                } else if (checkVersionModel.android_current_version!! > versionName.toLong() &&
                            (PreferencesStore(this@WelcomeActivity).getInt("updateAsked") != (checkVersionModel.android_current_version as Long).toInt())) {
                    // Flexible update branch: reached only when the mandatory check did not apply,
                    // the remote current version is higher, and the stored "updateAsked" value
                    // differs from that version. For example, with current 245 and "updateAsked"
                    // equal to 245, the update is not offered.
                    appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this@WelcomeActivity)
                    val appUpdateInfoTask = appUpdateManager!!.getAppUpdateInfo()

                    // Checks that the platform will allow the specified type of update.
                    appUpdateInfoTask.addOnSuccessListener(object :
                        com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo> {
                        override fun onSuccess(appUpdateInfo: com.google.android.play.core.appupdate.AppUpdateInfo) {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this@WelcomeActivity, flexibleUpdateCode)
                            }
                        }
                    })
                }

            }

            // A failed or cancelled read is ignored, and the screen works without any maintenance
            // or update check.
            override fun onCancelled(error: DatabaseError) {

            }

        });



        // Must exist before setupFacebookLogin registers the SDK button, and before
        // onActivityResult forwards results to it.
        this.callbackManager = CallbackManager.Factory.create()
        //UI Elements
        //Signup Facebook and Google Button
        this.facebookButton = this.findViewById(R.id.activity_welcome_button_facebook)
        this.googleButton = this.findViewById(R.id.activity_welcome_button_google)
        this.loginWithFacebook = this.findViewById(R.id.login_with_facebook)


        //Change Modes
        this.textViewChangeToLogin = this.findViewById(R.id.activity_welcome_change_mode_to_login)
        this.textViewChangeToSignup = this.findViewById(R.id.activity_welcome_change_mode_to_signup)

        //Inputs
        this.editTextEmail = this.findViewById(R.id.activity_welcome_edittext_email)
        this.editTextPassword = this.findViewById(R.id.activity_welcome_edittext_password)

        //Login Button
        this.generalLoginButton = this.findViewById(R.id.activity_welcome_button_login)
        this.loginAsGuestButton = this.findViewById(R.id.activity_welcome_button_guest)

        //TC checkbox
        this.checkboxTc = this.findViewById(R.id.activity_welcome_checkbox_tc)
        this.textViewTC = this.findViewById(R.id.activity_welcome_textview_tc_login)
        this.textViewTCSignup = this.findViewById(R.id.activity_welcome_textview_tc_signup)
        this.textViewTC.movementMethod = LinkMovementMethod.getInstance()
        this.textViewTCSignup.movementMethod = LinkMovementMethod.getInstance()

        //Reset Password
        this.textViewForgetPassword = this.findViewById(R.id.activity_welcome_textview_forgot_password)

        //Scrollview / ContainerScrollview
        this.scrollView = this.findViewById(R.id.activity_welcome_scrollview_container)

        //Divider view
        val viewDivider = this.findViewById<View>(R.id.activity_welcome_view_divider)


        // Applies the rule shared with the watcher and the mode switches: both fields valid, and
        // either login mode or the terms box checked. For example, in signup mode with valid
        // fields, unchecking the box sets alpha 0.4 and disables the button.
        this.checkboxTc.onClick {
            if (validatePassword(false) &&
                validateEmail(false) &&
                (isLoginModeFlag || (!isLoginModeFlag && this@WelcomeActivity.checkboxTc.isChecked))) {
                generalLoginButton.isClickable = true
                generalLoginButton.isEnabled = true
                generalLoginButton.alpha = 1f

            } else {
                generalLoginButton.isClickable = false
                generalLoginButton.isEnabled = false
                this@WelcomeActivity.generalLoginButton.alpha = 0.4f
            }
        }

        // Registers the SDK button with callbackManager before any click can forward to it.
        this.setupFacebookLogin()

        // Disables the buttons at once so a second tap cannot start another login. Every path that
        // fails or is refused re-enables them.
        this.facebookButton.onClick {
            val facebookLoginPressBundle = Bundle()
            setButtonsEnabled(false)
            Firebase.analytics.logEvent("Facebook_Button_Clicked",facebookLoginPressBundle)
            // Equivalent to signup mode with the terms box unchecked. In login mode the terms
            // check is skipped.
            if (!isLoginModeFlag && !(!isLoginModeFlag && checkboxTc.isChecked)) {
                // Posting the scroll delays it until the current layout pass is done, so the box
                // and the now-red terms text are scrolled into view.
                scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
                textViewTCSignup.textColor = resources.getColor(R.color.red)

                // Get a reference to the activity's root view
                val rootView = findViewById<View>(android.R.id.content)
                // check if root view instanceof ViewGroup and get the first child view
                val rootViewGroup = rootView as? ViewGroup
                rootViewGroup?.getChildAt(0)?.let { view ->
                    MessageDialog(resources.getString(R.string.accept_t_c), AnkoContext.create(this@WelcomeActivity, view))
                }
                setButtonsEnabled(true)
            } else {
                // Triggers the SDK login through the hidden button, and the outcome arrives in the
                // callbacks from setupFacebookLogin.
                loginWithFacebook.performClick()
            }

        }

        // Same guard as the Facebook button: analytics first, then either a terms warning or the
        // sign-in. onActivityResult handles request code 499 as a Google sign-in result.
        this.googleButton.onClick {
            setButtonsEnabled(false)
            val googleLoginPressBundle = Bundle()
            Firebase.analytics.logEvent("Google_Button_Clicked",googleLoginPressBundle)
            if (!isLoginModeFlag && !(!isLoginModeFlag && checkboxTc.isChecked)) {
                scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
                textViewTCSignup.textColor = resources.getColor(R.color.red)

                // Get a reference to the activity's root view
                val rootView = findViewById<View>(android.R.id.content)
                // check if root view instanceof ViewGroup and get the first child view
                val rootViewGroup = rootView as? ViewGroup
                rootViewGroup?.getChildAt(0)?.let { view ->
                    MessageDialog(resources.getString(R.string.accept_t_c), AnkoContext.create(this@WelcomeActivity, view))
                }
                setButtonsEnabled(true)
            } else {
                // The function passed in only re-enables the buttons, and when UserApi calls it
                // depends on signInWithGoogle.
                UserApi.signInWithGoogle(this@WelcomeActivity, fun() {
                    setButtonsEnabled(true)
                })
            }


        }

        this.textViewForgetPassword.onClick {
            showResetPasswordDialog()
        }

        // One watcher per field, so each edit shows errors only for the field being typed in while
        // still checking both fields to set the button state.
        this.editTextEmail.addTextChangedListener(
            EditTextWatcher(
                this.editTextEmail
            )
        )
        this.editTextPassword.addTextChangedListener(
            EditTextWatcher(
                this.editTextPassword
            )
        )

        // Request code 100 makes onActivityResult read the chosen region and open the guest
        // screen.
        this.loginAsGuestButton.onClick {
            startActivityForResult(SelectRegionActivity.createIntent(this@WelcomeActivity?.applicationContext!!, false), 100)

        }

        // Login mode calls the server with the trimmed fields. Signup mode goes to SignupActivity
        // without a server call.
        this.generalLoginButton.onClick {
            setButtonsEnabled(false)
            if (isLoginModeFlag) {
                // The trimmed text is sent, while the validation that enabled this button checked
                // the untrimmed text.
                UserApi.login(this@WelcomeActivity, editTextEmail.text.toString().trim(), editTextPassword.text.toString().trim(),
                    object : ApiCallback {
                        override fun onSuccess() {
                            setButtonsEnabled(true)
                            UserApi.openCentralActivity(this@WelcomeActivity) {
                                registerPushToken()
                            }
                        }

                        override fun onError(error: String) {
                            // The message dialog is built lazily on the first access at the
                            // okButton lookup, and its OK button only dismisses it.
                            val emailChangedNotification: MessageDialog? by lazy {
                                // Get a reference to the activity's root view
                                val rootView = findViewById<View>(android.R.id.content)
                                // check if root view instanceof ViewGroup and get the first child view
                                val rootViewGroup = rootView as? ViewGroup
                                rootViewGroup?.getChildAt(0)?.let { view ->
                                    MessageDialog(error, AnkoContext.create(this@WelcomeActivity, view))
                                }
                            }
                            emailChangedNotification?.okButton?.setOnClickListener {
                                emailChangedNotification!!.dialog.dismiss()
                            }
                            setButtonsEnabled(true)
                        }

                        override fun onUnauthorized() {
                            setButtonsEnabled(true)
                        }

                        override fun onNoResponse() {
                            setButtonsEnabled(true)
                        }
                    }
                )
            } else {
                // Signup mode does not call the server here. It hands the trimmed fields to
                // SignupActivity, and the buttons are ready again for a return to this screen.
                startActivity(SignupActivity.createIntent(this@WelcomeActivity, editTextEmail.text.toString().trim(), editTextPassword.text.toString().trim()))
                setButtonsEnabled(true)
            }
        }

        // Switches the labels, shows the terms checkbox and signup terms text, and hides the
        // login-only controls. It then rechecks the button, because the terms box now matters.
        this.textViewChangeToSignup.onClick {
            textViewChangeToLogin.setTextColor(resources.getColor(R.color.ninety_nine))
            textViewChangeToSignup.setTextColor(resources.getColor(R.color.foodies_red))

            facebookButton.text = resources.getString(R.string.signup_via_facebook)
            googleButton.text = resources.getString(R.string.signup_via_google)
            generalLoginButton.text = resources.getString(R.string.sign_up)
            checkboxTc.visibility = View.VISIBLE
            textViewTC.visibility = View.GONE
            textViewTCSignup.visibility = View.VISIBLE
            textViewForgetPassword.visibility = View.GONE
            loginAsGuestButton.visibility = View.GONE

            // The flag must change before the check below, because the check reads it to decide
            // whether the box is required.
            isLoginModeFlag = false

            if (validatePassword(false) &&
                validateEmail(false) &&
                (isLoginModeFlag || (!isLoginModeFlag && checkboxTc.isChecked))) {
                generalLoginButton.isClickable = true
                generalLoginButton.isEnabled = true
                generalLoginButton.alpha = 1f

            } else {
                generalLoginButton.isClickable = false
                generalLoginButton.isEnabled = false
                generalLoginButton.alpha = 0.4f
            }

        }


        // Reverses the signup switch and sets the flag to login before rechecking, so an unchecked
        // terms box no longer keeps the button disabled.
        this.textViewChangeToLogin.onClick {

            textViewChangeToLogin.setTextColor(resources.getColor(R.color.foodies_red))
            textViewChangeToSignup.setTextColor(resources.getColor(R.color.ninety_nine))

            facebookButton.text = resources.getString(R.string.login_via_facebook)
            googleButton.text = resources.getString(R.string.login_via_google)
            generalLoginButton.text = resources.getString(R.string.general_login)
            checkboxTc.visibility = View.GONE
            textViewTC.visibility = View.VISIBLE
            textViewTCSignup.visibility = View.GONE
            textViewForgetPassword.visibility = View.VISIBLE
            loginAsGuestButton.visibility = View.GONE

            isLoginModeFlag = true

            if (validatePassword(false) &&
                validateEmail(false) &&
                (isLoginModeFlag || (!isLoginModeFlag && checkboxTc.isChecked))) {
                generalLoginButton.isClickable = true
                generalLoginButton.isEnabled = true
                generalLoginButton.alpha = 1f

            } else {
                generalLoginButton.isClickable = false
                generalLoginButton.isEnabled = false
                generalLoginButton.alpha = 0.4f
            }

        }
        //Switch to signup mode if the intent asks for it
        this.signupRequested = this.intent?.extras?.getBoolean("keySignup")

        // performClick runs the signup handler registered above, so this must stay after that
        // registration.
        if (this.signupRequested == true) {
            this.textViewChangeToSignup.performClick()
        }

    }


    /**
     * Bound to one input field by its id. It is an inner class so it can call the activity's
     * validators and change its login button.
     */
    inner class EditTextWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * First validates the edited field with visible errors, then checks both fields silently.
         * For example, typing a valid email while the password is "abc" leaves the button
         * disabled, and no password error appears until that field is edited.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (view.id == R.id.activity_welcome_edittext_email) {
                validateEmail()
            } else if (view.id == R.id.activity_welcome_edittext_password) {
                validatePassword()
            }
            // The same enable rule as the checkbox and the mode switches. Valid fields in login
            // mode give alpha 1, and any failure gives alpha 0.4 and a disabled button.
            if (validatePassword(false) &&
                validateEmail(false) &&
                (isLoginModeFlag || (!isLoginModeFlag && this@WelcomeActivity.checkboxTc.isChecked))) {

                this@WelcomeActivity.generalLoginButton.isClickable = true
                this@WelcomeActivity.generalLoginButton.isEnabled = true
                this@WelcomeActivity.generalLoginButton.alpha = 1f

            } else {

                this@WelcomeActivity.generalLoginButton.isClickable = false
                this@WelcomeActivity.generalLoginButton.isEnabled = false
                this@WelcomeActivity.generalLoginButton.alpha = 0.4f
            }


        }

        override fun afterTextChanged(s: Editable?) {}

    }
}
