/*
 * Shows an event's discussion thread and lets the user post to it. onCreate gets the event in one
 * of two ways: from a serialized extra, or by fetching it by id. setupViews then fills the header,
 * builds the adapter and loads the whole history into the messages list, resolving each author
 * through UserCache or UserApi. The history reaches the adapter in pages cut from its end, first
 * through loadMessagesPage(1) and then from onLoadMore, which subtracts sentCount because sent
 * messages bypass the list. onCreate and onPause cancel the event's stored notification, onPause
 * also deletes its chat counter, and both block until the database work ends.
 */
package com.fenvora.chat

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fenvora.R
import com.fenvora.activities.BaseActivity
import com.fenvora.activities.CentralActivity
import com.fenvora.activities.EditEventActivity
import com.fenvora.api.ChatListCallback
import com.fenvora.api.EventApi
import com.fenvora.api.UserApi
import com.fenvora.cache.UserCache
import com.fenvora.model.Event
import com.fenvora.model.User
import com.fenvora.db.AppDatabase
import com.fenvora.db.chat.ChatCounterDao
import com.fenvora.db.notifications.NotificationIDsDao
import com.fenvora.dialog.MessageDialog
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.messages.MessagesListAdapter.OnLoadMoreListener
import com.stfalcon.chatkit.messages.MessagesListAdapter.OnMessageViewClickListener
import com.stfalcon.chatkit.messages.MessagesListAdapter.SelectionListener
import jp.wasabeef.picasso.transformations.CropCircleTransformation
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.ArrayList

