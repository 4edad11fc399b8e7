/*
 * End-to-end tests of an event's chat: opened from the event details screen, opened through a
 * launch intent carrying a push action, and refused or cut off mid-use. seed() runs before every
 * test and resets the LUNCH event to exactly 25 messages with LENA as a participant, so stored()
 * always starts from 25. The helpers start screens through Screens, wait with
 * ProfileJobsTest.waitUntil, and read rows through the list's own adapter with row(), since
 * off-screen rows have no child views. Tests change the server's store under its lock to make the
 * server add messages or refuse a sender while a chat is open.
 */
package com.fenvora;

import static com.fenvora.ProfileJobsTest.app;
import static com.fenvora.ProfileJobsTest.click;
import static com.fenvora.ProfileJobsTest.dialogText;
import static com.fenvora.ProfileJobsTest.login;
import static com.fenvora.ProfileJobsTest.waitShown;
import static com.fenvora.ProfileJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.CentralActivity;
import com.fenvora.api.EventApi;
import com.fenvora.cache.UserCache;
import com.fenvora.chat.ChatActivity;
import com.fenvora.db.AppDatabase;
import com.fenvora.db.chat.ChatCounter;
import com.fenvora.fragments.EventDetailsFragment;
import com.fenvora.model.Event;
import com.fenvora.model.User;
import com.fenvora.state.ConnectionState;
import com.fenvora.stubserver.Store;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

