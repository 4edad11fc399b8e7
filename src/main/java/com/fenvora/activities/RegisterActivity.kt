/*
 * Runs the registration screen, which offers sign-up through Google, Facebook or email. onCreate
 * puts the inflated layout into the base container and wires the Facebook LoginButton through
 * UserApi with a shared callbackManager. A Google or Facebook tap disables the buttons, hides
 * register_layout and shows the progress bar. Results then come back through the Facebook callback
 * or onActivityResult and into UserApi's ApiCallback. Each outcome re-enables the buttons and
 * hides the progress bar, and most failure paths also make register_layout visible again.
 */
package com.fenvora.activities

import android.content.Intent
import android.os.Bundle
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
import com.fenvora.dialog.MessageDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger

class RegisterActivity : BaseActivity(), View.OnClickListener, AnkoLogger{

    /**
     * Created in onCreate before the Facebook setup call receives it. onActivityResult forwards
     * non-Google results to it, so a result arriving before onCreate finishes would throw on this
     * lateinit.
     */
    private lateinit var callbackManager: CallbackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and stored through setViewActivity first, because viewActivity
        // is what the next line adds to the base container.
        val inflatedView = layoutInflater.inflate(R.layout.activity_register, null)
        setViewActivity(inflatedView)
        findViewById<FrameLayout>(ResourceIds.base_container_layout).addView(viewActivity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar, so the action
        // bar is non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        callbackManager = CallbackManager.Factory.create()

        val termsConditionsTextView = findViewById<TextView>(ResourceIds.terms_conditions_tv)
        // LinkMovementMethod lets link spans inside the terms text respond to taps.
        termsConditionsTextView.movementMethod = LinkMovementMethod.getInstance()

        // On Facebook success the access token is exchanged through UserApi.facebookLogin. Every
        // failure branch below resets the buttons and the progress bar before showing its message.
        UserApi.setupFacebookLogin(this, findViewById<LoginButton>(ResourceIds.register_facebook_button), callbackManager, object: FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                UserApi.facebookLogin(this@RegisterActivity, loginResult.accessToken.token, object: ApiCallback {
                    override fun onError(error: String) {
                        setButtonsClickable(true)
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.VISIBLE
                        // The first child of the content frame is the anchor for MessageDialog. If
                        // that lookup yields null, the UI is still restored but no dialog appears.
                        val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)

                        if (view != null) {
                            MessageDialog(error, AnkoContext.create(this@RegisterActivity, view))
                        }
                    }

                    // register_layout stays GONE on success. The error, no-response and cancel
                    // paths bring it back.
                    override fun onSuccess() {
                        setButtonsClickable(true)
                        // The progress bar is hidden only when openCentralActivity invokes this
                        // lambda, so it stays visible until then.
                        UserApi.openCentralActivity(this@RegisterActivity) {
                            run {
                                findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                            }
                        }
                    }

                    // register_layout is left GONE here, and sendUserBlockedBroadcast takes over.
                    override fun onUnauthorized() {
                        setButtonsClickable(true)
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE

                        sendUserBlockedBroadcast()
                    }

                    override fun onNoResponse() {
                        setButtonsClickable(true)
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.VISIBLE

                        // The layout is restored before showDisconnected runs, so the screen
                        // behind it is usable again.
                        showDisconnected()
                    }
                })
            }

            // The user backed out of the Facebook dialog, so the cancellation string is shown
            // instead of a server error.
            override fun onCancel() {
                setButtonsClickable(true)
                findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.VISIBLE
                val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                if (view != null) {
                    val message = resources.getString(R.string.facebook_login_cancelled)
                    MessageDialog(message, AnkoContext.create(this@RegisterActivity, view))
                }
            }

