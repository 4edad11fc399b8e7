/*
 * Shows one voucher of a place and lets the user redeem it with a slide control, reporting back
 * navigation and upgrade choices to the host through VoucherRedeemListener. newInstance stores the
 * place, voucher and back-handling flag in the arguments, and onCreate reads them back.
 * onCreateView then loads the saved user, binds the views, and wires the key, back-image and
 * slider handlers. After a finished slide, premium users confirm in a popup that calls
 * ApiClient.redeemVoucher, and on success the screen switches to a redeemed state with the
 * remaining count shown one lower. Other users get an upgrade popup instead, and the host must
 * implement VoucherRedeemListener because onAttach casts to it.
 */
package com.fenvora.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.ApiClient
import com.fenvora.api.UserApi
import com.fenvora.dialog.MessageDialog
import com.fenvora.model.User
import com.fenvora.model.Voucher
import com.fenvora.model.VoucherPlace
import com.ncorti.slidetoact.SlideToActView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

class VoucherRedeemFragment : Fragment() {

    /**
     * Set in onAttach and receives both redeemVoucher overloads: the two-argument one from the
     * upgrade popup, and the three-argument one from the back key and the back image.
     */
    var callback: VoucherRedeemListener? = null

    /**
     * voucherPlace and voucher come from the arguments in onCreate, and the back handlers and the
     * redeem call dereference them with !!, so they must be present when the fragment is created
     * through newInstance.
     */
    var voucherPlace: VoucherPlace? = null
    var voucher: Voucher? = null
    /**
     * Loaded from saved storage in onCreateView and read when a slide finishes to choose between
     * the upgrade popup and the redeem popup.
     */
    var user: User? = null
    private var rootView: View? = null

    lateinit var imageViewBackButton: ImageView
    lateinit var textViewPlaceName: TextView
    lateinit var textViewVoucherName: TextView
    lateinit var textViewVoucherDescription: TextView
    lateinit var textViewTitle: TextView
    lateinit var textViewSaving: TextView
    lateinit var buttonRedeemVoucher: SlideToActView
    lateinit var scrollView: ScrollView
    lateinit var linearLayoutContainer: LinearLayout
    /**
     * When false, the key listener swallows the first key event it receives and sets this back to
     * true, so back handling resumes from the next event.
     */
    var pressBack: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement VoucherRedeemListener, or this cast throws
        // ClassCastException when the fragment attaches.
        callback = context as VoucherRedeemListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These keys must match the ones written in newInstance, and if there are no arguments the
        // fields keep their defaults.
        arguments?.let {
            voucherPlace = it.getParcelable("voucherPlace")
            voucher = it.getSerializable("keyVoucher") as Voucher
            pressBack = it.getBoolean("keyPressBack")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_redeem_voucher, container, false)

        context?.let { user = UserApi.getSavedUser(it) }

        activity?.window?.setSharedElementsUseOverlay(false)
        setHasOptionsMenu(true)