/** Issue 13: the event's discussion (chat). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends JobTest {
    /**
     * Uuids of two events and two users from the stub server's seed data.
     */
    static final String LUNCH = "5e7a0b20-0003-4000-8000-000000000002", PIZZA = "5e7a0b20-0003-4000-8000-000000000001",
            LENA = "3f0c9a10-0002-4000-8000-000000000001", TOM = "3f0c9a10-0002-4000-8000-000000000002";

    /** Lunch (Tom's event, Lena joined) holds 25 messages, m1 oldest, alternating Tom and Lena. */
    @Before
    public void seed() {
        // Every store read and write in this class takes this lock.
        synchronized (server.store()) {
            Store.Event lunch = server.store().events.get(LUNCH);
            lunch.messages.clear();
            // A test below removes LENA from joined; this puts her back, and the check avoids
            // adding her twice when she is still there.
            if (!lunch.joined.contains(LENA)) lunch.joined.add(LENA);
            // Odd i gives TOM and even i gives LENA: m1 and m25 come from TOM, m24 from LENA.
            for (int i = 1; i <= 25; i++) lunch.messages.add(message(i % 2 == 1 ? TOM : LENA, "m" + i));
        }
        // Emptied so that no users left by an earlier test remain in UserCache's list.
        UserCache.INSTANCE.getUsers().clear();
        ProfileJobsTest.picasso();
    }

    /**
     * Tests below force the app offline, so the connection flag is set back to connected after
     * each test, whatever it did.
     */
    @After
    public void online() {
        ConnectionState.INSTANCE.setConnected(true);
    }

    /**
     * The minute in sentAt is the number after the first character of text, so m7 gives 10:07 and
     * m26 gives 10:26. A text not shaped as one character plus digits throws
     * NumberFormatException.
     */
    static Store.Message message(String sender, String text) {
        Store.Message m = new Store.Message();
        m.sender = sender;
        m.text = text;
        m.sentAt = String.format("2026-01-01T10:%02d:00.000Z", Integer.parseInt(text.substring(1)));
        return m;
    }

    /**
     * A one-element array lets the lambda store the result. The failure callback does nothing, so
     * a failed load ends only when waitUntil gives up.
     */
    static Event event(String id) {
        Event[] e = {null};
        EventApi.Companion.getEvent(app(), id, x -> { e[0] = x; return Unit.INSTANCE; }, () -> Unit.INSTANCE, true);
        waitUntil(() -> e[0] != null);
        return e[0];
    }

    /**
     * Opens CentralActivity on the event's details and taps the discussion label. The chat is only
     * requested here, so callers take its intent from Screens.nextStarted.
     */
    static FragmentActivity details(String id) {
        FragmentActivity a = (FragmentActivity) Screens.start(CentralActivity.IntentFactory.createEventIntent(app(), event(id)));
        waitShown(a, EventDetailsFragment.class);
        click(a.findViewById(R.id.fragment_event_details_textview_discussion));
        return a;
    }

    /** The message row at position, as the list's own adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // Builds a fresh holder for the position instead of reading a laid-out child, so any
        // position can be inspected, even one scrolled out of view.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /**
     * Returns zero while no adapter is set, so waits on count can run before the first load.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static int stored(String eventId) {
        synchronized (server.store()) {
            return server.store().events.get(eventId).messages.size();
        }
    }

    /**
     * Types into the input's edit text and then taps its send button, as a user would.
     */
    static void send(Activity chat, String text) {
        MessageInput input = chat.findViewById(R.id.user_message_input);
        input.getInputEditText().setText(text);
        click(input.getButton());
    }

    // ---- J23 the event's discussion

    @Test
    public void discussionFromEventDetailsPagesSendsAndOpensTheAuthor() {
        login("lena@users.test", "password1");
        details(LUNCH);
        Intent intent = Screens.nextStarted(60000);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = Screens.start(intent);
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // Ten or more rows means the first page has arrived; the check below confirms the page
        // holds fewer than all 25.
        waitUntil(() -> count(list) >= 10);
        // Newest at the bottom (position 0), each with its author's name.
        assertTrue(Screens.texts(row(list, 0)).contains("m25"));
        String tom = Screens.texts(row(list, 0));
        assertTrue(tom, tom.contains("Tom"));
        // The expected time is formatted in the default zone, so the check holds in whatever zone
        // the test runs.
        assertTrue(tom, tom.contains(new SimpleDateFormat("HH:mm").format(Date.from(Instant.parse("2026-01-01T10:25:00Z")))));   // sent at, local time
        assertTrue(count(list) < 25);

        // Sent before the older pages are shown: the history still pages in once, below it.
        send(chat, "  See you at noon ");
        // The text sent had spaces around it; the stored copy at index 25, checked below, must be
        // trimmed.
        waitUntil(() -> stored(LUNCH) == 26);
        // The new message must be at position 0 before any older page is requested.
        waitUntil(() -> count(list) > 10 && Screens.texts(row(list, 0)).contains("See you at noon"));
        // Each pass scrolls to the last row and waits up to two seconds for more rows; a pass that
        // loads nothing just times out.
        for (int pages = 0; pages < 3; pages++) {
            int before = count(list);
            list.scrollToPosition(before - 1);
            Screens.waitFor(() -> count(list) > before, 2000);
        }
        // 26 rows means the 25 seeded messages plus the one sent, and none appears twice after the
        // history paged in below it.
        assertEquals(26, count(list));
        // m1 is the oldest message, so it sits at the last position.
        assertTrue(Screens.texts(row(list, 25)).contains("m1"));
        synchronized (server.store()) {
            List<Store.Message> m = server.store().events.get(LUNCH).messages;
            assertEquals("See you at noon", m.get(25).text);
            assertEquals(LENA, m.get(25).sender);
        }

        // The sent message now holds position 0, so position 1 is m25, which TOM sent.
        click(row(list, 1).findViewById(R.id.messageUserAvatar));
        Intent profile = Screens.nextStarted(60000);
        // The extra holds a whole User object, not a string id.
        assertEquals(TOM, ((User) profile.getSerializableExtra("keyOtherUserId")).getUuid());

        // Going back from the chat must start the event details again for the same event.
        chat.onBackPressed();
        assertEquals(LUNCH, ((Event) Screens.nextStarted(60000).getSerializableExtra("keyEvent")).getUuid());
    }

    @Test
    public void pushActionOpensTheChatClearsItsCounterAndShowsOthersMessagesOnReload() throws Exception {
        login("lena@users.test", "password1");
        AppDatabase db = AppDatabase.Companion.getAppDataBase(app());
        // The DAO runs on a separate thread, joined at once, to keep it off the main thread; the
        // counter starts at 3 for LUNCH.
        Thread t = new Thread(() -> db.chatCounterDao().insertChatCounter(new ChatCounter(LUNCH, 3)));
        t.start();
        t.join();
        // The launch intent carries the push extras: action gives the kind of message and data is
        // JSON holding the event's uuid.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
                .putExtra("action", "event-message").putExtra("data", "{\"uuid\":\"" + LUNCH + "\"}");
        Screens.start(launch);
        Intent intent = Screens.nextStarted(60000);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Built with a controller instead of through Screens.start so the test can pause the chat.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        RecyclerView list = c.get().findViewById(R.id.messagesList);
        waitUntil(() -> count(list) >= 10);
        // Pausing the chat must delete the event's counter; the lookup below expects none to be
        // left.
        c.pause();
        // Starts non-null so that assertNull proves the DAO returned null, not that the thread
        // never wrote.
        ChatCounter[] left = {new ChatCounter("x", 0)};
        t = new Thread(() -> left[0] = db.chatCounterDao().getChatCounter(LUNCH));
        t.start();
        t.join();
        assertNull(left[0]);

        // The message is added on the server alone, so only a fresh load of the chat can show it.
        synchronized (server.store()) { server.store().events.get(LUNCH).messages.add(message(TOM, "m26")); }
        RecyclerView again = Screens.start(intent).findViewById(R.id.messagesList);
        waitUntil(() -> count(again) >= 10);
        // Reopening loads from the server again, so m26, now the newest message, is at position 0.
        assertTrue(Screens.texts(row(again, 0)).contains("m26"));
    }

    // ---- rules and error paths

    @Test
    public void nonParticipantIsToldBlankSendsNothingRefusalIsShownAndNoAnswerShowsOffline() {
        // TOM is not a participant of PIZZA, so opening its discussion shows the requirement
        // dialog and starts no chat.
        login("tom@users.test", "password2");
        details(PIZZA);
        waitUntil(() -> dialogText().contains(app().getString(R.string.event_discussion_requirement)));
        // Waits half a second for any started activity; none may come.
        assertNull(Screens.nextStarted(500));

        login("lena@users.test", "password1");
        details(LUNCH);
        Intent intent = Screens.nextStarted(60000);
        Activity chat = Screens.start(intent);
        RecyclerView list = chat.findViewById(R.id.messagesList);
        waitUntil(() -> count(list) >= 10);
        // A message made only of spaces must not reach the server; after a short wait the store
        // still holds 25.
        send(chat, "   ");
        Screens.waitFor(() -> false, 500);
        assertEquals(25, stored(LUNCH));

        // LENA stops being a participant on the server while her chat is open, so her next send is
        // refused.
        synchronized (server.store()) { server.store().events.get(LUNCH).joined.remove(LENA); }
        send(chat, "Still on?");                         // refused: the screen does not pass it off as sent
        waitUntil(() -> chat.findViewById(ResourceIds.no_connection_layout).getVisibility() == View.VISIBLE);
        assertEquals(25, stored(LUNCH));
        // Opened again as a non-participant, the chat shows the server's refusal text.
        Screens.start(intent);
        waitUntil(() -> dialogText().contains("Only participants can read this discussion."));

        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        // Every request now goes to the refused address, so a freshly opened chat must show the
        // no-connection layout.
        Activity offline = Screens.start(intent);
        waitUntil(() -> offline.findViewById(ResourceIds.no_connection_layout).getVisibility() == View.VISIBLE);

        // Opened by event id, as a push opens it, and left before the event arrives.
        Throwable[] crash = {null};
        // The default handler is swapped so that a crash from a late callback is caught, and
        // restored in finally so later tests keep the normal handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createIntent(app(), LUNCH)).setup().pause();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // crash[0] stays null only if no thread threw while the swapped handler was installed.
        assertNull(crash[0]);
    }
}
