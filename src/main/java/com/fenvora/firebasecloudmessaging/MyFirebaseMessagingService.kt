/*
 * Receives push messages and turns each one into a system notification whose tap target depends on
 * the message's action field. onMessageReceived must run first: it opens the database and fills
 * the two DAO fields that sendNotification reads. Chat messages reuse one stored notification id
 * per event and raise a per-event message counter, so a new message replaces that event's earlier
 * notification. Other actions take their id from UniqueIdGenerator and may add action buttons. New
 * FCM tokens are posted to the backend without waiting for the reply.
 */
package com.fenvora.firebasecloudmessaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fenvora.R
import com.fenvora.activities.MainActivity
import com.fenvora.chat.ChatActivity
import com.fenvora.db.AppDatabase
import com.fenvora.db.chat.ChatCounter
import com.fenvora.db.chat.ChatCounterDao
import com.fenvora.db.notifications.NotificationIDs
import com.fenvora.db.notifications.NotificationIDsDao
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService(){

    /**
     * Null until onMessageReceived fills it; while it is null, sendNotification skips the
     * stored-id lookup and the id stays 0.
     */
    private var notificationIdsDao: NotificationIDsDao? = null
    private var chatCounterDao: ChatCounterDao? = null
    private var database:AppDatabase? = null

    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        // Registers the new token for the logged-in user, as the login status check does; the answer is ignored.
        val json = JsonObject()
        json.addProperty("token", token)
        // The empty callback drops both the reply and any error, so a failed registration is not
        // retried here.
        Ion.with(applicationContext).load("https://share.backend-host.example/api/notification/token/android/add/")
            .setJsonObjectBody(json).asString().setCallback { _, _ -> }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Looked up on every message, before sendNotification, because the DAO fields start out
        // null and sendNotification reads them.
        database = AppDatabase.Companion.getAppDataBase(applicationContext)
        notificationIdsDao = database?.notificationIDsDao()
        chatCounterDao = database?.chatCounterDao()

        val data = remoteMessage!!.data
        sendNotification(data)
    }


    /**
     * Reads title, message, action and, for most actions, a JSON data string carrying a uuid.
     * Every branch must assign intent and notificationId before the shared content-intent and
     * notify steps below.
     */
    private fun sendNotification(messageBody: MutableMap<String,String>) {
        val title = messageBody["title"]
        val message = messageBody["message"]
        var intent: Intent
        var pendingIntent: PendingIntent
        var notificationId = 0
        val channelId = getString(R.string.default_notification_channel_id)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logored)
            .setContentTitle(title)
            .setContentText(message)
            .setColor(ContextCompat.getColor(this, R.color.foodies_red))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        when {

            messageBody["action"] == "event-message" -> {
                // Throws if data is absent, is not a JSON object or has no uuid; the same holds in
                // the later branches that parse data.
                val eventId = JSONObject(messageBody["data"]).getString("uuid")

                // runBlocking makes this thread wait for the DAO calls, so notificationId is set
                // before notify uses it.
                runBlocking {
                    notificationIdsDao?.let { dao ->

                        val storedId = dao.getNotificationID(eventId)

                        // The first message for an event inserts a row with id null so Room
                        // generates one, then reads it back. Later messages reuse that id, so
                        // notify replaces the event's earlier notification instead of stacking a
                        // new one.
                        notificationId = if (storedId == null) {

                            dao.insertEvent(NotificationIDs(eventId = eventId))
                            val insertedId = dao.getNotificationID(eventId)
                            insertedId!!.id!!
                        } else {
                            storedId.id!!
                        }
                    }
                }

                //populate chatCounter table

                runBlocking {
                    chatCounterDao?.let { dao ->
                        val chatCounter = dao.getChatCounter(eventId)

                        // Counts messages per event: a missing row starts at 1, and a row holding
                        // 3 becomes 4.
                        if (chatCounter == null) {
                            dao.insertChatCounter(ChatCounter(eventId, messageCounter = 1))
                        }

                        else {
                            chatCounter.messageCounter = chatCounter.messageCounter!! + 1
                            dao.updateChatCounter(chatCounter)
                        }
                    }
                }

                intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("EVENT_ID", eventId)
                // The content intent below reuses the event's request code. Intent equality
                // ignores extras but compares the action, so a timestamp action keeps each new
                // PendingIntent from matching an earlier one for the same event.
                intent.action = System.currentTimeMillis().toString()
            }

            messageBody["action"] == "remind-event" -> {

                notificationId = UniqueIdGenerator.nextId()
                val data = JSONObject(messageBody["data"])
                val uuid = data.getString("uuid")

                val launchChatIntent = Intent(this, ChatActivity::class.java)

                launchChatIntent.putExtra("EVENT_ID", uuid)
                // Uses the same request code as the view-event button, but targets a different
                // activity, so the two PendingIntents stay distinct.
                val chatPIntent = PendingIntent.getActivity(this, notificationId, launchChatIntent, PendingIntent.FLAG_ONE_SHOT)

                notificationBuilder.addAction(R.drawable.logored,
                    getString(R.string.open_discussion),
                    chatPIntent)

                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("action", messageBody["action"])
                intent.putExtra("uuid", data.getString("uuid"))
                // MainActivity reads the id under this exact key; the other branches use it too.
                intent.putExtra("notificaiton_id", notificationId)
                pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
                notificationBuilder.addAction(R.drawable.logored,
                    getString(R.string.view_event),
                    pendingIntent)
            }

            messageBody["action"] == "review-place" -> {

                val data = messageBody["data"]
                val uuid = JSONObject(data).getString("uuid")
                notificationId = UniqueIdGenerator.nextId()

                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("action", messageBody["action"])
                intent.putExtra("uuid", uuid)
                intent.putExtra("notificaiton_id", notificationId)
                pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
                notificationBuilder.addAction(R.drawable.logored,
                    getString(R.string.rate_now),
                    pendingIntent)
            }

            // These actions only open MainActivity with the action and uuid; no buttons are added.
            messageBody["action"] == "reservation-confirmed"
                    || messageBody["action"] == "reservation-cancelled"
                    || messageBody["action"] == "reservation-changed"
                    || messageBody["action"] == "event-invitation"
                    || messageBody["action"] == "friend-request"
                    || messageBody["action"] == "friend-accepted" -> {

                val data = messageBody["data"]
                val uuid = JSONObject(data).getString("uuid")

                notificationId = UniqueIdGenerator.nextId()

                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("action", messageBody["action"])
                intent.putExtra("uuid", uuid)
                intent.putExtra("notificaiton_id", notificationId)
            }

            messageBody["action"] == "partner-news" -> {

                val data = messageBody["data"]
                val uuid = JSONObject(data).getString("uuid")
                notificationId = UniqueIdGenerator.nextId()

                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("action", messageBody["action"])
                intent.putExtra("uuid", uuid)
                intent.putExtra("notificaiton_id", notificationId)
            }

            else -> {
                // An unknown or missing action opens MainActivity with no extras.
                intent = Intent(this, MainActivity::class.java)
                notificationId = UniqueIdGenerator.nextId()
            }
        }

        // If the target activity is already in the task, the activities above it are finished and
        // it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this intent fire only once. The notification id as request code keeps
        // each notification's intent apart from the others'.
        pendingIntent = PendingIntent.getActivity(this, notificationId, intent,PendingIntent.FLAG_ONE_SHOT)

        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android 8 on, a notification posted to a channel that does not exist is not shown.
        // Creating an existing channel again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT)

            notificationManager.createNotificationChannel(channel)
        }
        // Posting with an id that is already showing replaces that notification, which the
        // event-message branch relies on.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    companion object
}