            override fun onError(exception: FacebookException) {
                setButtonsClickable(true)
                findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.VISIBLE
                val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                if (view != null) {
                    val message = resources.getString(R.string.facebook_login_error)
                    MessageDialog(message, AnkoContext.create(this@RegisterActivity, view))
                }
            }
        })

        findViewById<Button>(ResourceIds.register_google_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.email_register_btn).setOnClickListener(this)
        findViewById<Button>(ResourceIds.register_facebook_clickable_button).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.terms_conditions_tv).setOnClickListener(this)
    }

    /**
     * The toolbar up arrow is routed through onBackPressed, so it opens WelcomeActivity just as
     * the back key does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, from either provider, takes the else branch. That
        // branch restores the layout, progress bar and buttons without calling callbackManager or
        // showing a dialog.
        if (resultCode == RESULT_OK) {
            // 499 is the Google sign-in request; everything else goes to Facebook
            if (requestCode == 499) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                UserApi.googleLogin(this, task, object : ApiCallback {
                    // The progress bar and buttons are reset only inside the view null check.
                    // register_layout is not made visible in this branch.
                    override fun onError(error: String) {
                        val view = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)

                        if(view != null) {
                            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                            setButtonsClickable(true)
                            MessageDialog(error, AnkoContext.create(this@RegisterActivity, view))
                        }
                    }

                    override fun onSuccess() {
                        setButtonsClickable(true)
                        UserApi.openCentralActivity(this@RegisterActivity) {
                            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        }
                    }

                    override fun onUnauthorized() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        setButtonsClickable(true)
                        sendUserBlockedBroadcast()
                    }

                    override fun onNoResponse() {
                        findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.VISIBLE
                        setButtonsClickable(true)
                        showDisconnected()
                    }
                })
            } else {
                // Every non-499 request code is handed to the Facebook callbackManager, which
                // dispatches to the FacebookCallback registered in onCreate.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(ResourceIds.register_layout)!!.visibility = View.VISIBLE
            setButtonsClickable(true)
        }
        // super runs after every branch, including the non-OK one.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super.onBackPressed is not called, so back starts WelcomeActivity and does not finish this
     * activity.
     */
    override fun onBackPressed() {
        startActivity(WelcomeActivity.createIntent(this))
    }

    /**
     * The tapped view is matched by reference against fresh findViewById lookups. A null view
     * matches none of the branches.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<Button>(ResourceIds.register_google_btn)) {
            // The buttons are disabled before sign-in starts, so a second tap cannot launch a
            // parallel flow. UserApi receives the lambda that re-enables them.
            setButtonsClickable(false)
            findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.GONE
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.VISIBLE
            UserApi.signInWithGoogle(this) { setButtonsClickable(true) }
        } else if (view == findViewById<Button>(ResourceIds.email_register_btn)) {
            // Email registration opens its own activity and leaves button state and layout
            // visibility unchanged.
            startActivity(Intent(this, RegisterEmailActivity::class.java))
        } else if (view == findViewById<Button>(ResourceIds.register_facebook_clickable_button)) {
            setButtonsClickable(false)
            findViewById<RelativeLayout>(ResourceIds.register_layout).visibility = View.GONE
            findViewById<ProgressBar>(ResourceIds.progress_bar).visibility = View.VISIBLE
            // The visible Facebook button just triggers the LoginButton wired in onCreate. Its
            // result arrives through onActivityResult and callbackManager.
            findViewById<LoginButton>(ResourceIds.register_facebook_button).performClick()
        }
    }

    /**
     * Sets isClickable on the three buttons and the terms text together, so each flow locks and
     * unlocks the same four views. The views stay visible and enabled; only taps are ignored.
     */
    private fun setButtonsClickable(b: Boolean){
        findViewById<Button>(ResourceIds.register_facebook_clickable_button).isClickable = b
        findViewById<Button>(ResourceIds.register_google_btn).isClickable = b
        findViewById<Button>(ResourceIds.email_register_btn).isClickable = b
        findViewById<TextView>(ResourceIds.terms_conditions_tv).isClickable = b
    }
}
