/*
 * Shows events as small cards in a RecyclerView. bindEvents fills each card with the address, a
 * relative or dated time label, the remaining seats, the category, the place, a photo, and a faded
 * look for events that cannot be joined. ButterKnife fills the view fields when a holder is
 * created, and bindEvents dereferences them with !!, so the bind in init has to run first. Taps on
 * a card go to the EventClickListener registered with setListener, which is read at tap time.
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
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class SmallEventsAdapter(private var eventList: ArrayList<Event>, val context: Context) : RecyclerView.Adapter<SmallEventsAdapter.SmallEventHolder>() {
    private var listener: EventClickListener? = null

    interface EventClickListener {
        fun onEventClick(event: Event)
    }

    fun setListener(listener: EventClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: SmallEventHolder, position: Int) {
        holder.bindEvents(eventList[position])
    }

    override fun getItemCount(): Int {
        return eventList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallEventHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_smallevent, parent, false)
        return SmallEventHolder(view)
    }

    inner class SmallEventHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.layout_item_smallevent_time)
        @JvmField
        var textViewTime: TextView? = null
        @BindView(R.id.layout_item_smallevent_address)
        @JvmField
        var textViewAdress: TextView? = null
        @BindView(R.id.layout_item_smallevent_textview_category)
        @JvmField
        var textViewCategory: TextView? = null
        @BindView(R.id.layout_item_smallevent_textview_placename)
        @JvmField
        var textViewPlaceName: TextView? = null
        @BindView(R.id.layout_item_smallevent_textview_remaining_seat)
        @JvmField
        var textViewRemainingSeat: TextView? = null
        @BindView(R.id.layout_item_smallevent_imageview_event_photo)
        @JvmField
        var eventPhoto: ImageView? = null
        @BindView(R.id.layout_item_smallevent_cardview_container)
        @JvmField
        var cardView: CardView? = null

        init {
            ButterKnife.bind(this, view)
        }

        fun bindEvents(event: Event) {
            textViewAdress!!.text = event.location?.state
            val formattedTime = DateUtils2.formatDate(event.date!!)
            val months = context.resources.getStringArray(R.array.short_month_names)
            // The formatted date is read as a month number in its first two characters and a day
            // from index 3 onward. For a value like "03-15" the month is 3, which gives index 2 in
            // short_month_names, and the day is 15.
            val monthName = months[formattedTime.substring(0, 2).toInt() - 1]

            val day = formattedTime.substring(3)
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            // Calendar.MONTH counts from 0, hence the + 1 when it is compared with the event's
            // month.
            val currentMonthInt = calendar.get(Calendar.MONTH)
            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
            val eventDay = formattedTime.substring(3).toInt()

            val timeBuilder = StringBuilder()
            var separator = ", "
            // An event on the current day and month gets the today label, and the next day number
            // in the same month gets tomorrow. Any other date gets the day, ". " and the short
            // month name, followed by "," instead of ", " before the at string and the time.
            if (eventDay == currentDay && formattedTime.substring(0, 2).toInt() == currentMonthInt + 1) {
                timeBuilder.append(context.getString(R.string.today))

            } else if (formattedTime.substring(3).toInt() == currentDay + 1 && formattedTime.substring(0, 2).toInt() == currentMonthInt + 1) {
                timeBuilder.append(context.getString(R.string.tomorrow))

            } else {
                timeBuilder.append(day).append(". ").append(monthName)
                separator = ","
            }
            timeBuilder.append(separator)
                    .append(context.getString(R.string.at))
                    .append(" ")
            val time = timeBuilder.toString() + DateUtils2.formatTime(event.date!!)
            textViewTime!!.text = time

            // Seats left are the capacity minus the joined count, minus the interested count,
            // minus one more. With capacity 10, 3 joined and 2 interested this gives 4, shown
            // against 10.
            var remainingSeat = event.capacity!! - event.joined!!.size - event.interested!!.size - 1

            val remainingMsg = context.resources.getString(R.string.event_remaining_seats, remainingSeat, event.capacity)
            textViewRemainingSeat!!.text = remainingMsg

            textViewCategory!!.text = event.category
            textViewPlaceName!!.text = event.locationInfo


            // The handler is replaced on each bind, so a recycled card reports the event it now
            // shows.
            cardView!!.onClick {
                listener?.onEventClick(event)
            }

            // fit() scales the image to the ImageView's measured size.
            Picasso.get().load(event.image).fit().into(eventPhoto!!)


            // Alpha is set in both branches so a recycled card does not keep the faded look from
            // an earlier event.
            if (!event.isJoinable)
                cardView!!.alpha = .6f
            else
                cardView!!.alpha = 1f

        }
    }
}
