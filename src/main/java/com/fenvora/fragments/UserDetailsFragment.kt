/*
 * Shows the saved user's total saving, redeemed voucher count and premium expiry date, and lets
 * them cancel premium through a confirmation popup. onAttach keeps the host as a
 * UserDetailsListener; the back key and the back image both call its onBackPressed. Confirming the
 * popup calls UserApi.cancelPremium with a PremiumCancelListener, which shows its outcome in a
 * dialog over the activity's content view. A successful cancel and an OK result for request code
 * 335 both lead to the host's onRefresh.
 */
package com.fenvora.fragments

import android.app.Activity
import android.app.Dialog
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
import com.fenvora.R
import com.fenvora.api.ApiCallback
import com.fenvora.api.UserApi
import com.fenvora.dialog.ConfirmDialog
import com.fenvora.dialog.MessageDialog
import com.fenvora.util.DateUtils2
import java.util.Calendar
import kotlin.math.roundToInt
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

class UserDetailsFragment : Fragment() {
  private lateinit var rootView: View
  /**
   * Stays null when the host does not implement the interface; every call goes through ?. so it is
   * then skipped.
   */
  private var listener: UserDetailsListener? = null

  private var textViewRedeemedVoucher: TextView? = null
  private var textViewSaved: TextView? = null
  private var imageViewBack: ImageView? = null
  private var textViewUntil: TextView? = null
  private var textViewCancelSubscription: TextView? = null

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only this request code with RESULT_OK asks the host to refresh; any other result is ignored.
    if (requestCode == 335 && resultCode == Activity.RESULT_OK) {
      listener?.onRefresh()
    }
  }

  interface UserDetailsListener {
    fun onBackPressed()
    fun onRefresh()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      // A host of another type throws ClassCastException here, which is swallowed and leaves
      // listener null.
      listener = context as UserDetailsListener
    } catch (ignored: ClassCastException) {
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_user_details, container, false)
    // The root must be focusable and focused to receive key events, so the key listener below can
    // catch BACK.
    rootView.isFocusableInTouchMode = true
    rootView.requestFocus()
    rootView.setOnKeyListener(object : View.OnKeyListener {
      override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // One press sends a key down and a key up; only the key down goes back.
          if (event?.action == KeyEvent.ACTION_DOWN) listener?.onBackPressed()
          // Returning true consumes both the down and the up event of BACK so neither is passed
          // on.
          return true
        }
        return false
      }
    })

    textViewRedeemedVoucher = rootView.findViewById(R.id.fragment_user_details_textview_redeemed_vouchers)
    textViewSaved = rootView.findViewById(R.id.fragment_user_details_textview_saved)
    imageViewBack = rootView.findViewById(R.id.fragment_user_details_imageview_back)
    textViewUntil = rootView.findViewById(R.id.fragment_user_details_textview_until)
    textViewCancelSubscription =
      rootView.findViewById(R.id.fragment_user_details_textview_cancel_subscription)
    imageViewBack!!.onClick {
      listener?.onBackPressed()
    }
    textViewCancelSubscription!!.onClick {
      context?.let {
        val dialog = Dialog(it)
        dialog.setContentView(R.layout.popup_cancel_subscripton)
        val buttonCancelSubscription =
          dialog.findViewById<View>(R.id.popup_cancel_subscription_button_cancel) as Button
        val buttonCancel =
          dialog.findViewById<View>(R.id.popup_cancel_subscription_button_not_now) as Button
        // The popup closes before the request starts; the outcome arrives later through
        // PremiumCancelListener.
        buttonCancelSubscription.onClick {
          dialog.dismiss()
          UserApi.cancelPremium(activity as Activity, PremiumCancelListener())
        }
        buttonCancel.onClick {
          dialog.dismiss()
        }
        dialog.show()
      }
    }
    val user = UserApi.getSavedUser(context!!)
    // roundToInt rounds to the nearest whole number, so a saving of 12.4 shows as "12€".
    textViewSaved!!.text = "${user.totalSaving?.roundToInt()}€"
    textViewRedeemedVoucher!!.text = user.redeemedVouchers?.toString()
    // premiumUntil must be set, because !! throws when it is null.
    val until = DateUtils2.calendarFromISO8601(user.premiumUntil!!)
    val year = until[Calendar.YEAR]
    // Calendar.MONTH counts from 0 for January, so it indexes short_month_names directly; month 2
    // with day 5 gives "5 " plus the array's third name, a comma and the year.
    val month = until[Calendar.MONTH]
    val day = until[Calendar.DATE]
    val monthsArray = this.context?.resources?.getStringArray(R.array.short_month_names)!!
    val date = "$day ${monthsArray[month]}, $year"
    textViewUntil!!.text = resources.getString(R.string.premium_expiry_date, date)
    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Inner, so its callbacks can reach the fragment's activity, resources and listener.
   */
  inner class PremiumCancelListener : ApiCallback {
    override fun onSuccess() {
      // Dialogs attach to the first child of android.R.id.content; with no activity, a content
      // view that is not a ViewGroup or no child, nothing is shown.
      activity?.findViewById<View>(android.R.id.content)?.let { view ->
        (view as? ViewGroup)?.getChildAt(0)?.let { viewgroup ->
          val context = this@UserDetailsFragment.context
          context?.let {
            // The message is the cancelled text followed by premiumUntil, read again from the
            // saved user and formatted by DateUtils2.formatDate.
            val string = "${resources.getString(R.string.premium_cancelled)} ${
              DateUtils2.formatDate(UserApi.getSavedUser(context).premiumUntil!!, context)
            }"
            // The lambda given to ConfirmDialog asks the host to refresh.
            ConfirmDialog(string, AnkoContext.create(requireActivity(), viewgroup)) { listener?.onRefresh() }
          }
        }
      }
    }

    /**
     * An unauthorized reply shows nothing.
     */
    override fun onUnauthorized() {
    }

    override fun onError(message: String) {
      activity?.findViewById<View>(android.R.id.content)?.let { view ->
        (view as? ViewGroup)?.getChildAt(0)?.let { viewgroup ->
          val string = resources.getString(R.string.premium_cancelled_failed)
          // Shows a fixed failure text in a MessageDialog over the same root child that onSuccess
          // uses.
          MessageDialog(string, AnkoContext.create(requireActivity(), viewgroup))
        }
      }
    }

    /**
     * A missing response shows nothing.
     */
    override fun onNoResponse() {
    }
  }
}
