package com.fenvora.util

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.fenvora.model.Event

/**
 * Hands the event to the calendar app through an insert intent, so the user confirms it there and
 * no calendar permission is needed.
 */
class CalendarHelper {

    fun addToCalendar(context: Context, event: Event) {
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, event.name)
            .putExtra(CalendarContract.Events.DESCRIPTION, event.description)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, event.locationInfo)
        event.date?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.time) }
        context.startActivity(intent)
    }
}
