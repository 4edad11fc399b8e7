package com.fenvora.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers for the API ("yyyy-MM-dd" dates, "HH:mm" times) and for display. formatDate(Date)
 * gives "MM.dd": callers read the month from [0,2) and the day from index 3.
 */
class DateUtils2 {

    companion object {

        // Parsing stops after the pattern, so a longer ISO 8601 string gives its date part.
        fun parse(date: String): Date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date)!!

        fun parse(date: String, time: String): Date =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("$date $time")!!

        fun getEventDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)

        fun getEventTime(date: Date): String = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)

        fun formatTime(date: Date): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

        fun formatDate(date: Date): String = SimpleDateFormat("MM.dd", Locale.getDefault()).format(date)

        // In the user's date format.
        fun formatDate(date: Date, context: Context): String =
            android.text.format.DateFormat.getDateFormat(context).format(date)

        // month is zero-based, as from a DatePicker.
        fun format(year: Int, month: Int, day: Int): String {
            val calendar = Calendar.getInstance()
            calendar.set(year, month, day)
            return getEventDate(calendar.time)
        }

        fun calendarFromISO8601(date: Date): Calendar = Calendar.getInstance().apply { time = date }
    }
}