        (rootView as View).apply {
            // The root view needs focus to receive key events through its OnKeyListener, and being
            // focusable in touch mode lets requestFocus succeed while the user is touching the
            // screen.
            isFocusableInTouchMode = true
            requestFocus()
            // When pressBack is false, the next key event only re-enables back handling
            setOnKeyListener { _, keyCode, event ->
                if (pressBack) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The back key passes false as the third argument, while the back image
                        // passes true. Only the key-down of a press calls back; its key-up is
                        // consumed as well.
                        if (event.action == KeyEvent.ACTION_DOWN) callback?.redeemVoucher(voucherPlace!!, voucher!!, false)
                        true
                    } else {
                        // Keys other than back return false, so they fall through to default
                        // handling.
                        false
                    }
                } else {
                    pressBack = true
                    true
                }
            }
        }

        textViewTitle = rootView!!.findViewById(R.id.fragment_redeem_voucher_textview_title)
        textViewSaving = rootView!!.findViewById(R.id.fragment_redeem_voucher_textview_saving)
        textViewVoucherName = rootView!!.findViewById(R.id.fragment_redeem_voucher_textview_name)
        textViewPlaceName = rootView!!.findViewById(R.id.fragment_redeem_voucher_textview_placename)
        textViewVoucherDescription = rootView!!.findViewById(R.id.fragment_redeem_voucher_textview_description)
        buttonRedeemVoucher = rootView!!.findViewById(R.id.fragment_redeem_voucher_slider_redeem)
        imageViewBackButton = rootView!!.findViewById(R.id.fragment_redeem_voucher_imageview_back)
        linearLayoutContainer = rootView!!.findViewById(R.id.fragment_redeem_voucher_linearlayout_container)
        scrollView = rootView!!.findViewById(R.id.fragment_redeem_voucher_scrollview)

        // Unlocked so the user can slide the control.
        buttonRedeemVoucher.isLocked = false

        // Tapping the voucher card scrolls to the bottom, and posting defers the scroll until
        // pending layout is done so the full content height is known.
        linearLayoutContainer.onClick {
            scrollView.post {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }

        textViewPlaceName.text = voucherPlace?.name
        // The text has two lines: the saving amount from save_amount_voucher, then myRemainingUse
        // and the remaining string, so with 3 uses left the second line reads " 3 " followed by
        // that string.
        textViewSaving.text = activity?.resources?.getString(R.string.save_amount_voucher, voucher?.saving) + "\n " + voucher?.myRemainingUse + " " + activity?.resources?.getString(R.string.remaining)
        textViewVoucherName.text = voucher?.name
        textViewVoucherDescription.text = voucher?.details

        // The back image reports with add set to true and then returns the scroll view to its top.
        imageViewBackButton.onClick {
            callback?.redeemVoucher(voucherPlace!!, voucher!!, true)
            scrollView.fullScroll(ScrollView.FOCUS_UP)
        }

        buttonRedeemVoucher.onSlideToActAnimationEventListener = object : SlideToActView.OnSlideToActAnimationEventListener {
            override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
                // Resetting as soon as the completion animation ends lets the slider be used
                // again, whatever the popup leads to.
                buttonRedeemVoucher.resetSlider()

                // Non-premium users get an upgrade popup instead of the redeem popup
                if (!user?.isPremium!!) {
                    context?.let { context ->
                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.popup_be_superfoody)
                        val buttonGetDetails = dialog.findViewById(R.id.popup_be_superfoody_button_details) as Button
                        val buttonNotNow = dialog.findViewById(R.id.popup_be_superfoody_button_not_now) as Button

                        buttonGetDetails.onClick {
                            dialog.dismiss()
                            // Choosing details in the upgrade popup uses the two-argument
                            // overload, which sets it apart from the back-navigation calls.
                            callback?.redeemVoucher(voucherPlace!!, voucher!!)
                            buttonRedeemVoucher.setClickable(true)
                        }

                        buttonNotNow.onClick {
                            dialog.dismiss()
                            buttonRedeemVoucher.setClickable(true)
                        }

                        dialog.show()
                    }
                } else {
                    context?.let { context ->
                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.popup_redeem_voucher)

                        val buttonGetDetails = dialog.findViewById(R.id.popup_redeem_voucher_button_redeem) as Button
                        val buttonNotNow = dialog.findViewById(R.id.popup_redeem_voucher_button_not_now) as Button

                        buttonGetDetails.onClick {
                            dialog.dismiss()

                            // The request is only sent after the user confirms in the popup, and
                            // the voucher is identified by its uuid.
                            ApiClient.redeemVoucher(voucher!!.uuid, activity as Activity, object : ApiCallback {
                                override fun onSuccess() {
                                    // Hiding the slider on success stops a second slide on this
                                    // screen.
                                    buttonRedeemVoucher.visibility = View.GONE
                                    textViewTitle.text = textViewTitle.resources.getString(R.string.voucher_redeemed)
                                    linearLayoutContainer.background = linearLayoutContainer.resources.getDrawable(R.drawable.voucher_resized_green)
                                    // The count is lowered only for display: with myRemainingUse 3
                                    // the text shows 2, and voucher.myRemainingUse itself stays
                                    // unchanged here.
                                    val savingCount: Int = voucher!!.myRemainingUse.minus(1)
                                    textViewSaving.text = activity?.resources?.getString(R.string.save_amount_voucher, voucher?.saving) + "\n " + savingCount + " " + activity?.resources?.getString(R.string.remaining)
                                }

                                override fun onError(string: String) {
                                    // The message dialog is anchored to the first child of the
                                    // activity's content frame, and if there is no activity or no
                                    // such child, no message appears.
                                    val contentView = activity?.findViewById<View>(android.R.id.content)
                                    val parentView = contentView as? ViewGroup
                                    val silentView = parentView?.getChildAt(0)
                                    if (silentView != null) {
                                        MessageDialog(string, AnkoContext.create(requireActivity(), silentView))
                                    }
                                }

                                override fun onNoResponse() {
                                    val contentView = activity?.findViewById<View>(android.R.id.content)
                                    val parentView = contentView as? ViewGroup
                                    val silentView = parentView?.getChildAt(0)
                                    if (silentView != null) {
                                        // Uses the same anchoring as onError, but shows the fixed
                                        // no-network message instead of the server text.
                                        MessageDialog(resources.getString(R.string.no_network_connection), AnkoContext.create(requireActivity(), silentView))
                                    }
                                }

                                // An unauthorized response leaves the screen and the slider as
                                // they are.
                                override fun onUnauthorized() {
                                }
                            })
                        }

                        buttonNotNow.onClick {
                            dialog.dismiss()
                            buttonRedeemVoucher.setClickable(true)
                        }

                        dialog.show()
                    }
                }
            }

            override fun onSlideResetAnimationStarted(view: SlideToActView) {
            }

            override fun onSlideCompleteAnimationStarted(view: SlideToActView, p1: Float) {
            }

            override fun onSlideResetAnimationEnded(view: SlideToActView) {
            }
        }

        // Redemption is driven from onSlideCompleteAnimationEnded, and this listener takes no
        // action.
        buttonRedeemVoucher.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {

            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The overload without add serves the upgrade popup, while the one with add serves back
     * navigation, with false from the back key and true from the back image.
     */
    interface VoucherRedeemListener {
        fun redeemVoucher(voucherPlace: VoucherPlace, voucher: Voucher)
        fun redeemVoucher(voucherPlace: VoucherPlace, voucher: Voucher, add: Boolean)
    }

    companion object {
        /**
         * Passing false for pressBack makes the first key event after display be swallowed instead
         * of calling back, and the result is typed as Fragment, so callers cast it to reach its
         * fields.
         */
        fun newInstance(voucherPlace: VoucherPlace, voucher: Voucher, pressBack: Boolean = true): Fragment {
            return VoucherRedeemFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("voucherPlace", voucherPlace)
                    putSerializable("keyVoucher", voucher)
                    putBoolean("keyPressBack", pressBack)
                }
            }
        }
    }
}
