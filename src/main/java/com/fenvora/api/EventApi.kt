/*
 * Talks to a remote events service over HTTP through the Ion library and turns its JSON into Event
 * and ImageChatMessage objects. Each network method builds a JSON body or URL and starts an
 * asynchronous request. It reports back only inside Ion's completion callback, through a lambda or
 * a callback interface, so callers get results after the method has returned. parseEvent is the
 * shared decoder: each method that yields events passes every JSON object through it, and the list
 * fetchers then clear isJoinable on full and past entries. Status codes are compared as decimal
 * strings, and no state is kept between calls.
 */
package com.fenvora.api

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.fenvora.chat.ImageChatMessage
import com.fenvora.model.Event
import com.fenvora.model.Location2
import com.fenvora.model.Region
import com.fenvora.util.AppUtils
import com.fenvora.util.DateUtils2
import com.fenvora.util.JsonErrors
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class EventApi {
    companion object {


        /**
         * Decodes a JSON array of message objects in order, keeping only those parseChatMessage
         * accepts. An empty array, or one whose entries all lack text or sender, gives an empty
         * list. Every element must be a JSON object or asJsonObject throws.
         */
        private fun parseChatMessages(jsonArray: JsonArray): ArrayList<ImageChatMessage> {
            val messages = ArrayList<ImageChatMessage>()
            for (jsonMessage in jsonArray) {
                val messageObject = jsonMessage.asJsonObject
                parseChatMessage(messageObject)?.let {
                    messages.add(it)
                }
            }
            return messages
        }

        /**
         * Builds one chat message, or returns null when text or sender is JSON null. The keys
         * text, sender and sent_at must all be present, because a missing key makes get return
         * null and the isJsonNull call then throws. The first constructor argument is always
         * passed as null here.
         */
        private fun parseChatMessage(jsonObject: JsonObject): ImageChatMessage? {
            if (!jsonObject.get("text").isJsonNull
                && !jsonObject.get("sender").isJsonNull
            ) {
                val text = jsonObject.get("text").asString
                val sender = jsonObject.get("sender").asString
                // A JSON null sent_at becomes a single space rather than null, so every accepted
                // message gets a non-null timestamp string.
                val sentAt = if (!jsonObject.get("sent_at").isJsonNull) {
                    jsonObject.get("sent_at").asString
                } else {
                    " "
                }
                return ImageChatMessage(null, sender, text, sentAt)
            }
            return null
        }

        /**
         * Maps one event object from the service onto Event. Most fields follow one pattern: a
         * JSON null becomes a Kotlin null, while a missing key throws because get returns null.
         * The location strings, the location array and the interested and joined arrays are read
         * without a null check, so the service must always send them with real values.
         */
        fun parseEvent(jsonObject: JsonObject): Event {
            val uuid =
                if (!jsonObject["uuid"].isJsonNull) jsonObject.get("uuid").asString else null
            val created =
                if (!jsonObject["created"].isJsonNull) jsonObject.get("created").asString else null
            val name = if (!jsonObject["name"].isJsonNull) jsonObject.get("name").asString else null

            // The location array is handed to AppUtils.formatLocation to produce the name kept in
            // Location2. updateEvent later reads that same name back through
            // AppUtils.parseLocation to rebuild coordinates.
            val locationName =
                AppUtils.formatLocation(jsonObject.get("location").asJsonArray)

            // These four must be JSON strings, because asString on a JSON null throws and the
            // whole parse then fails.
            val locationAddress = jsonObject.get("location_address").asString
            val locationCity = jsonObject.get("location_city").asString
            val locationStreet = jsonObject.get("location_street").asString
            val locationFullCity = jsonObject.get("location_full_city").asString

            val location =
                Location2(
                    locationName,
                    locationCity,
                    locationAddress,
                    locationStreet,
                    locationFullCity
                )

            val image = if (!jsonObject["image_view_url"].isJsonNull)
                jsonObject.get("image_view_url").asString else null
            val description =
                if (!jsonObject["description"].isJsonNull) jsonObject.get("description").asString else null

            val dateString =
                if (!jsonObject["date"].isJsonNull) jsonObject.get("date").asString else null

            val timeString =
                if (!jsonObject["time"].isJsonNull) jsonObject.get("time").asString else null

            // Date and time arrive as separate strings and are merged into one Date here. Both are
            // required: if either is JSON null the !! throws, so the nullable reads above do not
            // make them optional.
            val date: Date = DateUtils2.parse(dateString!!, timeString!!)

            // A numeric capacity is read with asInt. A JSON null yields a null capacity, which
            // updateEvent later sends back as JSON null.
            val capacity =
                if (!jsonObject["capacity"].isJsonNull) jsonObject.get("capacity").asInt else null

            val createdBy =
                if (!jsonObject["created_by"].isJsonNull) jsonObject.get("created_by").asString else null
            // Both arrays go through JsonErrors.parseStringArray. Each key must hold an array,
            // since asJsonArray fails on null or on any other element type.
            val interested =
                JsonErrors.parseStringArray(jsonObject.get("interested").asJsonArray)
            val joined =
                JsonErrors.parseStringArray(jsonObject.get("joined").asJsonArray)

            val genderOnly =
                if (!jsonObject["gender_only"].isJsonNull) jsonObject.get("gender_only").asString else null
            val shareUrl =
                if (!jsonObject["share_url"].isJsonNull) jsonObject.get("share_url").asString else null
            val locationInfo =
                if (!jsonObject["location_info"].isJsonNull) jsonObject.get("location_info").asString else null
            val locationPhone =
                if (!jsonObject["location_phone"].isJsonNull) jsonObject.get("location_phone").asString else null
            val status =
                if (!jsonObject["status"].isJsonNull) jsonObject.get("status").asString else null
            val canChat =
                if (!jsonObject["can_chat"].isJsonNull) jsonObject.get("can_chat").asBoolean else null
            val category =
                if (!jsonObject["category"].isJsonNull) jsonObject.get("category").asString else null
            val groupBenefit =
                if (!jsonObject["group_benefit"].isJsonNull) jsonObject.get("group_benefit").asString else null
            // Arguments are positional, so their order must match the Event constructor exactly.
            // Reordering this list changes which field each value lands in without any compile
            // error where the types agree, as with the many String fields.
            return Event(
                uuid,
                created,
                name,
                location,
                image,
                description,
                date,
                capacity,
                createdBy,
                interested,
                joined,
                genderOnly,
                shareUrl,
                locationInfo,
                locationPhone,
                status,
                canChat,
                groupBenefit,
                category,
                true
            )
        }

        /**
         * Sends the edited fields of an event with a PUT. When a file is given, it then uploads
         * that file as the event image, but only after the PUT returns 200. In that case success
         * receives the image upload response, otherwise the PUT response. fail is called on any
         * non-200 status or missing response at either step.
         */
        fun updateEvent(
            activity: Activity,
            event: Event,
            file: File?,
            success: (Response<JsonObject>) -> Unit,
            fail: () -> Unit
        ) {

            val url = "https://service.example/api/events/${event.uuid}/"

            val main_json = JsonObject()

            val locationJsonArray = JsonArray()
            // event.location and its name must be non-null or the !! throws before any request is
            // made. The name is turned back into coordinates, and the first two values of the
            // result become the location array.
            val locationData = AppUtils.parseLocation(event.location!!.name!!)
            locationJsonArray.add(locationData[0])
            locationJsonArray.add(locationData[1])


            // The Date is split back into the separate date and time fields that parseEvent reads,
            // and event.date must be non-null for this to run.
            val date =
                DateUtils2.getEventDate(event?.date!!)
            val time =
                DateUtils2.getEventTime(event?.date!!)

            // Gson's addProperty stores a null value as JSON null, so absent name, capacity,
            // description or gender_only are sent as explicit nulls rather than being left out.
            main_json.addProperty("name", event?.name)
            main_json.addProperty("capacity", event?.capacity)
            main_json.add("location", locationJsonArray)
            main_json.addProperty("description", event?.description)
            main_json.addProperty("date", date)
            main_json.addProperty("time", time)
            main_json.addProperty("gender_only", event?.genderOnly)

            val http =
                Ion.with(activity.applicationContext)
            val request = http.load("PUT", url)

            // If no response arrives (result is null), fail is called.
            request.setJsonObjectBody(main_json).asJsonObject()
                .withResponse().setCallback(FutureCallback { e, result ->

                    if (result != null) {
                        // The status is compared as text, so only exactly 200 counts. Any other
                        // code, including other 2xx values, takes the failure branch.
                        if (result.headers.code().toString() == "200") {
                            if (file != null) {
                                // the event was saved, now upload its new image
                                val imageUrl =
                                    "https://service.example/api/events/${event.uuid}/image/"
                                val imageHttp =
                                    Ion.with(activity.applicationContext)
                                // The file is sent as a multipart part named image to the event's
                                // image endpoint. This request is started only from inside the PUT
                                // callback, so it runs after the event has been saved.
                                val builder = imageHttp.load(imageUrl)
                                    .setMultipartFile(
                                        "image",
                                        "image",
                                        file
                                    )
                                // The safe calls below let a missing image response fall through
                                // to the else branch, so fail and the toast cover both a non-200
                                // status and no response.
                                builder.asJsonObject().withResponse()
                                    .setCallback(
                                        FutureCallback<Response<JsonObject>> { e, imageResult ->
                                            if (imageResult?.headers?.code()?.toString() == "200") {

                                                success(imageResult)

                                            } else {
                                                fail()

                                                val toast =
                                                    Toast.makeText(
                                                        activity,
                                                        "Image could not uploaded",
                                                        Toast.LENGTH_SHORT
                                                    )
                                                toast.show()
                                            }
                                        })
                            } else {
                                success(result)
                            }
                        } else {
                            // fail runs before the toast is shown. When a file was given, no image
                            // upload is attempted after a failed PUT.
                            fail()

                            val toast =
                                Toast.makeText(
                                    activity,
                                    "Event could not be modified",
                                    Toast.LENGTH_SHORT
                                )
                            toast.show()
                        }
                    } else {
                        fail()
                    }
                })
        }

        /**
         * Fetches the events visible to a guest around a region. The region's location name is
         * converted to coordinates and posted as a two-element JSON array. On 200, func receives
         * current, full and past events in that order. On any other status, or when no response
         * arrives, func is never called.
         */
        fun getGuestEvents(activity: Activity, region: Region, func: (ArrayList<Event>) -> Unit) {

            // region.location and its name must be non-null, or the !! throws before the request
            // starts.
            val locationData = AppUtils.parseLocation(region!!.location!!.name!!)

            val arr = JsonArray()
            arr.add(locationData[0])
            arr.add(locationData[1])

            val list = ArrayList<Event>()
            val http = Ion.with(activity.applicationContext)
            val request = http.load("POST", "https://service.example/api/events/all/guest/")
            // The device's BCP 47 language tag, for example en-US, is sent as the standard
            // Accept-Language header.
            request.addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .setJsonArrayBody(arr)
                .asJsonObject()
                .withResponse()
                .setCallback(FutureCallback { e, result ->

                    if (result != null) {
                        if (result.headers.code().toString() == "200") {
                            // A 200 with an empty body still reaches func, which then gets an
                            // empty list. Each of current, current_full and past must be present
                            // as an array, since the cast fails on a missing key.
                            if (result.result != null) {

                                // get current events
                                var array: JsonArray
                                var jsonObject: JsonObject
                                array = result.result["current"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    list.add(event)
                                }

                                // get current full events
                                array = result.result["current_full"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    // Full and past events are marked not current. Entries from
                                    // "current" keep whatever isJoinable the Event starts with.
                                    event.isJoinable = false
                                    list.add(event)
                                }

                                // get past events
                                array = result.result["past"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    event.isJoinable = false
                                    list.add(event)
                                }
                            }
                            func(list)
                        }
                    }

                })

        }


        /**
         * Loads events from the mine endpoint as a plain JSON array and decodes each element with
         * parseEvent, keeping response order. No entry has isJoinable changed here. A non-200
         * status shows a toast and skips func, and no response skips func without any message.
         */
        fun getMyEvents(activity: Activity, func: (ArrayList<Event>) -> Unit) {

            val list = ArrayList<Event>()

            val url = "https://service.example/api/events/mine/"

            val http =
                Ion.with(activity.applicationContext)
            val request = http.load(url)

            request.asJsonArray()
                .withResponse().setCallback(FutureCallback { e, result ->

                    if (result != null) {
                        if (result.headers.code().toString() == "200") {

                            var jsonObject: JsonObject
                            for (index in result.result) {
                                jsonObject = index.asJsonObject
                                val event = parseEvent(jsonObject)
                                list.add(event)
                            }

                            func(list)
                        } else {
                            val toast =
                                Toast.makeText(activity, "Getting MyEvents Failed", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }

                })
        }


    /**
     * Creates an event from individual values and sends the first two entries of location as the
     * location array, so location must hold at least two values or indexing throws. A 201 body is
     * decoded by parseEvent and passed to onItemLoaded. Nullable location info, phone, partner
     * uuid and image id are sent as JSON null when absent.
     */
    fun createEvent(
            activity: Activity,
            title: String,
            capacity: Int,
            location: Array<Double>,
            description: String,
            genderOnly: String,
            createdBy: String,
            date: String,
            time: String,
            locationInfo: String?,
            locationPhone: String?,
            partnerUuid: String?,
            imageId: String?,
            apiResult: EventCallback
        ) {
            val jsonBody = JsonObject()
            jsonBody.addProperty("name", title)
            jsonBody.addProperty("capacity", capacity)

            val locationArray = JsonArray()
            locationArray.add(location[0])
            locationArray.add(location[1])

            jsonBody.add("location", locationArray)
            jsonBody.addProperty("description", description)
            jsonBody.addProperty("date", date)
            jsonBody.addProperty("time", time)
            jsonBody.addProperty("created_by", createdBy)
            jsonBody.addProperty("gender_only", genderOnly)
            jsonBody.addProperty("location_info", locationInfo)
            jsonBody.addProperty("location_phone", locationPhone)
            jsonBody.addProperty("partner_uuid", partnerUuid)
            jsonBody.addProperty("image_id", imageId)

            val request = Ion.with(activity.applicationContext)
            request.load("https://service.example/api/events/")
                .setJsonObjectBody(jsonBody)
                .asJsonObject()
                .withResponse().setCallback { _, response ->
                    if (response == null) {
                        apiResult.onNoResponse()
                        return@setCallback
                    }
                    val status = response.headers.code().toString()
                    // Only 201 yields an event. Any other status yields an error.
                    if (status == "201") {
                        // if result created => parse result to Event
                        val event = parseEvent(response.result)
                        apiResult.onItemLoaded(event)
                    } else {
                        apiResult.onError("Event could not be created")
                    }
                }


        }

        /**
         * Posts an empty JSON object to the join_as_superfoody path for eventID and reads the
         * reply only for its status. 200 calls onSuccess, 404 calls onError with a not-found
         * message, and 450 calls onUnauthorized. Any other status calls onError, while no response
         * calls onNoResponse and returns early.
         */
        fun joinAsSuperFoody(
            activity: Activity,
            eventID: String,
            apiResult: ApiCallback
        ) {
            val obj = JsonObject()
            val url = "https://service.example/api/events/join_as_superfoody/$eventID/"
            val http = Ion.with(activity.applicationContext)
            val request = http.load("POST", url)

            request.setJsonObjectBody(obj).asString().withResponse()
                .setCallback(FutureCallback { e, result ->

                    if (result == null) {
                        // CallBack: No response
                        apiResult.onNoResponse()
                        return@FutureCallback
                    }

                    if (result != null) {
                        val response = when (result!!.headers.code().toString()) {
                            "200" -> {
                                // CallBack: Success
                                apiResult.onSuccess()
                            }
                            "404" -> {
                                // CallBack: Event not found
                                apiResult.onError("Event Not Found")
                            }
                            "450" -> {
                                // CallBack: Unauthorized
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                // CallBack: Error
                                apiResult.onError("Setting Attendance Failed")
                            }
                        }
                    }
                })
        }


        /**
         * Posts a message text for an event and hands the decoded reply to success. On 200 the
         * reply must be a JSON object. parseChatMessage still yields null when the reply's text or
         * sender is JSON null, so success may receive null.
         */
        fun sendMessage(
            activity: Activity,
            text: String,
            eventId: String,
            success: (ImageChatMessage?) -> Unit,
            fail: () -> Unit
        ) {
            val jsonBody = JsonObject()
            jsonBody.addProperty("text", text)
            jsonBody.addProperty("event", eventId)

            Ion.with(activity.applicationContext)
                .load("POST", "https://service.example/api/messages/new_message/")
                .setJsonObjectBody(jsonBody)
                .asJsonObject()
                .withResponse().setCallback { _, response ->
                    if (response == null) {
                        fail()
                    } else {
                        // Only a 200 calls success. Other statuses call fail.
                        when (response!!.headers.code().toString()) {
                            "200" -> {
                                success(parseChatMessage(response?.result!!))
                            }
                            else -> {
                                fail()
                            }
                        }
                    }
                }
        }

        /**
         * Loads every event with a GET and splits the response like getGuestEvents. current
         * entries keep their starting isJoinable, while current_full and past entries are set to
         * false. func runs only on 200. The given Context is passed to Ion directly rather than an
         * activity's application context.
         */
        fun getAllEvents(context: Context, func: (ArrayList<Event>) -> Unit) {

            val list = ArrayList<Event>()
            Ion.with(context)
                .load("https://service.example/api/events/all/")
                .asJsonObject()
                .withResponse().setCallback { e, response ->

                    if (response != null) {
                        if (response.headers.code().toString() == "200") {

                            if (response.result != null) {

                                // get current events
                                var array: JsonArray
                                var jsonObject: JsonObject
                                array = response.result["current"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    list.add(event)
                                }

                                // get current full events
                                array = response.result["current_full"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    event.isJoinable = false
                                    list.add(event)
                                }

                                // get past events
                                array = response.result["past"] as JsonArray
                                for (index in array) {
                                    jsonObject = index.asJsonObject
                                    val event = parseEvent(jsonObject)
                                    event.isJoinable = false
                                    list.add(event)
                                }
                            }

                            // Called even when the 200 body is empty, in which case func receives
                            // an empty list.
                            func(list)

                        }
                    }

                }
        }

        /**
         * Loads an event's discussion board as a JSON array and sends the device language tag in
         * Accept-Language. On 200 every entry goes through parseChatMessages, which drops those
         * without text or sender. No response calls onNoResponse.
         */
        fun getDiscussionMessages(
            context: Context,
            eventId: String,
            apiResult: ChatListCallback
        ) {
            Ion.with(context)
                .load("https://service.example/api/events/discussion_board/messages/${eventId}/")
                .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                .asJsonArray()
                .withResponse().setCallback { e, response ->

                    if (response == null) {
                        apiResult.onNoResponse()
                    } else {
                        when (response!!.headers.code().toString()) {
                            "200" -> {
                                apiResult.onChatsLoaded(parseChatMessages(response?.result!!))
                            }
                            else -> {
                                // For an error status, a body that is a JSON array with exactly
                                // one element gives its text. Any other body gives "Error".
                                val errorMessage = response?.result?.singleOrNull()?.asString ?: "Error"
                                apiResult.onError(errorMessage!!)
                            }
                        }
                    }
                }
        }


        /**
         * Fetches one event by ID and passes the parseEvent result to success. isMine picks the
         * path: true, the default, uses the events path, and false uses the guest path. If a 200
         * body lacks a field parseEvent requires, the parse throws and neither success nor fail is
         * called.
         */
        fun getEvent(
            context: Context,
            eventID: String,
            success: (Event) -> Unit,
            fail: () -> Unit,
            isMine: Boolean = true
        ) {

            val url = if (isMine) "https://service.example/api/events/$eventID"
            else  "https://service.example/api/events/guest/$eventID"

            Ion.with(context)
                .load(url)
                .asJsonObject()
                .withResponse().setCallback { e, response ->
                    if (response != null) {
                        // Any status but 200 calls fail, and so does no response.
                        when (response.headers.code().toString()) {
                            "200" -> {
                                val event = parseEvent(response.result)
                                success(event)
                            }
                            else -> {
                                fail()
                            }
                        }
                    } else {
                        fail()
                    }

                }
        }
        fun inviteUser(
            context: Context,
            eventID: String,
            userID: String,
            success: () -> Unit,
            fail: () -> Unit
        ) {
            // Requests the invite path built from eventID and userID with no body. The safe-call
            // chain turns a missing response into null, which falls into else, so fail covers both
            // a non-200 status and no response.
            Ion.with(context)
                .load("https://service.example/api/events/invite_user/$eventID/$userID/")
                .asJsonObject()
                .withResponse().setCallback { _, response ->
                    when (response?.headers?.code()?.toString()) {
                        "200" -> {
                            success()
                        }
                        else -> {
                            fail()
                        }
                    }
                }
        }


        /**
         * Same flow and status mapping as joinAsSuperFoody, but against the join_with_reward path:
         * 200 success, 404 not found, 450 unauthorized, anything else an error, and no response
         * onNoResponse.
         */
        fun joinWithReward(
            activity: Activity,
            eventID: String,
            apiResult: ApiCallback
        ) {
            val obj = JsonObject()
            val url = "https://service.example/api/events/join_with_reward/$eventID"
            val http = Ion.with(activity.applicationContext)
            val request = http.load("POST", url)

            request.setJsonObjectBody(obj).asString().withResponse()
                .setCallback(FutureCallback { e, result ->

                    if (result == null) {
                        // CallBack: No response
                        apiResult.onNoResponse()
                        return@FutureCallback
                    }

                    if (result != null) {
                        val response = when (result!!.headers.code().toString()) {
                            "200" -> {
                                // CallBack: Success
                                apiResult.onSuccess()
                            }
                            "404" -> {
                                // CallBack: Event not found
                                apiResult.onError("Event Not Found")
                            }
                            "450" -> {
                                // CallBack: Unauthorized
                                apiResult.onUnauthorized()
                            }
                            else -> {
                                // CallBack: Error
                                apiResult.onError("Setting Attendance Failed")
                            }
                        }
                    }
                })
        }
    }

}
