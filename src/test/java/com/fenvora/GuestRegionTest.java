/*
 * Robolectric tests cover choosing a region: as a guest browsing events after picking one, and as
 * a logged-in user whose new region is saved on the server. The helpers chain together. rowWith
 * forces a layout so the RecyclerView binds its rows, and waitRow polls it. pick takes the
 * SelectRegionActivity the caller has just started for a result, taps a region and feeds the
 * picker's result back to the caller, so the caller must already have opened the picker.
 * guestPicksBerlin runs that whole path from a start with no session.
 */
package com.fenvora;

import static com.fenvora.StartRoutingTest.app;
import static com.fenvora.StartRoutingTest.route;
import static com.fenvora.StartRoutingTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.GuestCentralActivity;
import com.fenvora.activities.SelectRegionActivity;
import com.fenvora.api.UserApi;
import com.fenvora.fragments.GuestEventFragment;
import com.fenvora.stubserver.Store;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Issue 9: browse as a guest in a chosen region, and choose a region as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class GuestRegionTest extends JobTest {
    /**
     * Ids used as keys into the stub store and as the partner_id route argument; users.get(TOM)
     * would return null for an id missing from the seed data.
     */
    static final String TOM = "3f0c9a10-0002-4000-8000-000000000002", SOLE = "8d1f3c2a-0001-4000-8000-000000000001";

    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    static View rowWith(RecyclerView list, String text) {
        // A fixed 1080×4000 pixel measure and layout makes the RecyclerView create and bind its
        // visible rows; rows past that height are never checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static View waitRow(Activity a, int listId, String text) {
        View[] row = {null};
        // The lambda keeps the found row in row[0]; if the row never appears, the searched text
        // becomes the failure message.
        assertTrue(text, Screens.waitFor(() -> (row[0] = rowWith(a.findViewById(listId), text)) != null, 60000));
        return row[0];
    }

    /** From the app's start with no session: the welcome screen's guest button, and Berlin picked as the region. */
    static Activity guestPicksBerlin() {
        session(null, null);
        // Marking first launch as done sends route to the welcome screen. Without the mark, the
        // route goes to onboarding, as the onboarding test shows.
        new PreferencesStore(app()).putString("keyFirstLaunch", "launched");
        Activity welcome = Screens.start(route());
        welcome.findViewById(R.id.activity_welcome_button_guest).performClick();
        pick(welcome, "Berlin");
        return welcome;
    }

    /** Runs the region picker the caller started, taps the region, and hands the picker's answer back to the caller. */
    static void pick(Activity caller, String region) {
        Screens.waitFor(() -> true, 0);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SelectRegionActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity picker = Screens.start(asked.intent);
        // Clicking the region's container is what selects it.
        waitRow(picker, R.id.activity_select_region_recyclerview, region).findViewById(R.id.layout_item_region_container).performClick();
        // The picker is expected to finish by itself after a tap.
        assertTrue(Screens.waitFor(picker::isFinishing, 60000));
        // Hands the picker's result code and data back as if the system had returned them.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.waitFor(() -> true, 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void guestPicksRegionAndBrowsesItsEvents() {
        Activity welcome = guestPicksBerlin();
        Intent next = Screens.nextStarted(60000);
        assertEquals(GuestCentralActivity.class.getName(), next.getComponent().getClassName());
        Activity guest = Screens.start(next);
        // The Berlin event list must contain this event.
        waitRow(guest, R.id.fragment_events_recyclerview_event_container, "Pizza night").performClick();
        assertTrue(Screens.waitFor(() -> guest.findViewById(R.id.fragment_event_details_textview_title) != null, 60000));
        assertEquals("Pizza night", text(guest, R.id.fragment_event_details_textview_title));
        guest.findViewById(R.id.fragment_event_details_button_join_event).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
        Dialog ask = ShadowDialog.getLatestDialog();
        // A guest who tries to join gets a dialog asking for a user account.
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains(app().getString(R.string.popup_user_needed_title)));
    }

    @Test
    public void regionPickerWithoutAnswerSaysSo() {
        session(null, null);
        new PreferencesStore(app()).putString("keyFirstLaunch", "launched");
        Activity welcome = Screens.start(route());
        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        welcome.findViewById(R.id.activity_welcome_button_guest).performClick();
        // The guest button starts the region picker for a result, which the test then starts
        // itself.
        Screens.waitFor(() -> true, 0);
        ShadowActivity.IntentForResult asked = shadowOf(welcome).getNextStartedActivityForResult();
        Screens.start(asked.intent);
        // With the connection refused, the picker shows a no-network message.
        assertTrue(Screens.waitFor(() -> LoginSignupTest.dialogText().contains(app().getString(R.string.no_network_connection)), 60000));
    }

    @Test
    public void onboardingGuestPathAndRegionChangeReloadEvents() {
        session(null, null);
        Screens.start(route());
        // Without the first-launch mark, route's next screen is onboarding.
        Activity onboarding = Screens.start(Screens.nextStarted(60000));
        onboarding.findViewById(R.id.activity_onboarding_button_as_guest).performClick();
        pick(onboarding, "Hamburg");
        Activity guest = Screens.start(Screens.nextStarted(60000));
        // The guest path through onboarding marks first launch as done.
        assertEquals("launched", new PreferencesStore(app()).getString("keyFirstLaunch"));
        // Hamburg has no events, so the no-data view shows.
        assertTrue(Screens.waitFor(() -> guest.findViewById(R.id.fragment_events_linearlayout_nodata).isShown(), 60000));
        assertEquals("Hamburg", text(guest, R.id.fragment_events_textview_user_city));

        guest.findViewById(R.id.fragment_events_linearlayout_change_region).performClick();
        pick(guest, "Berlin");
        // After the change to Berlin, the event list reloads for the new region and hides the
        // no-data view.
        waitRow(guest, R.id.fragment_events_recyclerview_event_container, "Pizza night");
        assertEquals("Berlin", text(guest, R.id.fragment_events_textview_user_city));
        assertFalse(guest.findViewById(R.id.fragment_events_linearlayout_nodata).isShown());
    }

    @Test
    public void guestOpensPlaceLinkWithItsVouchers() {
        session(null, null);
        // A route carrying partner_id opens the guest central screen on that place's vouchers.
        Intent next = route("partner_id", SOLE);
        assertEquals(GuestCentralActivity.class.getName(), next.getComponent().getClassName());
        Activity place = Screens.start(next);
        assertEquals("Trattoria Sole", text(place, R.id.fragment_voucher_details_textview_name));
        waitRow(place, R.id.fragment_voucher_details_recyclerview_vouchers, "Pizza for two");
    }

    @Test
    public void loggedInUserChangesRegionOnServer() throws Exception {
        session("tom@users.test", "password2");
        // The stub endpoint makes this user premium; it must answer 200.
        assertEquals(200, stub("/stub/premium", "{\"email\":\"tom@users.test\"}"));
        Activity central = Screens.start(route());
        assertTrue(Screens.waitFor(() -> central.findViewById(R.id.linearLayoutCityContainer) != null, 60000));
        central.findViewById(R.id.linearLayoutCityContainer).performClick();
        pick(central, "Hamburg");
        assertTrue(Screens.waitFor(() -> "Hamburg".equals(text(central, R.id.textViewUserCity)), 60000));
        // The saved user's location keeps the region's postcode and city in its country field.
        assertEquals("20095 Hamburg", UserApi.getSavedUser(app()).getLocation().getCountry());
        synchronized (server.store()) {
            Store.User tom = server.store().users.get(TOM);
            // The server stored the region's coordinate with a tolerance of 1e-6.
            assertEquals(9.9937, tom.location[0], 1e-6);
            // The region update must not drop the premium flag set before.
            assertTrue(tom.isPremium());
        }
        // Asked again: the row that showed the chosen Hamburg, recycled for Berlin, has no check.
        central.findViewById(R.id.linearLayoutCityContainer).performClick();
        Screens.waitFor(() -> true, 0);
        RecyclerView regions = Screens.start(shadowOf(central).getNextStartedActivityForResult().intent).findViewById(R.id.activity_select_region_recyclerview);
        // The picker lists three regions.
        assertTrue(Screens.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getItemCount() == 3, 60000));
        // Rebinds the view that showed Hamburg, the current choice, to Berlin; the check icon must
        // not stay on the reused view.
        View berlin = Screens.recycled(regions, Screens.positionOf(regions, "Hamburg"), Screens.positionOf(regions, "Berlin"));
        assertEquals(View.INVISIBLE, berlin.findViewById(R.id.layout_item_region_imageview_check).getVisibility());
    }

    @Test
    public void userWithoutLocationIsSentToThePicker() {
        synchronized (server.store()) {
            // With no location on the server, the central screen sends the user to the picker.
            server.store().users.get(TOM).location = null;
        }
        session("tom@users.test", "password2");
        Activity central = Screens.start(route());
        Screens.waitFor(() -> true, 0);
        ShadowActivity.IntentForResult asked = shadowOf(central).peekNextStartedActivityForResult();
        assertEquals(SelectRegionActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The default is true, so the test fails both when the extra is missing and when it lets
        // the user go back without choosing.
        assertFalse(asked.intent.getBooleanExtra("keyCanGoBack", true));
        pick(central, "München");
        assertTrue(Screens.waitFor(() -> "München".equals(text(central, R.id.textViewUserCity)), 60000));
        synchronized (server.store()) {
            // The server stored the chosen region's coordinate.
            assertEquals(11.582, server.store().users.get(TOM).location[0], 1e-6);
        }
    }

    /** Find 25: one press of the back key leaves a guest's event details once. */
    @Test
    public void oneBackKeyPressLeavesTheGuestsEventDetailsOnce() {
        Activity welcome = guestPicksBerlin();
        FragmentActivity guest = (FragmentActivity) Screens.start(Screens.nextStarted(60000));
        waitRow(guest, R.id.fragment_events_recyclerview_event_container, "Pizza night").performClick();
        assertTrue(Screens.waitFor(() -> guest.findViewById(R.id.fragment_event_details_textview_title) != null, 60000));
        // Counts the GuestEventFragment creations that Screens.created reports for this activity;
        // after one back press, exactly one list may appear.
        AtomicInteger lists = Screens.created(guest, GuestEventFragment.class);
        Screens.pressBackKey(guest);
        assertTrue(Screens.waitFor(() -> guest.findViewById(R.id.fragment_events_recyclerview_event_container) != null, 60000));
        // A further 200 ms wait lets any duplicate creation happen before the count is read.
        Screens.waitFor(() -> false, 200);
        assertEquals(1, lists.get());
    }
}
