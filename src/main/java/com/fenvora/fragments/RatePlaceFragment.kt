/*
 * Shows a rating screen for one voucher place passed as a parcelable argument and reports the
 * result to the host activity through OnReviewListener. newInstance stores the place in the
 * arguments, onCreate reads it back, and onCreateView wires the views. A rating above 0 enables
 * the send button, which posts the rating and text through ApiClient and hands the returned place
 * to the listener. Back and "later" report the place as it was received.
 */
package com.fenvora.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenvora.R
import com.fenvora.api.ApiClient
import com.fenvora.model.VoucherPlace
import com.squareup.picasso.Picasso
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.jetbrains.anko.sdk27.coroutines.onClick

class RatePlaceFragment : Fragment() {
    /**
     * Callback the host uses to move on from this screen; the place may be null if the fragment
     * was built without arguments.
     */
    interface OnReviewListener {
        fun onReview(voucherPlace: VoucherPlace?)
    }

    private var voucherPlace : VoucherPlace? = null
    private var listener: OnReviewListener? = null
    lateinit var imageViewPartnerPhoto: ImageView
    lateinit var ratingBar: MaterialRatingBar
    lateinit var textViewRatingQuestion : TextView
    lateinit var buttonSendReview: Button
    lateinit var textViewLater: TextView
    lateinit var editTextDescription: EditText
    private var rootView: View? = null
    /**
     * Holds -1 until the rating bar first reports a change, and then the latest rating.
     */
    var rating = -1f

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement OnReviewListener, because the unchecked cast throws
        // ClassCastException on attach otherwise.
        listener = context as OnReviewListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance.
            voucherPlace = it.getParcelable<VoucherPlace>("voucherPlace")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_rate_place, container, false)
        activity?.window?.setSharedElementsUseOverlay(false)
        setHasOptionsMenu(true)

        // A view receives key events only while it has focus, so the root must be focusable and
        // focused for the back-key listener to fire.
        rootView?.isFocusableInTouchMode = true
        rootView?.requestFocus()
        rootView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back is consumed and reported like "later", so the host decides where to
                // navigate. Only the key-down reports; the key-up of the same press is consumed too.
                return if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event?.action == KeyEvent.ACTION_DOWN) listener?.onReview(voucherPlace)
                    true
                } else
                    false
            }
        })

        // Each lookup throws if the layout lacks that id, so the lateinit views are all set before
        // any listener below uses them.
        ratingBar = rootView?.findViewById(R.id.fragment_rate_place_ratingbar)!!
        imageViewPartnerPhoto = rootView?.findViewById(R.id.fragment_rate_place_imageview_photo)!!
        textViewLater = rootView?.findViewById(R.id.fragment_rate_place_textview_later)!!
        textViewRatingQuestion = rootView?.findViewById(R.id.fragment_rate_place_textview_question)!!
        editTextDescription = rootView?.findViewById(R.id.fragment_rate_place_edittext_description)!!
        buttonSendReview = rootView?.findViewById(R.id.fragment_rate_place_button_send)!!

        ratingBar.setOnRatingChangeListener(object : MaterialRatingBar.OnRatingChangeListener {
            override fun onRatingChanged(ratingBar: MaterialRatingBar?, rate: Float) {
                rating = rate
                // A rating of 0 or below dims the button to 0.4 alpha and blocks clicks, so a
                // cleared rating cannot be sent.
                if (rate > 0) {
                    buttonSendReview.alpha = 1f
                    buttonSendReview.isClickable = true
                } else {
                    buttonSendReview.alpha = 0.4f
                    buttonSendReview.isClickable = false
                }
            }
        })

        buttonSendReview.onClick {
            // Throws if the place or its uuid is missing.
            val uuid = voucherPlace!!.uuid!!
            // The rating is truncated to an Int, so 3.5 is sent as 3; on success the place
            // returned by the call goes to the listener.
            ApiClient.rateLocation(activity as Activity, uuid, rating.toInt(), editTextDescription.text.toString(), { vc -> listener?.onReview(vc)}, {})
        }
        // Setting the listener made send clickable; it stays as the layout starts it until a rating above 0.
        buttonSendReview.isClickable = false

        textViewLater.onClick {
            listener?.onReview(voucherPlace)
        }

        textViewLater.onClick {
            listener?.onReview(voucherPlace)
        }

        // A null place name is formatted into the question as the text "null".
        textViewRatingQuestion.text = resources.getString(R.string.question_place_rating, voucherPlace?.name)

        //Load partners photos
        if (voucherPlace?.images?.getOrNull(1) != null)
            Picasso.get().load(voucherPlace?.images?.getOrNull(1)).into(imageViewPartnerPhoto)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(voucherPlace : VoucherPlace) : Fragment {
            val fragment = RatePlaceFragment()
            val bundle = Bundle()
            // Parcelable arguments are restored with the fragment after recreation, so onCreate
            // can read the place again.
            bundle.putParcelable("voucherPlace", voucherPlace)
            fragment.arguments = bundle
            return fragment
        }
    }


}
