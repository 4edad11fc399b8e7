/*
 * Shows a settings screen whose controls open an email chooser, three web pages, the open source
 * license list, an account deletion dialog and an upgrade offer. When the fragment is attached,
 * the host is cast to SettingsNavigator, which then receives back presses and the upgrade request.
 * If the cast fails, those events are dropped. onCreateView inflates the layout, binds every view
 * and loads the saved user to hide the upgrade offer for premium users. It then wires each click.
 * A confirmed deletion that succeeds restarts MainActivity in a cleared task.
 */
package com.fenvora

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvora.activities.MainActivity
import com.fenvora.activities.EventPaymentActivity
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.model.User
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.alert

class SettingsFragment : Fragment() {

    /**
     * Set in onAttach only when the host implements SettingsNavigator. Every use goes through ?.,
     * so with no listener the back key, the back image and the upgrade button do nothing.
     */
    private var listener: SettingsNavigator? = null

    /**
     * Assigned in onCreateView from UserApi.getSavedUser before isPremium is read.
     */
    private lateinit var user: User
    private var rootView: View? = null

    private lateinit var imageViewBackButton: ImageView
    private lateinit var buttonContactUs: Button
    private lateinit var buttonImpressum: Button
    private lateinit var buttonLicenses: Button
    private lateinit var buttonTermsAndConditions: Button
    private lateinit var buttonDeleteAccount: Button
    private lateinit var buttonPrivacyPolicy: Button
    private lateinit var buttonBecomeSuperfoody: Button
    private lateinit var textViewSuperfoodyIntroduction: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // This cast throws ClassCastException when the host lacks the interface.
            listener = context as SettingsNavigator
        } catch (e: ClassCastException) {
            // Host does not implement the navigator; the listener stays unset.
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot false, the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        rootView!!.let { root ->
            root.isFocusableInTouchMode = true
            root.requestFocus()
            root.setOnKeyListener(View.OnKeyListener() { _, keyCode, keyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // One press sends a key down and a key up; only the key down goes back.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) listener?.onSettingsBackPressed()
                    // Returning true for both key down and key up consumes the back key, so the
                    // activity's own back handling never sees it.
                    return@OnKeyListener true
                }
                // Every other key is left for normal handling.
                false
            })

            // Each findViewById result is cast to a non-null type, so a missing or mistyped view
            // in fragment_settings throws here rather than at the first click.
            imageViewBackButton =
                root.findViewById(R.id.fragment_settings_imageview_back) as ImageView
            buttonContactUs =
                root.findViewById(R.id.fragment_settings_button_contact_us) as Button
            buttonDeleteAccount =
                root.findViewById(R.id.fragment_settings_button_delete_account) as Button
            buttonImpressum =
                root.findViewById(R.id.fragment_settings_button_impressum) as Button
            buttonLicenses =
                root.findViewById(R.id.fragment_settings_button_licenses) as Button
            buttonTermsAndConditions =
                root.findViewById(R.id.fragment_settings_button_terms_and_conditions) as Button
            buttonPrivacyPolicy =
                root.findViewById(R.id.fragment_settings_button_privacy_policy) as Button
            buttonBecomeSuperfoody =
                root.findViewById(R.id.fragment_settings_be_superfoody) as Button
            textViewSuperfoodyIntroduction =
                root.findViewById(R.id.fragment_settings_superfoody_introduction) as TextView

            val ctx = context!!.applicationContext

            user = UserApi.getSavedUser(ctx)

            // Premium users do not need the upgrade offer
            if (user.isPremium!!) {
                buttonBecomeSuperfoody.visibility = View.GONE
                textViewSuperfoodyIntroduction.visibility = View.GONE
            }

            imageViewBackButton.onClick {
                listener?.onSettingsBackPressed()
            }

            buttonContactUs.onClick {
                // EXTRA_EMAIL fills in the recipient, and the message/rfc822 type limits the
                // chooser to apps that handle email messages.
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("team@website.example"))
                emailIntent.type = "message/rfc822"
                startActivity(Intent.createChooser(emailIntent, "Email"))
            }

            buttonImpressum.onClick {
                // Each legal page opens in EventPaymentActivity, which gets the page address under
                // the "keyUrl" extra. The three legal buttons differ only in that address.
                val i = Intent(context, EventPaymentActivity::class.java)
                i.putExtra("keyUrl", "https://website.example/impressum/")
                startActivity(i)
            }

            buttonPrivacyPolicy.onClick {
                val i = Intent(context, EventPaymentActivity::class.java)
                i.putExtra("keyUrl", "https://website.example/datenschutz/")
                startActivity(i)
            }

            buttonTermsAndConditions.onClick {
                val i = Intent(context, EventPaymentActivity::class.java)
                i.putExtra("keyUrl", "https://website.example/agb/")
                startActivity(i)
            }

            buttonLicenses.onClick {
                // The title is a static setting, so it is set before the licenses activity starts.
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.license_copyright_title))
                val i = Intent(context, OssLicensesMenuActivity::class.java)
                startActivity(i)
            }

            buttonDeleteAccount.onClick {
                val message = resources.getString(R.string.ask_event_account)
                // Only the positive button starts deleteAccount. The negative button just cancels
                // the dialog.
                alert(message) {
                    positiveButton(android.R.string.yes) {
                        deleteAccount()
                    }
                    negativeButton(android.R.string.no) { it.cancel() }
                }.show()
            }

            buttonBecomeSuperfoody.onClick {
                // Passes this fragment to the host, which decides what the upgrade flow does.
                listener?.onBecomeSuperfoody(this@SettingsFragment)
            }
        }

        return rootView
    }

    /**
     * Asks UserApi to delete the saved user through the hosting activity and reacts only when the
     * callback reports success.
     */
    private fun deleteAccount() {
        val callback = object : ApiCallback {
            override fun onSuccess() {
                val intent = Intent(this@SettingsFragment.context, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, including
                // this fragment's host. MainActivity becomes the only screen, and Back cannot
                // return to these settings.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            override fun onError(result: String) {

            }

            override fun onUnauthorized() {

            }

            override fun onNoResponse() {

            }
        }

        UserApi.deleteUser(activity as Activity, callback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity. onSettingsBackPressed is called by both the back key and
     * the back image, and onBecomeSuperfoody by the upgrade button.
     */
    interface SettingsNavigator {
        fun onBecomeSuperfoody(fragment: Fragment)
        fun onSettingsBackPressed()
    }
}
