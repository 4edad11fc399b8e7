/*
 * Shows a list of reviews as cards in a RecyclerView and reports taps on a card to an optional
 * listener. onCreateViewHolder inflates each row, and onBindViewHolder hands the review at that
 * position to its holder. The holder then fills in the comment, name, star rating and reformatted
 * date, and attaches the tap handler.
 */
package com.fenvora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fenvora.model.Review
import org.jetbrains.anko.sdk27.coroutines.onClick
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import java.text.ParseException
import java.text.SimpleDateFormat

class ReviewsAdapter(private var lastReviews: ArrayList<Review>, private val context: Context, isVendor: Boolean = false) :
    RecyclerView.Adapter<ReviewsAdapter.ReviewHolder>() {

    /**
     * Read when a card is tapped, not when it is bound, so it can be set or cleared later; while
     * null, taps do nothing.
     */
    var listener: OnReviewClickListener? = null

    override fun onBindViewHolder(holder: ReviewHolder, position: Int) {
        holder.bindReviews(lastReviews[position])
    }

    override fun getItemCount(): Int {
        return lastReviews.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_item_review, parent, false)
        return ReviewHolder(view)
    }

    inner class ReviewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val dateView: TextView = view.findViewById(R.id.layout_item_review_textview_date)
        private val nameView: TextView = view.findViewById(R.id.layout_item_review_textview_name)
        private val commentView: TextView = view.findViewById(R.id.layout_item_review_textview_comment)
        private val ratingBar: MaterialRatingBar = view.findViewById(R.id.layout_item_review_ratingbar)
        private val cardView: CardView = view.findViewById(R.id.layout_item_review_cardview_container)

        override fun onClick(v: View) {
        }

        fun bindReviews(review: Review) {
            commentView.text = review.comment
            nameView.text = review.userFirstName
            // stars and time must be non-null, or the !! throws during binding.
            ratingBar.rating = review.stars!!.toFloat()
            // time must have at least 10 characters; the leading yyyy-MM-dd part is kept and the
            // rest is dropped.
            val str : String = review.time!!.substring(0,10)

            val spf = SimpleDateFormat("yyyy-MM-dd")
            var newDate : java.util.Date? = null;
            // If parsing fails, the date text is left as it was, which on a recycled holder is the
            // earlier review's date.
            try {
                newDate = spf.parse(str)
                // The same formatter is reused with a new pattern, so the output uses an
                // abbreviated month name in the default locale.
                spf.applyPattern("dd/MMM/yyyy")
                dateView.text = spf.format(newDate)
            } catch (_: ParseException) {

            }
            // Notify the listener when the card is tapped
            cardView.onClick {
                if (listener != null) {
                    listener!!.onReviewSelected(review)
                }
            }
        }

    }

    /**
     * Called with the review whose card was tapped.
     */
    interface OnReviewClickListener {
        fun onReviewSelected(review: Review?)
    }
}
