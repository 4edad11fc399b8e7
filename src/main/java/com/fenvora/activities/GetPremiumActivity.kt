/*
 * Shows a premium offer screen inside the base container and, when its button is tapped, starts
 * EventPaymentActivity for a result. A successful result triggers a fetch of the current user, and
 * back navigation is blocked from that moment until the user arrives. If the fetched user is
 * premium, the user is saved and a ConfirmDialog is built whose callback opens CentralActivity
 * with the profile destination. Otherwise a MessageDialog is built with the failure text.
 */
package com.fenvora.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.fenvora.R
import com.fenvora.ResourceIds
import com.fenvora.api.UserApi
import com.fenvora.dialog.ConfirmDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.User

class GetPremiumActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tags the payment launch so that onActivityResult can tell its result apart from results for
     * other requests.
     */
    private val purchaseRequestCode = 666
    /**
     * Read by onBackPressed. It is false only between a successful payment result and the arrival
     * of the current user.
     */
    private var backEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var viewActivity: View = layoutInflater.inflate(R.layout.activity_get_premium, null)
        setViewActivity(viewActivity)

        // The inflated layout is added to the base container instead of replacing the content
        // view.
        val linearLayout = findViewById<FrameLayout>(ResourceIds.base_container_layout)
        linearLayout.addView(getViewActivity())

        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // The non-null assertion relies on the toolbar having just been set as the support action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val getPremiumButton = findViewById<Button>(ResourceIds.get_premium_button)
        getPremiumButton.setOnClickListener(this)
    }

    private fun startPaymentActivity() {
        val intent = Intent(this, EventPaymentActivity::class.java)
        startActivityForResult(intent, purchaseRequestCode)
    }

    public fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, responseCode, intent)

        // Cancelled or failed payments, and results for other request codes, leave the screen
        // unchanged with back still enabled.
        if (requestCode == purchaseRequestCode && responseCode == Activity.RESULT_OK) {
            setBackEnabled(false)

            UserApi.getCurrentUser(this) { user: User ->
                setBackEnabled(true)

                if (user.isPremium()!!) {
                    UserApi.saveUser(this, user)

                    // The first child of the content frame anchors the dialog, and when that child
                    // is missing no dialog is built.
                    val view: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)

                    if (view != null) {
                        val message = getString(R.string.purchase_was_succesful)
                        val popup = org.jetbrains.anko.AnkoContext.create(this, view)
                        val callback: () -> Unit = {
                            val intent = CentralActivity.createAddEventIntent(this, destination = "profile")
                            startActivity(intent)
                        }

                        var dialog: ConfirmDialog = ConfirmDialog(message, popup, callback)
                    }
                } else {
                    val view: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)

                    if (view != null) {
                        val message = getString(R.string.purchase_was_not_succesful)
                        val popup = org.jetbrains.anko.AnkoContext.create(this, view)
                        var dialog: MessageDialog = MessageDialog(message, popup)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (backEnabled) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        val getPremiumButton = findViewById<Button>(ResourceIds.get_premium_button)

        // Clicks are matched against the button looked up again by id, so only the premium button
        // starts the payment.
        if (v == getPremiumButton) {
            startPaymentActivity()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, GetPremiumActivity::class.java)
        }
    }
}
