/*
 * Holds stateless helpers in a companion object: great-circle distance, Gson parsing of review
 * arrays, a local timestamp, keyboard hiding and blank-field validation. formatLocation and
 * parseLocation share a "[first second]" text form: the first writes two values in brackets
 * separated by one space, and the second reads that form back into a DoubleArray.
 */
package com.fenvora.util

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.fenvora.R
import com.fenvora.model.Review
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class AppUtils {

    companion object {

        /**
         * Uses the spherical law of cosines. The central angle in degrees times 60 gives nautical
         * miles, and times 1.1515 gives statute miles. "K" converts to kilometres and "N" to
         * nautical miles; any other unit returns miles. For example, two points one degree of
         * latitude apart on the same meridian give 1° → 69.09 miles → 111.19 km with "K".
         */
        fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double, unit: String): Double {
            // With identical points, rounding can push the cosine sum just above 1, and acos would
            // then return NaN.
            if (lat1 == lat2 && lon1 == lon2)
                return 0.0

            val theta = lon1 - lon2
            var dist = sin(Math.toRadians(lat1)) * sin(Math.toRadians(lat2)) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * cos(Math.toRadians(theta))
            dist = acos(dist)
            dist = Math.toDegrees(dist)
            dist *= 60 * 1.1515

            when {
                unit == "K" -> dist *= 1.609344
                unit == "N" -> dist *= 0.8684
            }

            return dist
        }

        /**
         * Each element must be a JSON object that contains all seven keys. A key holding explicit
         * JSON null becomes a null field.
         */
        fun parseReviews(review: JsonArray): ArrayList<Review> {
            val list = ArrayList<Review>()

            review.forEach {
                val obj = Review()
                val jsonObj = it.asJsonObject
                obj.setUuid(if (!jsonObj["uuid"].isJsonNull) jsonObj["uuid"].asString else null)
                // Stars are read as an int and stored as its string, so "4" rather than "4.0".
                obj.stars = if (!jsonObj["stars"].isJsonNull) jsonObj["stars"].asInt.toString() else null
                obj.comment = if (!jsonObj["comment"].isJsonNull) jsonObj["comment"].asString else null
                obj.setPartnerLocationId(if (!jsonObj["partner_location_id"].isJsonNull) jsonObj["partner_location_id"].asString else null)
                obj.setUserId(if (!jsonObj["user_id"].isJsonNull) jsonObj["user_id"].asString else null)
                obj.userFirstName = if (!jsonObj["user_first_name"].isJsonNull) jsonObj["user_first_name"].asString else null
                obj.time = if (!jsonObj["time"].isJsonNull) jsonObj["time"].asString else null

                list.add(obj)
            }

            return list
        }


        fun currentTimestamp(): String {
            val date = Date()
            // Gives local time to the millisecond with no zone suffix. Locale.ENGLISH keeps the
            // digits ASCII.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
            return formatter.format(date)
        }

        fun formatLocation(location: JsonArray): String {
            // Writes each element with its JSON text, e.g. [12.5 -3.0].
            return "[${location[0]} ${location[1]}]"
        }

        fun formatLocation(location: Array<Double>): String {
            return "[${location[0]} ${location[1]}]"
        }

        fun hideKeyboard(activity: Activity) {
            val inputMethodManager =
                    activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocus = activity.currentFocus
            // With nothing focused there is no window token, so the keyboard is left as it is.
            if (currentFocus != null)
                inputMethodManager.hideSoftInputFromWindow(
                        currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        fun parseLocation(location: String): DoubleArray {
            val splits = location.split(" ")
            // Reads "[12.5 -3.0]" by splitting on the space, dropping the "[" from "[12.5" and the
            // "]" from "-3.0]". The input must contain exactly one space.
            return doubleArrayOf(splits[0].substring(1, splits[0].length).toDouble(), splits[1].substring(0, splits[1].length - 1).toDouble())
        }

        fun validateNotBlank(editText: EditText, layout: TextInputLayout, activity: Activity): Boolean {
            // Only an empty string fails, so whitespace-only text passes.
            return if (editText.text.toString().isEmpty()) {
                layout.error = activity.getString(R.string.field_cannot_be_blank)
                false
            } else {
                // Disabling the error also clears a message left by an earlier failed check.
                layout.isErrorEnabled = false
                true
            }
        }

    }
}