class ChatActivity : BaseActivity(), AnkoLogger, SelectionListener,
    OnLoadMoreListener {
    /**
     * Looked up again in each onPause, just before the event's counter is read and deleted.
     */
    private var chatCounterDao: ChatCounterDao? = null
    /**
     * Set in onCreate; the coroutines in onCreate and onPause cancel the event's notification
     * through it.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created in setupAdapter; loadMessagesPage dereferences it with !!, so setupAdapter has to
     * run before any page is loaded.
     */
    private var messagesAdapter: MessagesListAdapter<TextChatMessage>? = null
    /**
     * Null until onCreate takes it from the intent or the fetch returns it; onActivityResult
     * replaces it with the edited event.
     */
    private var event: Event? = null
    /**
     * The whole loaded history, in the reverse of the order the API returned it; it is cleared and
     * refilled on every load and is the source of every page.
     */
    private val messages = ArrayList<TextChatMessage>()
    // Messages sent from this screen: the adapter shows them besides the pages of the history.
    private var sentCount = 0
    /**
     * Assigned in setupViews just before setupAdapter reads its uuid; reading it earlier throws.
     */
    private lateinit var currentUser: User
    /**
     * Holds the notification-cancelling coroutine of onCreate or onPause; pauseJob holds the
     * counter deletion.
     */
    private var startJob: Job? = null
    private var pauseJob: Job? = null
    /**
     * Fetched anew inside every coroutine that uses it.
     */
    private var appDatabase: AppDatabase? = null
    private var notificationIdsDao: NotificationIDsDao? = null

    override fun onResume() {
        super.onResume()

        // Counts down one second with a single tick and then makes the empty-history label fully
        // opaque. Only its alpha changes, so whether the label shows still depends on the
        // visibility set elsewhere. A new timer starts on every resume.
        val timer = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Nothing
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.no_description_message).alpha = 1f
            }
        }
        timer.start()
    }

    /**
     * Compares the message's author with the newest entry of the local history. Sent messages
     * never enter that list, so a sent message is compared with the last loaded one, not with an
     * earlier send.
     */
    private fun repeatsLastAuthor(message: TextChatMessage): Boolean {
        return when {
            // With an empty history the first message always keeps its header.
            messages.size == 0 -> false
            else -> messages.last().author == message.author
        }
    }

    /**
     * Hands one page of the history to the adapter, with pages counted back from the end of
     * messages.
     */
    private fun loadMessagesPage(page: Int) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<TextView>(R.id.no_description_message).visibility =
                View.GONE
        }

        // With 25 messages, page 1 spans 15 to 25, page 2 spans 5 to 15, and page 3 is clamped to
        // 0 to 5. Page 4 gives 0 to 0, an empty page. The page must be at least 1, or the upper
        // bound passes the list size.
        val lowerBound = messages.size - page * NUMBER_OF_CHAT_MESSAGES_PER_PAGE
        val upperBound = messages.size - (page - 1) * NUMBER_OF_CHAT_MESSAGES_PER_PAGE
        // The page is cut from a copy, so a later clear and refill of messages leaves lists
        // already given to the adapter unchanged.
        val chatPage = messages.toList().subList(
            kotlin.math.max(
                lowerBound,
                0
            ), kotlin.math.max(upperBound, 0)
        )
        messagesAdapter!!.addToEnd(chatPage, true)
    }

    /**
     * Requests the event's messages. A missing answer shows the disconnected state; an error
     * message hides the spinner and opens a dialog with the text.
     */
    private fun loadMessages(eventId: String) {
        EventApi.getDiscussionMessages(
            this, eventId,
            object : ChatListCallback {
                override fun onNoResponse() {
                    showDisconnected()
                }

                override fun onError(message: String) {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    MessageDialog(message, AnkoContext.create(this@ChatActivity, getViewActivity()))
                }

                override fun onChatsLoaded(chats: ArrayList<ImageChatMessage>) {
                    // Authors not cached yet are loaded first (answers arrive on the main thread,
                    // so nothing may block on them here); the last one to arrive runs this again.
                    val missing = chats.map { it.getUserId() }.distinct().filter { !UserCache.hasUser(it) }
                    if (missing.isNotEmpty()) {
                        missing.forEach { id ->
                            loadUser(id).subscribe { user: User ->
                                UserCache.users[id] = user
                                if (missing.all { UserCache.hasUser(it) }) onChatsLoaded(chats)
                            }
                        }
                        return
                    }
                    // Each completed load replaces the history instead of adding to it.
                    this@ChatActivity.messages.clear()
                    chats.asReversed().forEach { modelMessage: ImageChatMessage ->
                        val user: User = loadUser(modelMessage.getUserId()).blockingGet()
                        val chatUser = ChatUser(user)
                        val message =
                            TextChatMessage(chatUser, modelMessage.getText(), modelMessage.getCreatedAtString())

                        // Within a run of messages from one author, only the first shows its
                        // header. For example, authors A, A, B give hidden flags false, true,
                        // false.
                        message.isHideHeader = repeatsLastAuthor(message)

                        this@ChatActivity.messages.add(message)
                    }

                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                    if (messages.isEmpty()) {
                        val textView = findViewById<TextView>(R.id.no_description_message)
                        textView.visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.no_description_message).visibility =
                            View.GONE

                        // Only the newest page goes in now; onLoadMore brings in the older ones.
                        loadMessagesPage(1)
                    }
                }
            }
        )
    }

    /**
     * Wraps the user lookup in a Single whose body runs on each subscribe. A cached user is
     * emitted immediately; otherwise UserApi is asked and its answer emitted. Nothing is written
     * to UserCache here; onChatsLoaded stores fetched users.
     */
    private fun loadUser(userId: String): Single<User> {
        return Single.create { emitter: SingleEmitter<User> ->
            if (UserCache.hasUser(userId)) {
                emitter.onSuccess(
                    UserCache.users[userId]!!
                )
            } else {
                UserApi.getUserByUuid(
                    applicationContext, userId
                ) { user: User ->
                    emitter.onSuccess(
                        user
                    )
                }
            }
        }
    }

    /**
     * Posts the text under the current event, which must be set by then; it is set before
     * setupViews wires the input.
     */
    private fun sendMessage(text: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.no_description_message).visibility = View.GONE
        }

        val eventId: String = event!!.uuid!!
        // On success the server's copy supplies the text and time, while the author is the locally
        // saved user. On failure the disconnected state is shown.
        EventApi.sendMessage(this, text, eventId, { chatMessage: ImageChatMessage? ->
            // Show message.
            val user: User = UserApi.getSavedUser(this)

            val chatUser = ChatUser(user)

            val message = TextChatMessage(chatUser, chatMessage!!.getText(), chatMessage.getCreatedAtString())

            message.isHideHeader = repeatsLastAuthor(message)

            // A sent message goes to the front of the adapter; the local list keeps the history
            // that the pages are cut from.
            sentCount++
            messagesAdapter?.addToStart(message, true)
        }, { showDisconnected() })
    }

    /**
     * Incoming text uses the custom holder with its layout, outgoing text only a custom layout,
     * and Picasso loads each image URL into its view.
     */
    private fun setupAdapter() {
        val holders = MessageHolders()
            .setIncomingTextConfig(
                CustomIncomingTextMessageViewHolder::class.java,
                R.layout.item_custom_incoming_text_message
            )
            .setOutcomingTextLayout(R.layout.item_custom_outcoming_text_message)

        val imageLoader =
            ImageLoader { imageView: ImageView, url: String?, _: Any? ->
                Picasso.get()
                    .load(url)
                    .into(imageView)
            }

        // The adapter compares each message's author with this id to pick the outgoing or incoming
        // layout.
        val senderId = currentUser.uuid

        messagesAdapter =
            MessagesListAdapter(senderId, holders, imageLoader)
        // Scrolling towards older items calls onLoadMore on this activity.
        messagesAdapter!!.setLoadMoreListener(this)
        messagesAdapter!!.registerViewClickListener(
            R.id.messageUserAvatar,
            object : OnMessageViewClickListener<TextChatMessage?> {
                override fun onMessageViewClick(
                    view: View,
                    message: TextChatMessage?
                ) {
                    // A tap on an avatar opens that author's profile; a message without a user is
                    // ignored.
                    val user: User? = message?.author?.user

                    user?.let {
                        val intent: Intent = CentralActivity.createProfileIntent(
                            this@ChatActivity,
                            user
                        )

                        startActivity(intent)
                    }
                }
            })

        findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesAdapter)
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.event_title_tv).text = event!!.name

        val request = Picasso.get().load(event!!.image)
        request.transform(CropCircleTransformation())
        request.into(findViewById<ImageView>(R.id.event_image_iv))

        // The order matters: currentUser is set before setupAdapter, and the adapter exists before
        // loadMessages, whose page loading uses it.
        currentUser = UserApi.getSavedUser(applicationContext)

        setupAdapter()
        loadMessages(event!!.uuid!!)

        findViewById<MessageInput>(R.id.user_message_input)
            .setInputListener(MessageInput.InputListener {
                    input: CharSequence ->

                val text = input.toString()
                // Blank input is dropped and other text is sent trimmed; the listener returns true
                // in both cases.
                if (text.isNotBlank()) {
                    sendMessage(text.trim())
                }

                true
            })

        // The organizer edits the event from its image; the result comes back under 585.
        findViewById<ImageView>(R.id.event_image_iv).setOnClickListener {
            // Only the event's creator gets the edit screen; anyone else is routed to the event
            // page through the toolbar's click handler.
            if (event?.createdBy == currentUser.uuid)
                startActivityForResult(Intent(this, EditEventActivity::class.java).putExtra("EVENT", event), 585)
            else findViewById<Toolbar>(R.id.toolbar).performClick()
        }

        // Opens the event page, but only once the event is known.
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            if (event != null)
                startActivity(
                    CentralActivity.createEventIntent(
                        this,
                        event!!
                    )
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Takes the edited event from the result and redraws the title and image; the message
        // history is not reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == 585) {
            event = data!!.getSerializableExtra("EVENT") as Event
            findViewById<TextView>(R.id.event_title_tv).text = event!!.name

            val request = Picasso.get().load(event!!.image)
            request.transform(CropCircleTransformation())
            request.into(findViewById<ImageView>(R.id.event_image_iv))
        }
    }

    /**
     * Replaces the default back handling. Without an event nothing happens; otherwise the event
     * page is started, and this activity is not finished here.
     */
    override fun onBackPressed() {
        if (event != null)
            startActivity(
                CentralActivity.createEventIntent(
                    this,
                    event!!
                )
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated into BaseActivity's container instead of being set as the content view.
        val v = layoutInflater.inflate(R.layout.activity_chat, null)

        setViewActivity(v)
        findViewById<FrameLayout>(R.id.base_container_layout).addView(getViewActivity())

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.title = ""

        // The spinner stays until messages or an error arrive.
        findViewById<ProgressBar>(R.id.progress_bar).visibility =
            View.VISIBLE
        // The intent must carry one of the two extras; each createIntent overload sets exactly
        // one.
        val serializableExtra = intent.getSerializableExtra("EVENT")
        if (serializableExtra != null) {
            event = serializableExtra as Event
            setupViews()
            // runBlocking joins the coroutine, so onCreate returns only after any notification
            // stored for this event is cancelled.
            runBlocking {
                startJob = GlobalScope.launch {
                    if (applicationContext != null) {
                        appDatabase = AppDatabase.Companion.getAppDataBase(applicationContext)
                        notificationIdsDao = appDatabase?.notificationIDsDao()
                        val notificationIDs = notificationIdsDao?.getNotificationID(event!!.uuid!!)
                        notificationIDs?.let {
                            notificationManager!!.cancel(notificationIDs.id!!)
                        }
                    }
                }
                startJob?.join()
            }
        } else {
            // Fetch path: on success the screen is set up. On failure the spinner is hidden and
            // CentralActivity starts in a cleared task.
            val eventId: String = intent.getStringExtra("EVENT_ID")!!
            EventApi.getEvent(applicationContext, eventId, {
                    e: Event ->
                event = e
                setupViews()
            },
                    {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE

                        startActivity(Intent(applicationContext,
                                CentralActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        })
                    })
        }
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        // page counts the messages shown, sent ones included. Paging stops once the shown
        // history equals the number of messages held.
        val shown = page - sentCount
        if (shown == messages.size) return

        // 0 shown maps to page 1, 9 to page 2, and 19 to page 3.
        val pageToLoad: Int = (shown + 1) / NUMBER_OF_CHAT_MESSAGES_PER_PAGE + 1
        // onLoadMore never asks for a page past the one whose lower bound reaches the start of the
        // history, because of the equality check above.
        loadMessagesPage(pageToLoad)
    }

    override fun onPause() {
        super.onPause()
        // Opened by event id and left before the event arrived: there is nothing of it to clear.
        if (event == null) return
        // Repeats the notification cancellation from onCreate on every pause.
        runBlocking {
            startJob = GlobalScope.launch {
                if (applicationContext != null) {
                    appDatabase = AppDatabase.Companion.getAppDataBase(applicationContext)
                    notificationIdsDao = appDatabase?.notificationIDsDao()
                    val notificationIDs = notificationIdsDao?.getNotificationID(event!!.uuid!!)
                    notificationIDs?.let {
                        notificationManager!!.cancel(notificationIDs.id!!)
                    }
                }
            }
            startJob?.join()
        }

        // Then deletes the event's stored chat counter, if one exists. Both blocks hold the main
        // thread until their coroutine ends.
        runBlocking {
            pauseJob = GlobalScope.launch {
                if (applicationContext != null) {
                    appDatabase = AppDatabase.Companion.getAppDataBase(applicationContext)
                    chatCounterDao = appDatabase?.chatCounterDao()
                    val chatCounter = chatCounterDao?.getChatCounter(event!!.uuid!!)
                    chatCounter?.let {
                        chatCounterDao?.deleteChatCounter(chatCounter.eventId)
                    }
                }
            }
            pauseJob?.join()
        }
    }

    override fun onSelectionChanged(messageCount: Int) {
        // Nothing
    }

    /**
     * Makes the up arrow behave exactly like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        /**
         * Page size shared by loadMessagesPage and onLoadMore.
         */
        private const val NUMBER_OF_CHAT_MESSAGES_PER_PAGE = 10

        /**
         * For callers that hold the event, so onCreate skips the fetch.
         */
        fun createIntent(context: Context, event: Event): Intent {
            val intent = Intent(
                context,
                ChatActivity::class.java
            )
            intent.putExtra("EVENT", event)
            return intent
        }

        /**
         * For callers that have only the id; onCreate fetches the event before setting up the
         * screen.
         */
        fun createIntent(context: Context, eventId: String): Intent {
            val intent = Intent(
                context, ChatActivity::class.java
            )
            intent.putExtra("EVENT_ID", eventId)
            return intent
        }
    }
}
