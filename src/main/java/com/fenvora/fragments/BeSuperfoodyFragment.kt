/*
 * Offers a six-month and a twelve-month premium plan, opens a payment screen for the chosen plan
 * and reports the outcome in a dialog. newInstance stores voucherPlace and voucher as arguments,
 * and onCreate reads them back. They are passed to the host through OnVoucherActionListener when
 * the user leaves the screen. onCreateView wires each plan label to its start method, which logs
 * an analytics event and launches the payment screen with its own request code. onActivityResult
 * then fetches the current user and shows a success or failure dialog based on that user's premium
 * flag.
 */
package com.fenvora.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvora.R
import com.fenvora.activities.CentralActivity
import com.fenvora.activities.EventPaymentActivity
import com.fenvora.api.UserApi
import com.fenvora.dialog.ConfirmDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.User
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

class BeSuperfoodyFragment : Fragment() {

    /**
     * Set in onAttach only when the host implements OnVoucherActionListener; otherwise it stays
     * null and both back actions do nothing.
     */
    private var listener: OnVoucherActionListener? = null

    /**
     * Read from the arguments in onCreate and handed back unchanged to the listener on back
     * navigation.
     */
    var voucherPlace: VoucherPlace? = null
    var voucher: Voucher? = null

    private var rootView: View? = null

    private var user: User? = null

    private lateinit var imageViewBack: ImageView
    private lateinit var textViewSixMonths: TextView
    private lateinit var textViewTwelveMonths: TextView

    /**
     * Payment page for the plan, passed to EventPaymentActivity.createIntent by the matching start
     * method.
     */
    private val sixMonthsUrl = "https://share.app.example/pay_superfoody_6"
    private val twelveMonthsUrl = "https://share.app.example/pay_superfoody_12"

    /**
     * The host's callback for leaving this screen; showIntro is true for the on-screen back arrow
     * and false for the device back key.
     */
    interface OnVoucherActionListener {
        fun onVoucherAction(voucherPlace: VoucherPlace?, voucher: Voucher?, showIntro: Boolean)
    }

    companion object {
        fun newInstance(voucherPlace: VoucherPlace, voucher: Voucher): Fragment {
            val fragment = BeSuperfoodyFragment()
            val arguments = Bundle()

            // The keys and the put kinds, Parcelable and Serializable, must match the get calls in
            // onCreate, or the values come back null.
            arguments.putParcelable("voucherPlace", voucherPlace)
            arguments.putSerializable("keyVoucher", voucher)

            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A host that does not implement the interface leaves listener null instead of failing
            // the attach.
            this.listener = context as OnVoucherActionListener
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { }

        voucherPlace = arguments?.getParcelable("voucherPlace")

        // Both fields stay null when the fragment was created without arguments.
        voucher = arguments?.getSerializable("keyVoucher") as Voucher?
    }

    /**
     * Logs the chosen plan, then opens the six-month payment page under request code 518, which
     * onActivityResult checks for. Nothing is launched if there is no context.
     */
    private fun startSixMonthsPayment() {
        val bundle = Bundle()
        bundle.putString("premium_type", "6 months")

        // This uses the same event name as the view log in onCreateView; only the premium_type
        // parameter tells a plan choice apart.
        Firebase.analytics.logEvent("Be_Superfoody_Viewed", bundle)

        (context)?.let {
            EventPaymentActivity.Companion.createIntent(it, sixMonthsUrl).also {
                startActivityForResult(it, 518)
            }
        }
    }

    /**
     * Same steps as startSixMonthsPayment, with the twelve-month page and request code 519.
     */
    private fun startTwelveMonthsPayment() {
        val bundle = Bundle()
        bundle.putString("premium_type", "12 months")

        Firebase.analytics.logEvent("Be_Superfoody_Viewed", bundle)

        (context)?.let {
            EventPaymentActivity.Companion.createIntent(it, twelveMonthsUrl).also {
                startActivityForResult(it, 519)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code and any result other than RESULT_OK, such as a cancelled payment,
        // are ignored.
        if ((requestCode == 518 || requestCode == 519) && resultCode == Activity.RESULT_OK) {
            // Success is decided by the premium flag on the freshly fetched user, not by the
            // payment screen's result code.
            // Kept here, since the user may have left this screen by the time the answer comes.
            val context = requireContext()
            // The locally saved user is replaced only when the fetched user is premium.
            UserApi.getCurrentUser(context) { user ->
                if (user.isPremium!!) {
                    UserApi.saveUser(context, user)

                    activity?.let {
                        // The dialog hangs on the first child of the activity's content view, so
                        // no dialog is shown if the activity is gone or that view has no children.
                        val rootView = it.findViewById<View>(android.R.id.content) as? ViewGroup
                        rootView?.getChildAt(0)?.let {
                            val message = getString(R.string.purchase_was_succesful)
                            val alerter = AnkoContext.create(requireActivity(), it)
                            // Confirming the success dialog opens CentralActivity.
                            ConfirmDialog(text = message,
                                ui = alerter,
                                action = {
                                    startActivity(CentralActivity.createIntent(context!!))
                                })
                        }
                    }
                } else {
                    activity?.let {
                        val rootView = it.findViewById<View>(android.R.id.content) as? ViewGroup
                        rootView?.getChildAt(0)?.let {
                            val message = getString(R.string.purchase_was_not_succesful)
                            val alerter = AnkoContext.create(requireActivity(), it)
                            // On failure a message is shown and the saved user is left as it was.
                            MessageDialog(text = message, ui = alerter)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_be_superfoody, container, false)

        imageViewBack = rootView!!.findViewById(R.id.fragment_be_superfoody_imageview_back)

        textViewSixMonths = rootView!!.findViewById(R.id.fragment_besuperfoody_textview_six_months)
        textViewTwelveMonths =
            rootView!!.findViewById(R.id.fragment_be_superfoody_textview_twelve_months)

        // The saved user is loaded here, and the screen's view is logged without naming the user.
        context?.let {
            user = UserApi.getSavedUser(it)

            val bundle = Bundle()

            Firebase.analytics.logEvent("Be_Superfoody_Viewed", bundle)
        }

        textViewSixMonths.onClick {
            startSixMonthsPayment()
        }

        textViewTwelveMonths.onClick {
            startTwelveMonthsPayment()
        }

        // The on-screen arrow asks the host to show the intro again; the back key below passes
        // showIntro false instead.
        imageViewBack.onClick {
            listener?.onVoucherAction(voucherPlace = voucherPlace,
                voucher = voucher,
                showIntro = true)
        }

        // The root view must be focusable and focused to receive key events; without this the back
        // key listener below never fires.
        rootView?.setFocusableInTouchMode(true)
        rootView?.requestFocus()

        rootView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A press sends a key down and a key up; only the key down goes to the listener.
                    if (event?.action == KeyEvent.ACTION_DOWN) listener?.onVoucherAction(voucherPlace = voucherPlace,
                        voucher = voucher,
                        showIntro = false)
                    // Both key down and key up are consumed, so the activity's own back handling
                    // does not also run.
                    return true
                }
                // Other keys pass through unhandled.
                return false
            }
        })


        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
