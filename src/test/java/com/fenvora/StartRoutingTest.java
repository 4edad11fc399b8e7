/*
 * Robolectric tests for where the app's launch routing leads. The session helper logs in through
 * UserApi, or clears the cookies for a device without a session. The route helper starts
 * MainActivity with string extras and returns the next intent that Screens records. Each test then
 * checks that intent's component and extras, or starts the screen and inspects its views, dialogs
 * or notifications. Some state outlives a single test: the BlockedState and ConnectionState
 * singletons, Ion's default cookie store, and the server store, which is always read or edited
 * while holding its monitor. Tests that change this state put it back in a finally block or in
 * resetShared.
 */
package com.fenvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.GuestCentralActivity;
import com.fenvora.activities.MainActivity;
import com.fenvora.activities.WelcomeActivity;
import com.fenvora.api.ApiCallback;
import com.fenvora.api.UserApi;
import com.fenvora.chat.ChatActivity;
import com.fenvora.db.AppDatabase;
import com.fenvora.firebasecloudmessaging.MyFirebaseMessagingService;
import com.fenvora.model.Event;
import com.fenvora.model.Location2;
import com.fenvora.model.Region;
import com.fenvora.model.User;
import com.fenvora.onboarding.OnboardingActivity;
import com.fenvora.state.BlockedState;
import com.fenvora.state.ConnectionState;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.rd.PageIndicatorView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: start and routing, onboarding, the maintenance/update gate, offline and blocked screens, push. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest extends JobTest {
    /**
     * TOM is the key of a user in the server store, LENA a user uuid sent in friend requests, and
     * PIZZA the uuid of the event the tests expect to be named "Pizza night".
     */
    static final String TOM = "3f0c9a10-0002-4000-8000-000000000002", LENA = "3f0c9a10-0002-4000-8000-000000000001",
            PIZZA = "5e7a0b20-0003-4000-8000-000000000001";

    @Before
    public void startPicasso() {
        // Robolectric does not start content providers by itself, so Picasso's provider is set up
        // before each test. Its authority is the application id plus Picasso's suffix, which
        // Picasso needs before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    @After
    public void resetShared() {
        // Both singletons outlive a test, so a test that blocks the user or goes offline would
        // otherwise leak that state into the next one.
        BlockedState.INSTANCE.setBlocked(false);
        ConnectionState.INSTANCE.setConnected(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Logs in through the app's own UserApi (Ion keeps the cookie); a null email is a device without a session. */
    static void session(String email, String password) {
        // Cookies are cleared even when a user follows, so each login starts from an empty cookie
        // jar rather than adding to an old session.
        Ion.getDefault(app()).getCookieMiddleware().clear();
        if (email == null) return;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback record its outcome. Null means no answer
        // yet, and any other value ends the wait.
        String[] done = {null};
        UserApi.login(a, email, password, new ApiCallback() {
            public void onSuccess() { done[0] = "ok"; }
            public void onError(String m) { done[0] = m; }
            public void onNoResponse() { done[0] = "no answer"; }
            public void onUnauthorized() { done[0] = "450"; }
        });
        Screens.waitFor(() -> done[0] != null, 60000);
        // A failed login shows up here with the recorded reason, such as "no answer" or the
        // server's error text, instead of a later routing assertion failing.
        assertEquals("ok", done[0]);
    }

    /** Starts MainActivity with these extras and returns the screen it routes to. */
    static Intent route(String... extras) {
        Intent i = new Intent(app(), MainActivity.class);
        // Extras are read as key-value pairs: route("action", "friend-request", "uuid", LENA) puts
        // action=friend-request and uuid=LENA. An odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        Screens.start(i);
        // Null after 60 s means MainActivity never routed anywhere, which the assertNotNull below
        // turns into a failure.
        Intent next = Screens.nextStarted(60000);
        assertNotNull(next);
        return next;
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // The id may be missing from a layout, hence the null check. isShown also needs every
        // ancestor to be visible, not just the view itself.
        return v != null && v.isShown();
    }

    @Test
    public void launcherRoutesLoggedInUserToCentral() {
        session("tom@users.test", "password2");
        Intent next = route();
        assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
        // The flags are masked because MainActivity may add other flags; only CLEAR_TASK must be
        // present.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The saved user's email proves the login result was stored on the device, not just held
        // in the cookie.
        assertEquals("tom@users.test", UserApi.getSavedUser(app()).getEmail());
        Activity central = Screens.start(next);
        assertTrue(shown(central, R.id.container));
    }

    @Test
    public void launchExtrasRouteToTheirScreens() {
        session(null, null);
        // Without a session, an event link leads to the guest screen, carrying the event itself as
        // a serializable extra.
        Intent guest = route("event_id", PIZZA);
        assertEquals(GuestCentralActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("Pizza night", ((Event) guest.getSerializableExtra("keyEvent")).getName());
        assertTrue(Screens.texts(Screens.start(guest).getWindow().getDecorView()).contains("Pizza night"));

        session("tom@users.test", "password2");
        route();
        Intent event = route("action", "event-invitation", "uuid", PIZZA);
        assertEquals(CentralActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(PIZZA, ((Event) event.getSerializableExtra("keyEvent")).getUuid());
        Intent friend = route("action", "friend-request", "uuid", LENA);
        assertEquals(LENA, ((User) friend.getSerializableExtra("keyOtherUserId")).getUuid());
        // For chat pushes the event uuid comes inside the JSON in "data", and it is passed on as
        // the EVENT_ID string extra.
        Intent chat = route("action", "event-message", "data", "{\"uuid\":\"" + PIZZA + "\"}");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PIZZA, chat.getStringExtra("EVENT_ID"));
        // a push the app can't follow (a chat message without its data, an event that is gone) opens the welcome screen
        assertEquals(WelcomeActivity.class.getName(), route("action", "event-message").getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), route("action", "event-invitation", "uuid", "no-such-event").getComponent().getClassName());
    }

    @Test
    public void linksToAGonePlaceOrToAnEventWithoutAnswerOpenWelcome() {
        session("tom@users.test", "password2");
        // A partner uuid the server does not know falls back to the welcome screen, just like a
        // vanished event.
        assertEquals(WelcomeActivity.class.getName(), route("partner_id", "8d1f3c2a-0001-4000-8000-0000000000ff").getComponent().getClassName());
        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        assertEquals(WelcomeActivity.class.getName(), route("event_id", PIZZA).getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsOnboardingThenSignupAndLaterLaunchesSkipIt() {
        session(null, null);
        Intent welcome = route();
        // Starting the welcome screen on a first launch must itself start the onboarding, which is
        // the next intent captured below.
        Screens.start(welcome);
        Intent next = Screens.nextStarted(60000);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        Activity onboarding = Screens.start(next);
        ViewPager pager = onboarding.findViewById(R.id.activity_onboarding_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] indicators = {R.id.fragment_first_onboarding_page_indicator, R.id.fragment_second_onboarding_page_indicator,
                R.id.fragment_third_onboarding_page_indicator, R.id.fragment_fourth_onboarding_page_indicator};
        for (int p = 0; p < 4; p++) {
            pager.setCurrentItem(p, false);
            Screens.waitFor(() -> true, 0);
            PageIndicatorView dots = onboarding.findViewById(indicators[p]);
            assertEquals(4, dots.getCount());
            assertEquals(p, dots.getSelection());
            List<Integer> colours = new ArrayList<>();
            // The overridden Canvas records each dot's paint colour in drawing order, so
            // colours.get(i) is taken to be dot i.
            dots.draw(new Canvas() {   // the dots show on the white page, the selected one in its own colour
                @Override
                public void drawCircle(float x, float y, float radius, Paint paint) {
                    colours.add(paint.getColor());
                }
            });
            // The next dot wraps around: on the last page, p = 3, it is compared with
            // colours.get(0).
            int selected = colours.get(p), other = colours.get((p + 1) % 4);
            assertNotEquals(selected, other);
            // Alpha 255 means opaque, and luminance below 0.6 keeps the dot dark enough for the
            // white page. Pure white, with luminance 1.0, would fail; black, at 0, passes.
            for (int colour : new int[]{selected, other}) assertTrue(Color.alpha(colour) == 255 && Color.luminance(colour) < 0.6f);
        }
        onboarding.findViewById(R.id.activity_onboarding_button_signup).performClick();
        Intent signup = Screens.nextStarted(60000);
        assertEquals(WelcomeActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(signup.getBooleanExtra("keySignup", false));
        Activity signupScreen = Screens.start(signup);
        assertTrue(shown(signupScreen, R.id.activity_welcome_checkbox_tc));

        // After the onboarding, a new launch lands on a screen that starts nothing else within 2 s
        // and stays open, so the onboarding is not shown again.
        Activity later = Screens.start(route());
        assertNull(Screens.nextStarted(2000));
        assertFalse(later.isFinishing());
    }

    @Test
    public void maintenanceShowsMessageAndUpdatesAskTheStandIn() {
        session(null, null);
        // Marking the first launch as done keeps the welcome screen from starting the onboarding,
        // which would otherwise be the intent this test sees.
        new PreferencesStore(app()).putString("keyFirstLaunch", "launched");
        JsonObject gate;
        synchronized (server.store()) {
            // The same JsonObject is kept so that the second phase and the finally block edit the
            // object the server reads.
            gate = server.store().rtdb.getAsJsonObject("check_version");
            gate.addProperty("android_app_available", false);
        }
        try {
            Screens.start(route());
            // The dialog appears asynchronously, so the test polls for up to 60 s rather than
            // checking right after the start.
            assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app().getString(R.string.maintenance_message), shadowOf(dialog).getMessage().toString());
            // A non-cancelable dialog cannot be dismissed with Back, so the app stays held in
            // maintenance.
            assertFalse(shadowOf(dialog).isCancelable());

            // Clearing Robolectric's record of the latest dialog lets the check below see only
            // dialogs from the second launch.
            ShadowAlertDialog.reset();
            synchronized (server.store()) {
                gate.addProperty("android_app_available", true);
                // Even with a mandatory version of 999999, far above any real version code, the
                // launch must end on the welcome screen with no dialog and no further activity.
                gate.addProperty("android_mandatory_version", 999999);
            }
            Activity welcome = Screens.start(route());
            assertNull(Screens.nextStarted(3000));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(shown(welcome, R.id.activity_welcome_button_login));
        } finally {
            synchronized (server.store()) {
                // Both gate fields go back to their open values (available, mandatory version 0)
                // even when an assertion fails, so later tests are not blocked.
                gate.addProperty("android_app_available", true);
                gate.addProperty("android_mandatory_version", 0);
            }
        }
    }

    @Test
    public void offlineScreenShowsAndReconnectRecreates() {
        session(null, null);
        Activity screen = Screens.start(route("event_id", PIZZA));
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // No active network plus the connectivity broadcast is how the test tells the app's
        // receivers that the device went offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> true, 0);
        assertTrue(shown(screen, R.id.no_connection_layout));
        assertFalse(shown(screen, R.id.container));
        screen.onBackPressed();
        // While offline, Back must not close the screen; it only covers the content with the
        // no-connection layout.
        assertFalse(screen.isFinishing());

        // A connected Wi-Fi network sent with the same broadcast brings the app back online. The
        // shared ConnectionState follows, and the offline layout goes away.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> true, 0);
        assertTrue(ConnectionState.INSTANCE.isConnected());
        assertFalse(shown(screen, R.id.no_connection_layout));
    }

    @Test
    public void blockedAnswerShowsBlockedScreenEverywhere() throws Exception {
        session("tom@users.test", "password2");
        Intent central = route();
        try {
            // The stub call must answer 200, or the test would go on with a user who is not
            // actually blocked on the server.
            assertEquals(200, stub("/stub/block", "{\"email\":\"tom@users.test\"}"));
            Activity screen = Screens.start(central);
            // The blocked layout appears only once a server answer for this screen reports the
            // block, hence the wait.
            assertTrue(Screens.waitFor(() -> shown(screen, R.id.user_blocked_layout), 60000));
            assertTrue(BlockedState.INSTANCE.isBlocked());
            Activity other = Screens.start(GuestCentralActivity.Companion.createIntent(app(), new Region(new Location2("[13.405 52.52]", "Berlin", null, null, "10178 Berlin"))));
            // The second screen shows the blocked layout without any wait because the shared
            // BlockedState is already set. resetShared clears it after the test.
            assertTrue(shown(other, R.id.user_blocked_layout));
        } finally {
            // The server-side block is lifted in finally so the user can log in again in other
            // tests.
            stub("/stub/block", "{\"email\":\"tom@users.test\",\"blocked\":false}");
        }
    }

    static void deliver(MyFirebaseMessagingService fcm, String... data) throws Exception {
        RemoteMessage.Builder b = new RemoteMessage.Builder("app@fcm.example");
        for (int k = 0; k < data.length; k += 2) b.addData(data[k], data[k + 1]);
        RemoteMessage m = b.build();
        // The service runs on its own thread, joined before returning, so it is off the main
        // thread as FCM delivery is and all its work is done before any assertion.
        Thread t = new Thread(() -> fcm.onMessageReceived(m));
        t.start();
        t.join();
    }

    static Intent tapOn(NotificationManager nm, String title) {
        Intent tap = null;
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (title.contentEquals(shadowOf(n).getContentTitle())) tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() throws Exception {
        AppDatabase.Companion.destroyDataBase();
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        String ev = "{\"uuid\":\"" + PIZZA + "\"}";
        deliver(fcm, "action", "event-message", "title", "Pizza night", "message", "Lena: hi", "data", ev);
        deliver(fcm, "action", "event-message", "title", "Pizza night", "message", "Lena: see you", "data", ev);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Two messages for one event leave a single notification, so the second replaced the first
        // rather than adding a new one.
        assertEquals(1, posted.size());
        assertEquals("Lena: see you", shadowOf(posted.get(0)).getContentText().toString());
        Intent chat = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PIZZA, chat.getStringExtra("EVENT_ID"));
        Integer[] count = {null};
        // The counter is read on a separate thread, like the service calls, and the join makes
        // count[0] visible before the assertion.
        Thread t = new Thread(() -> count[0] = AppDatabase.Companion.getAppDataBase(app()).chatCounterDao().getChatCounter(PIZZA).getMessageCounter());
        t.start();
        t.join();
        // The counter counts both messages, 2, even though only one notification is left.
        assertEquals(Integer.valueOf(2), count[0]);

        deliver(fcm, "action", "event-invitation", "title", "Invitation", "message", "Lena invites you", "data", ev);
        deliver(fcm, "action", "friend-request", "title", "Friend request", "message", "Lena wants to be friends", "data", "{\"uuid\":\"" + LENA + "\"}");
        // The login comes after the invitation and friend request were posted, so their taps are
        // routed for a logged-in user.
        session("tom@users.test", "password2");
        route();
        fcm.onNewToken("device-token-2");
        // The wait ends once the server store lists the new token for TOM, that is, after the app
        // sent the token refreshed by onNewToken.
        Screens.waitFor(() -> { synchronized (server.store()) { return server.store().users.get(TOM).pushTokens.contains("device-token-2"); } }, 60000);
        // each notification's tap opens its own target through MainActivity
        Screens.start(tapOn(nm, "Invitation"));
        Intent next = Screens.nextStarted(60000);
        assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PIZZA, ((Event) next.getSerializableExtra("keyEvent")).getUuid());
        Screens.start(tapOn(nm, "Friend request"));
        next = Screens.nextStarted(60000);
        assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LENA, ((User) next.getSerializableExtra("keyOtherUserId")).getUuid());
        synchronized (server.store()) {
            assertTrue(server.store().users.get(TOM).pushTokens.contains("device-token-2"));
        }
    }
}
