/*
 * Robolectric tests drive the friends list, another user's profile and the add-partner form
 * against the stub server, then check both what the screens show and what the server's store
 * holds. Each test logs in through the app's own API with logIn and seeds pending requests
 * straight into the store with request. It then starts each activity itself with Screens.start and
 * polls with Screens.waitFor until the asynchronous answers have reached the views. Every read or
 * write of server.store(), including those inside friends and request, is synchronized on the
 * store object.
 */
package com.fenvora;

import static com.fenvora.LoginSignupTest.app;
import static com.fenvora.LoginSignupTest.click;
import static com.fenvora.LoginSignupTest.dialogText;
import static com.fenvora.LoginSignupTest.find;
import static com.fenvora.LoginSignupTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.AddPartnerActivity;
import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.LoginActivity;
import com.fenvora.activities.MyFriendsActivity;
import com.fenvora.activities.WelcomeActivity;
import com.fenvora.api.ApiCallback;
import com.fenvora.api.UserApi;
import com.fenvora.cache.UserCache;
import com.fenvora.model.User;
import com.fenvora.stubserver.Store;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

import kotlin.Unit;

/** Issue 15: my friends, another user's profile and friend requests, add a partner place. */
@RunWith(RobolectricTestRunner.class)
public class FriendsPartnerTest extends JobTest {
    /**
     * User ids used as keys into server.store().users; friends calls get on both ids, so each must
     * already exist in the store or it throws a NullPointerException.
     */
    static final String LENA = "3f0c9a10-0002-4000-8000-000000000001", TOM = "3f0c9a10-0002-4000-8000-000000000002";

    /**
     * Runs before each test so the Picasso provider is set up under the app's authority; the
     * screens below load images through Picasso and need that setup.
     */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    @Test
    public void myFriendsFromProfileAcceptThenRemove() {
        logIn("lena@users.test", "password1");
        // Seeded before any screen starts, so the first fetch of pending requests already contains
        // it.
        request(TOM, LENA);
        Activity central = Screens.start(CentralActivity.IntentFactory.createIntent(app()));
        // The profile fragment is attached asynchronously, so the button is looked up only once it
        // exists.
        assertTrue(Screens.waitFor(() -> central.findViewById(R.id.fragment_profile_button_my_friends) != null, 60000));
        click(central.findViewById(R.id.fragment_profile_button_my_friends));
        // Robolectric records the intent without launching it, so the test checks its target and
        // starts the friends screen itself.
        Intent next = Screens.nextStarted(60000);
        assertEquals(MyFriendsActivity.class.getName(), next.getComponent().getClassName());
        Activity f = Screens.start(next);
        View pending = f.findViewById(R.id.activity_my_friends_pending_requests), pendingList = f.findViewById(R.id.activity_my_friends_pending_recyclerview);
        View friends = f.findViewById(R.id.activity_my_friends_friends_recyclerview);
        assertTrue(Screens.waitFor(() -> Screens.texts(pendingList).startsWith("Tom"), 60000));
        click(find(pendingList, "Accept"));
        // Accepting has to do two things: move the sender into the friends list, and hide the
        // pending section once its list is empty.
        assertTrue(Screens.waitFor(() -> Screens.texts(friends).startsWith("Tom") && pending.getVisibility() == View.GONE, 60000));
        // Checks the relation on the server in both directions, not just what the list shows.
        assertTrue(friends(LENA, TOM));
        click(find(friends, "Remove"));
        assertTrue(Screens.waitFor(() -> Screens.texts(friends).isEmpty(), 60000));
        synchronized (server.store()) {
            // The OR inside assertFalse means removal must drop the link on both sides; if either
            // user still lists the other, the test fails.
            assertFalse(server.store().users.get(LENA).friends.contains(TOM) || server.store().users.get(TOM).friends.contains(LENA));
        }
    }

