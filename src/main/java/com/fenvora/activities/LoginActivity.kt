/*
 * Runs the login screen, with email and password login, Google and Facebook sign-in, a password
 * reset dialog and a link to add a partner. Clicks go through onClick, which compares the clicked
 * view with each button it looks up. Email login validates both fields and then calls
 * UserApi.login. Google and Facebook results come back through onActivityResult: request code 499
 * goes to UserApi.googleLogin, and any other OK result goes to the shared callbackManager, which
 * feeds the Facebook callback registered in onCreate. Each backend reply arrives as an ApiCallback
 * outcome (no response, error text, unauthorized or success), and the handlers put back the
 * progress bar, form visibility and button clickability that the click changed.
 */
package com.fenvora.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.InputDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.util.AppUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger

/**
 * The activity is its own click listener, so every button registered in onCreate is dispatched by
 * view identity inside onClick.
 */
class LoginActivity : BaseActivity(), AnkoLogger, View.OnClickListener {

    // Re-validates a field whenever it holds some text
    inner class FieldTextWatcher(view: View) : TextWatcher {

        /**
         * Holds the view passed to the constructor; afterTextChanged uses only its id to choose
         * which field and layout pair to validate.
         */
        private var watchedView: View? = null

        init {
            watchedView = view
        }

        /**
         * Both fields are looked up again by resource id rather than read from the editable. Empty
         * text returns early, so clearing a field never reaches validateNotBlank; typing "a" into
         * email validates the email field against input_layout_email.
         */
        override fun afterTextChanged(editable: Editable?) {
            if (watchedView!!.id == R.id.email_edittext) {
                if(findViewById<TextInputEditText>(ResourceIds.email_edittext).text.toString().length == 0)
                    return
                AppUtils.validateNotBlank(findViewById<TextInputEditText>(ResourceIds.email_edittext), findViewById<TextInputLayout>(ResourceIds.input_layout_email), this@LoginActivity)
            } else if (watchedView!!.id == R.id.password_edittext) {
                if(findViewById<TextInputEditText>(ResourceIds.password_edittext).text.toString().length == 0)
                    return
                AppUtils.validateNotBlank(findViewById<TextInputEditText>(ResourceIds.password_edittext), findViewById<TextInputLayout>(ResourceIds.input_layout_password), this@LoginActivity)
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * This is lateinit and is assigned in onCreate before setupFacebookLogin. Reading it earlier,
     * for example from onActivityResult, would throw UninitializedPropertyAccessException.
     */
    private lateinit var callbackManager: CallbackManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results start a backend call. Any other result code, such as a cancelled
        // picker, falls to the else branch, which shows the form again and re-enables the buttons.
        if(resultCode == Activity.RESULT_OK) {
            // Result of the Google sign-in intent
            if(requestCode == 499) {
                // Extracts the sign-in task from the returned intent and hands it to
                // UserApi.googleLogin together with this activity's callbacks.
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                UserApi.googleLogin(this, task, object: ApiCallback {

                    // Reverses the state set by the Google click: the progress bar is hidden, the
                    // form is shown again, the buttons become clickable, and the activity then
                    // reports the missing connection.
                    override fun onNoResponse() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                        setButtonsClickable(true)
                        showDisconnected()
                    }

                    // The error text is shown in a MessageDialog anchored to the first child of
                    // android.R.id.content. If that child is absent, the UI is still restored but
                    // no dialog is created.
                    override fun onError(error: String) {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                        setButtonsClickable(true)

                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                            AnkoContext.create(this@LoginActivity, it).run {
                                MessageDialog(error, this)
                            }
                        }
                    }

                    // Hides the progress bar and unlocks the buttons before broadcasting that the
                    // user is blocked; login_layout stays hidden here.
                    override fun onUnauthorized() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        setButtonsClickable(true)
                        sendUserBlockedBroadcast()
                    }

                    // The buttons are unlocked right away, but the progress bar is hidden only
                    // inside the lambda given to openCentralActivity.
                    override fun onSuccess() {
                        setButtonsClickable(true)
                        UserApi.openCentralActivity(this@LoginActivity) {
                            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        }
                    }
                })
            } else {
                // Non-Google OK results are forwarded so the Facebook SDK can deliver them to the
                // FacebookCallback registered in onCreate.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            // Restores the same three pieces of UI state that the Google and Facebook click
            // branches changed.
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
            setButtonsClickable(true)
        }

        // The superclass is always called, whatever the request code or result code, after this
        // activity has handled the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so Back does not finish this activity; it starts WelcomeActivity on top
     * of it instead.
     */
    override fun onBackPressed() {
        startActivity(WelcomeActivity.createIntent(this@LoginActivity))
    }

    /**
     * Buttons are matched by reference (===) against fresh findViewById lookups. A view that
     * matches no branch, such as terms_conditions_tv, does nothing here.
     */
    override fun onClick(view: View?) {
        if (view === findViewById<Button>(ResourceIds.login_facebook_clickable_btn)) {

            // The Facebook branch hides the form and shows progress but leaves the buttons
            // clickable. The click is then forwarded to the SDK's LoginButton, whose outcome
            // returns through onActivityResult and callbackManager.
            findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.GONE
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.VISIBLE
            findViewById<LoginButton>(ResourceIds.login_facebook_button).performClick()
        } else if (view === findViewById<Button>(ResourceIds.login_google_clickable_btn)) {

            // Buttons are disabled before the Google flow starts. The lambda passed to
            // signInWithGoogle re-enables them, while the form and progress bar are restored in
            // onActivityResult.
            findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.GONE
            setButtonsClickable(false)
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.VISIBLE
            UserApi.signInWithGoogle(this@LoginActivity) {
                setButtonsClickable(true)
            }
        } else if (view === findViewById<Button>(ResourceIds.login_btn)) {
            // Buttons are locked before attemptLogin. Every exit of attemptLogin, including failed
            // validation and all four ApiCallback outcomes, sets them clickable again.
            setButtonsClickable(false)
            val email = findViewById<TextInputEditText>(ResourceIds.email_edittext).text.toString()
            val password = findViewById<TextInputEditText>(ResourceIds.password_edittext).text.toString()
            attemptLogin(email, password)
        } else if (view === findViewById<Button>(ResourceIds.forget_password_btn)) {
            showResetPasswordDialog()
        } else if (view === findViewById<Button>(ResourceIds.add_partner)) {
            addPartner()
        }
    }

    /**
     * Builds the screen inside the base container, wires Facebook login to callbackManager, then
     * registers click and text listeners. The order matters because callbackManager must exist
     * before any activity result arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The login layout is inflated without a parent and stored in viewActivity, then added as
        // a child of base_container_layout.
        viewActivity = layoutInflater.inflate(R.layout.activity_login, null)
        findViewById<FrameLayout>(ResourceIds.base_container_layout).addView(viewActivity)

        val localToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(localToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Creates the manager shared by setupFacebookLogin and the non-Google branch of
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        // The callback passed here receives the SDK result. Only onSuccess contacts the backend;
        // onCancel and onError just restore the form and show a message.
        UserApi.setupFacebookLogin(this@LoginActivity, findViewById<LoginButton>(ResourceIds.login_facebook_button), callbackManager, object: FacebookCallback<LoginResult> {

            override fun onSuccess(loginResult: LoginResult) {

                // Sends only the access token string from the LoginResult to the backend; the
                // outcome comes back through the ApiCallback below.
                UserApi.facebookLogin(this@LoginActivity, loginResult.accessToken.token, object: ApiCallback {

                    override fun onNoResponse() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                        showDisconnected()
                    }

                    // Unlike the Google path, the progress bar and form are restored only inside
                    // the let. With no first content child, neither the UI restore nor the dialog
                    // happens.
                    override fun onError(error: String) {
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                            findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                            AnkoContext.create(this@LoginActivity, it).run {
                                MessageDialog(error, this)
                            }
                        }
                    }

                    // Hides the progress bar, then broadcasts that the user is blocked; the form
                    // stays hidden.
                    override fun onUnauthorized() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        sendUserBlockedBroadcast()
                    }

                    override fun onSuccess() {
                        UserApi.openCentralActivity(this@LoginActivity) {
                            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        }
                    }
                })
            }

            // A cancelled Facebook login shows the form again and displays the
            // facebook_login_cancelled string, passing the AnkoContext directly instead of through
            // run.
            override fun onCancel() {
                findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                    MessageDialog(resources.getString(R.string.facebook_login_cancelled),
                        AnkoContext.create(this@LoginActivity, it)
                    )
                }
            }

            // The FacebookException itself is not shown; the user sees the fixed
            // facebook_login_error string.
            override fun onError(exception: FacebookException) {
                findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ResourceIds.login_layout).visibility = View.VISIBLE
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                    MessageDialog(
                        resources.getString(R.string.facebook_login_error),
                        AnkoContext.create(this@LoginActivity, it)
                    )
                }
            }
        })

        // LinkMovementMethod makes links inside the terms text clickable. The click listener set
        // on the same view below has no matching branch in onClick.
        findViewById<TextView>(ResourceIds.terms_conditions_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(ResourceIds.login_google_clickable_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.login_facebook_clickable_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.login_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.forget_password_btn).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.terms_conditions_tv).setOnClickListener(this)

        // Each watcher receives the same view it observes, so its id picks the validation branch
        // in afterTextChanged.
        findViewById<TextInputEditText>(ResourceIds.email_edittext).addTextChangedListener(
                FieldTextWatcher(findViewById<TextInputEditText>(ResourceIds.email_edittext)))
        findViewById<TextInputEditText>(ResourceIds.password_edittext).addTextChangedListener(
                FieldTextWatcher(findViewById<TextInputEditText>(ResourceIds.password_edittext)))
        findViewById<Button>(ResourceIds.add_partner).setOnClickListener(this)

    }

    /**
     * The toolbar's up arrow takes the same path as Back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Both validations run before the check because their results are stored in vals first, so
     * both fields show their state. A shortcut || over the calls would skip the second one.
     */
    private fun attemptLogin(email: String, password: String) {
        val emailViewValid  = AppUtils.validateNotBlank(findViewById<TextInputEditText>(ResourceIds.email_edittext),
                findViewById<TextInputLayout>(ResourceIds.input_layout_email), this@LoginActivity)
        val passwordViewValid = AppUtils.validateNotBlank(findViewById<TextInputEditText>(ResourceIds.password_edittext),
                findViewById<TextInputLayout>(ResourceIds.input_layout_password), this@LoginActivity)

        // If either field fails validation, the buttons that onClick disabled are unlocked and no
        // request is sent.
        if (!passwordViewValid || !emailViewValid) {
            setButtonsClickable(true)
            return
        }
        // The email and password passed in were read in onClick before validation ran.
        UserApi.login(this, email, password, object : ApiCallback {

            override fun onNoResponse() {
                setButtonsClickable(true)
                showDisconnected()
            }

            // The lazy is forced at once when apply reads value, which creates the MessageDialog.
            // The listener keeps the Lazy, so on click it gets the same cached dialog and
            // dismisses it. If there is no content child, value is null and no listener is set.
            override fun onError(error: String) {
                lazy{
                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                        AnkoContext.create(this@LoginActivity, it).run {
                            MessageDialog(error, this)
                        }
                    }
                }.apply{
                    (value?.okButton)?.setOnClickListener(EmailMessageDismissListener(this))
                }
                // Runs after the dialog setup, whether or not a dialog was created.
                setButtonsClickable(true)
            }

            override fun onUnauthorized() {
                setButtonsClickable(true)
                sendUserBlockedBroadcast()
            }

            // Buttons are unlocked at once; the progress bar is hidden only through the callback
            // given to openCentralActivity.
            override fun onSuccess() {
                setButtonsClickable(true)
                UserApi.openCentralActivity(this@LoginActivity) {
                    findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Toggles only the Facebook, Google, login and forgot-password buttons; add_partner and the
     * terms text keep their state.
     */
    private fun setButtonsClickable(toClickable: Boolean) {
        findViewById<Button>(ResourceIds.login_facebook_clickable_btn).isClickable = toClickable
        findViewById<Button>(ResourceIds.login_google_clickable_btn).isClickable = toClickable
        findViewById<Button>(ResourceIds.login_btn).isClickable = toClickable
        findViewById<Button>(ResourceIds.forget_password_btn).isClickable = toClickable
    }

    /**
     * Public and not tied to any login state; it simply starts AddPartnerActivity.
     */
    fun addPartner() {
        startActivity(Intent(this, AddPartnerActivity::class.java))
    }

    /**
     * Opens an input dialog for the email address. OK sends a reset request and closes the dialog,
     * Cancel only closes it, and success shows a confirmation message with its own dismiss
     * listener.
     */
    private fun showResetPasswordDialog() {
        // Forced immediately by value inside apply, so the dialog exists before its buttons are
        // wired. The same Lazy is handed to ResetDialogDismissListener, which reuses the cached
        // instance.
        val resetPasswordDialog = lazy{
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                AnkoContext.create(this@LoginActivity, it).run {
                    InputDialog(resources.getString(R.string.reset_password), resources.getString(R.string.enter_email), resources.getString(R.string.hint_email), this)
                }
            }
        }.apply {
            (value?.okButton)?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // The email is read from the dialog's textEdit when OK is clicked, not when
                    // the dialog is built; the !! requires the dialog to exist at that point.
                    UserApi.resetPassword(this@LoginActivity, value!!.textEdit.text.toString(), object : ApiCallback{

                        override fun onNoResponse() {
                            showDisconnected()
                        }

                        override fun onError(error: String) {
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                                AnkoContext.create(this@LoginActivity, it).run {
                                    MessageDialog(error, this)
                                }
                            }
                        }

                        override fun onUnauthorized() {
                            sendUserBlockedBroadcast()
                        }

                        override fun onSuccess() {
                            // Same pattern as the login error: forcing the lazy builds the
                            // confirmation dialog, and the listener reads the cached instance to
                            // dismiss it.
                            lazy{
                                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                                    AnkoContext.create(this@LoginActivity, it).run {
                                        MessageDialog(resources.getString(R.string.reset_password_link_sent), this)
                                    }
                                }
                            }.apply {
                                (value?.okButton)?.setOnClickListener(PasswordResetMessageDismissListener(this))
                            }
                        }
                    })
                    // The input dialog is dismissed as soon as resetPassword returns, before any
                    // of the callbacks above run.
                    value!!.dialog.dismiss()
                }
            })
        }
        (resetPasswordDialog.value?.cancelButton)?.setOnClickListener(ResetDialogDismissListener(resetPasswordDialog))
    }
}
