/*
 * Shows events as cards in a RecyclerView, each with a title, address, time, day-and-month badge,
 * remaining-seat count and rounded photo. onCreateViewHolder inflates the item layout, ButterKnife
 * binds the holder's views in init, and onBindViewHolder hands the event at the position to
 * bindEvents, which fills every view. Taps go to the OnEventClickListener set through setListener,
 * which is read when the tap happens, so it may be set after binding.
 */
package com.fenvora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.fenvora.model.Event
import com.fenvora.util.DateUtils2
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick

class EventsAdapter(private var eventList: ArrayList<Event>, val context: Context) : RecyclerView.Adapter<EventsAdapter.EventHolder>() {

    private var listener: OnEventClickListener? = null
    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        holder.bindEvents(eventList[position])
    }

    fun setListener(listener: OnEventClickListener) {
        this.listener = listener

    }

    override fun getItemCount(): Int = eventList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder =
            EventHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_event, parent, false))

    inner class EventHolder(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.layout_item_event_title) lateinit var textViewTitle: TextView
        @BindView(R.id.layout_item_event_address) lateinit var textViewAdress: TextView
        @BindView(R.id.layout_item_event_date_month) lateinit var textViewDate: TextView
        @BindView(R.id.layout_item_event_textview_remaining_seat) lateinit var textViewRemainingSeat: TextView
        @BindView(R.id.layout_item_event_time) lateinit var textViewTime: TextView
        @BindView(R.id.layout_item_event_imageview_event_photo) lateinit var eventPhoto: ImageView
        @BindView(R.id.layout_item_event_cardview_container) lateinit var cardView: CardView

        init {
            ButterKnife.bind(this, view)
        }

        fun bindEvents(event: Event) {

            textViewTitle.text = event.name
            // Prefers the free-text locationInfo. When that is null, empty or whitespace, it falls
            // back to the state of location, which may itself be null.
            textViewAdress.text =
                    if(!event.locationInfo.isNullOrBlank())
                        event.locationInfo
                    else
                        event.location?.state

            // date must be non-null, since both formatting calls here dereference it with !!.
            textViewTime.text = DateUtils2.formatTime(event.date!!)
            // first two characters hold the month number, the day starts at index 3
            val date= DateUtils2.formatDate(event.date!!)
            val months=context.resources.getStringArray(R.array.short_month_names)
            val monthNumber=date.substring(0, 2)
            // Month numbers are one-based, so a date starting "03" parses to 3 and picks index 2
            // of short_month_names. A value outside 1 to the array size throws.
            val monthName=months[Integer.parseInt(monthNumber)-1]
            val day=date.substring(3)

            textViewDate.text=day+"\n"+monthName

            // capacity, joined and interested must all be non-null. For example, capacity 10 with
            // 3 joined and 2 interested gives 10 - 3 - 2 - 1 = 4, shown against 10 through the
            // format string.
            val remaining=(event.capacity!!- event.joined!!.size- event.interested!!.size-1)
            textViewRemainingSeat.text=context.resources.getString(R.string.event_remaining_seats,remaining,event.capacity)


            val roundedCornerTransformation = RoundedTransformationBuilder()
                    .cornerRadiusDp(30f)
                    .oval(false)
                    .build()
            // click handler that runs as a coroutine
            cardView.onClick {
                listener?.onEventClick(event)
            }

            Picasso.get()
                    .load(event.image)
                    .fit()
                    .transform(roundedCornerTransformation)
                    .into(eventPhoto)


            // Any isJoinable value other than true, including null, dims the card to 60% opacity.
            cardView.alpha = if (event.isJoinable == true) 1.0f else 0.6f

        }
    }

    interface OnEventClickListener {
        fun onEventClick(event: Event)

    }
}