    @Test
    public void myFriendsRejectAndServerRefusal() {
        logIn("lena@users.test", "password1");
        request(TOM, LENA);
        // The friends screen is opened directly here, without going through the profile.
        Activity f = Screens.start(MyFriendsActivity.Companion.newIntent(app()));
        View pendingList = f.findViewById(R.id.activity_my_friends_pending_recyclerview);
        assertTrue(Screens.waitFor(() -> Screens.texts(pendingList).startsWith("Tom"), 60000));
        synchronized (server.store()) {
            server.store().users.remove(TOM);   // the sender deleted his account meanwhile
        }
        click(find(pendingList, "Reject"));
        // The refusal is shown in a dialog whose text starts with the server's detail message
        // under a "Detail:" heading.
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("Detail:\nUser not found.\n"), 60000));
    }

    @Test
    public void pendingRowRecycledForAnotherSenderDropsTheFormerOne() throws Exception {
        // A freshly signed-up user gives the list a second sender.
        String ann = LoginSignupTest.user(LoginSignupTest.newUser()).uuid;
        logIn("lena@users.test", "password1");
        request(TOM, LENA);
        request(ann, LENA);
        RecyclerView pending = Screens.start(MyFriendsActivity.Companion.newIntent(app())).findViewById(R.id.activity_my_friends_pending_recyclerview);
        // Both rows must be bound before recycling, or positionOf could not find the row to reuse.
        assertTrue(Screens.waitFor(() -> Screens.texts(pending).contains("Tom") && Screens.texts(pending).contains("Ann"), 60000));
        UserCache.INSTANCE.getUsers().remove(ann);   // Ann's lookup is still on its way when Tom's row is recycled for her
        int tom = Screens.positionOf(pending, "Tom");
        // With exactly two rows at positions 0 and 1, 1 - tom is the other position: if tom is 0,
        // the view at 0 is rebound to position 1.
        View row = Screens.recycled(pending, tom, 1 - tom);
        // While the new sender's lookup is still pending, the recycled row must already have
        // dropped the former sender's name.
        assertFalse(Screens.texts(row).contains("Tom"));
        click(row.findViewById(R.id.layout_friend_pending_requests_item_accept_button));
        // waitFor returning false after 2000 ms means the accept never befriended the former
        // sender. The button therefore acts on the row's current binding, not the old one.
        assertFalse(Screens.waitFor(() -> friends(LENA, TOM), 2000));
        synchronized (server.store()) {
            // Clears the pending requests this test left in the store.
            server.store().friendRequests.clear();
        }
    }

    @Test
    public void otherUsersProfileFriendControlsFollowTheRelation() {
        logIn("lena@users.test", "password1");
        request(TOM, LENA);
        // The profile intent is built from a User fetched through the API, so it shows the fields
        // the server returns.
        Activity central = Screens.start(CentralActivity.IntentFactory.createProfileIntent(app(), userByUuid(TOM), false));
        assertTrue(Screens.waitFor(() -> central.findViewById(R.id.fragment_foody_user_imageview_add_friend) != null, 60000));
        View add = central.findViewById(R.id.fragment_foody_user_imageview_add_friend), cancel = central.findViewById(R.id.fragment_foody_user_imageview_cancel_request);
        View acceptReject = central.findViewById(R.id.fragment_foody_user_layout_accept_reject_friend), unfriend = central.findViewById(R.id.fragment_foody_user_imageview_remove_friend);
        assertTrue(text(central, R.id.fragment_foody_user_name_plus_age).startsWith("Tom"));
        // The organised and joined event counts come from the store's seed data for this user: "1"
        // and "0".
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(text(central, R.id.fragment_foody_user_textview_organized_event_count), text(central, R.id.fragment_foody_user_textview_joined_event_count)));
        // The user shown has sent a request to the logged-in user, so the profile must offer
        // accept/reject instead of add.
        assertTrue(Screens.waitFor(() -> acceptReject.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE, 60000));
        click(central.findViewById(R.id.fragment_foody_user_button_accept_friend));
        assertTrue(Screens.waitFor(() -> unfriend.getVisibility() == View.VISIBLE && acceptReject.getVisibility() == View.GONE, 60000));
        assertTrue(friends(LENA, TOM));
        click(unfriend);
        // Unfriending asks for confirmation; the test presses the dialog's yes button.
        click(find(LoginSignupTest.latestDialogView(), central.getString(R.string.yes)));
        assertTrue(Screens.waitFor(() -> add.getVisibility() == View.VISIBLE && unfriend.getVisibility() == View.GONE, 60000));
        assertFalse(friends(LENA, TOM));
        click(add);
        assertTrue(Screens.waitFor(() -> cancel.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE, 60000));
        synchronized (server.store()) {
            // The newly added request is at index 0, so accepting earlier must have taken the old
            // request out of the list; its source must be the logged-in user.
            assertEquals(LENA, server.store().friendRequests.get(0).source);
        }
        click(cancel);
        click(find(LoginSignupTest.latestDialogView(), central.getString(R.string.yes)));
        assertTrue(Screens.waitFor(() -> add.getVisibility() == View.VISIBLE && cancel.getVisibility() == View.GONE, 60000));
        synchronized (server.store()) {
            // Cancelling must delete the request on the server, not only switch the buttons back.
            assertTrue(server.store().friendRequests.isEmpty());
        }
    }

    @Test
    public void addPartnerPlaceFromThePartnerLoginLauncher() throws Exception {
        // The launcher lists the package's MAIN/LAUNCHER activities; the partner login is LoginActivity's entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // Picks LoginActivity's entry among the package's launcher activities; get() fails the
        // test if the manifest has no such entry.
        ResolveInfo entry = app().getPackageManager().queryIntentActivities(main, 0).stream()
                .filter(r -> r.activityInfo.name.equals(LoginActivity.class.getName())).findFirst().get();
        assertEquals("Fenvora partner login", entry.loadLabel(app().getPackageManager()).toString());
        // The launcher intent is copied and retargeted, so the activity starts with the same
        // action and category as a real launch.
        Activity login = Screens.start(new Intent(main).setClassName(app(), entry.activityInfo.name));
        ((TextView) login.findViewById(R.id.email_edittext)).setText("lena@users.test");
        ((TextView) login.findViewById(R.id.password_edittext)).setText("password1");
        click(login.findViewById(R.id.login_btn));
        assertEquals(CentralActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
        // The add-partner button is on the login screen itself, which stays available after login
        // has already opened the central screen.
        click(login.findViewById(R.id.add_partner));
        Intent next = Screens.nextStarted(60000);
        assertEquals(AddPartnerActivity.class.getName(), next.getComponent().getClassName());
        Activity p = Screens.start(next);
        Spinner categories = p.findViewById(R.id.activity_add_partner_categories);
        // Waits for the four categories from the server before using the form.
        assertTrue(Screens.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4, 60000));
        ((TextView) p.findViewById(R.id.activity_add_partner_opening_hour)).setText("hours of an earlier place");
        // The location field opens an autocomplete screen for a result. The test runs that screen
        // by hand and passes its result back in the next lines.
        click(p.findViewById(R.id.activity_add_partner_location));
        IntentForResult places = shadowOf(p).getNextStartedActivityForResult();
        Activity autocomplete = Screens.start(places.intent);
        assertTrue(Screens.waitFor(() -> listOf(autocomplete).getCount() == 2, 60000));
        shadowOf(listOf(autocomplete)).performItemClick(0);
        shadowOf(p).receiveResult(places.intent, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
        assertEquals("Kiez Kantine", text(p, R.id.activity_add_partner_name));
        assertEquals("+49 30 2000001", text(p, R.id.activity_add_partner_phone));
        assertEquals("Oranienstraße 12, 10999 Berlin", text(p, R.id.activity_add_partner_location));
        // The text typed before the place was chosen must be replaced when the details load, so
        // stale hours never carry over.
        assertTrue(Screens.waitFor(() -> text(p, R.id.activity_add_partner_opening_hour).isEmpty(), 60000));   // the place details arrived
        String[] hours = {"11:00-22:00", "11:00-22:00", "11:00-22:00", "11:00-22:00", "11:00-23:00", "12:00-23:00", "closed"};
        ((TextView) p.findViewById(R.id.activity_add_partner_opening_hour)).setText(String.join("\n", hours));   // one day a line

        // Granted beforehand so the image click goes on to start the picker for a result.
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        click(p.findViewById(R.id.activity_add_partner_image));
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(603, pick.requestCode);
        // Returns a PNG file from the test helpers as the picked image's URI.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        assertNotNull(((ImageView) p.findViewById(R.id.activity_add_partner_image)).getDrawable());

        click(p.findViewById(R.id.activity_add_partner_save_partner));
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("Welcome to Acme Family Kiez Kantine"), 60000));
        synchronized (server.store()) {
            Store.Place place = server.store().places.values().stream().filter(x -> x.name.equals("Kiez Kantine")).findFirst().get();
            // The stored place combines the phone from the autocomplete result, a maxPrice of 2,
            // the two coordinates location[0] and location[1], and the chosen category's English
            // name.
            assertEquals(Arrays.asList("+49 30 2000001", 2, 13.419, 52.501, "Restaurant"), Arrays.asList(place.phone, place.maxPrice,
                    place.location[0], place.location[1], server.store().categories.get(place.categoryId).name("en")));
            assertEquals(Arrays.asList(hours), place.openingHours);
        }
        // Leaving the partner login with back leads to the welcome screen.
        login.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
    }

    @Test
    public void addPartnerRefusedForNonStaff() {
        logIn("tom@users.test", "password2");
        Activity p = Screens.start(new Intent(app(), AddPartnerActivity.class));
        Spinner categories = p.findViewById(R.id.activity_add_partner_categories);
        // Waits until the categories have loaded, so saving does not run against an empty form.
        assertTrue(Screens.waitFor(() -> categories.getAdapter() != null, 60000));
        ((TextView) p.findViewById(R.id.activity_add_partner_name)).setText("Tom's Grill");
        click(p.findViewById(R.id.activity_add_partner_save_partner));
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("I couldn't add the partner"), 60000));
        synchronized (server.store()) {
            // The refusal must leave no place with this name in the store.
            assertTrue(server.store().places.values().stream().noneMatch(x -> x.name.equals("Tom's Grill")));
        }
    }

    @Test
    public void addPartnerAfterTheSessionEndedIsRefusedAndWithoutAnswerHasNoCategories() {
        logIn("lena@users.test", "password1");
        Activity p = Screens.start(new Intent(app(), AddPartnerActivity.class));
        Spinner categories = p.findViewById(R.id.activity_add_partner_categories);
        assertTrue(Screens.waitFor(() -> categories.getAdapter() != null, 60000));
        ((TextView) p.findViewById(R.id.activity_add_partner_name)).setText("Late Bar");
        Ion.getDefault(app()).getCookieMiddleware().clear();   // the session has ended: the server answers 450
        click(p.findViewById(R.id.activity_add_partner_save_partner));
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("I couldn't add the partner"), 60000));

        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        Activity offline = Screens.start(new Intent(app(), AddPartnerActivity.class));
        // The condition is never true, so this always waits the full 2000 ms, giving the category
        // request time to fail.
        Screens.waitFor(() -> false, 2000);
        // With no answer, the spinner never gets an adapter.
        assertNull(((Spinner) offline.findViewById(R.id.activity_add_partner_categories)).getAdapter());
    }

    // ---- helpers

    static ListView listOf(Activity a) {
        // The autocomplete screen's list is the first child of its content view.
        return (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static boolean friends(String a, String b) {
        synchronized (server.store()) {
            // Only a two-way link counts as friends.
            return server.store().users.get(a).friends.contains(b) && server.store().users.get(b).friends.contains(a);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in through the app's API and saves the user as the login screen does. */
    static void logIn(String email, String password) {
        // A bare throwaway activity serves as the host that UserApi.login needs.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // One-element arrays let the callbacks set values the waiting lambda can read.
        boolean[] done = {false};
        UserApi.login(host, email, password, new ApiCallback() {
            public void onSuccess() {
                // Login alone is not enough: done becomes true only after the current user has
                // been fetched and saved as the login screen saves it.
                UserApi.getCurrentUser(app(), u -> { UserApi.saveUser(app(), u); done[0] = true; return Unit.INSTANCE; });
            }
            // Any failure path throws, so a wrong login stops the test instead of letting it time
            // out.
            public void onError(String message) { throw new AssertionError(message); }
            public void onNoResponse() { throw new AssertionError("no response"); }
            public void onUnauthorized() { throw new AssertionError("unauthorized"); }
        });
        // Blocks until the user has been saved, because the tests' screens read the saved user.
        assertTrue(Screens.waitFor(() -> done[0], 60000));
    }

    static User userByUuid(String uuid) {
        User[] found = {null};
        UserApi.getUserByUuid(app(), uuid, u -> { found[0] = u; return Unit.INSTANCE; });
        // Polls until the async lookup has filled the slot; an id the server never answers for
        // fails the assertion.
        assertTrue(Screens.waitFor(() -> found[0] != null, 60000));
        return found[0];
    }

    /** A friend request already pending on the server. */
    static void request(String from, String to) {
        synchronized (server.store()) {
            // Built directly in the store, so the request exists without any app call.
            Store.FriendRequest q = new Store.FriendRequest();
            q.source = from;
            q.destination = to;
            q.created = "2026-01-01T10:00:00.000000Z";
            server.store().friendRequests.add(q);
        }
    }
}
