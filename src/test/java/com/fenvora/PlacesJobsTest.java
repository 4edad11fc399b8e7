/*
 * Robolectric tests that drive the app's place screens against the stub server: a category's place
 * list with region switching, a place's details, rating a place, and the notifications list. Most
 * tests log in, start CentralActivity (or MainActivity for a push), wait for a fragment, then
 * assert on its visible text, view state or the intents it starts. Data is changed in the shared
 * server store under the store's lock and put back afterwards, mostly in finally blocks, so later
 * tests see the seeded data. Login, clicks and polling waits come from PaidJobsTest and Screens.
 */
package com.fenvora;

import static com.fenvora.PaidJobsTest.SOLE;
import static com.fenvora.PaidJobsTest.TOM;
import static com.fenvora.PaidJobsTest.central;
import static com.fenvora.PaidJobsTest.click;
import static com.fenvora.PaidJobsTest.login;
import static com.fenvora.PaidJobsTest.place;
import static com.fenvora.PaidJobsTest.shown;
import static com.fenvora.PaidJobsTest.tom;
import static com.fenvora.PaidJobsTest.waitShown;
import static com.fenvora.PaidJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.EventPaymentActivity;
import com.fenvora.activities.MainActivity;
import com.fenvora.api.UserApi;
import com.fenvora.fragments.EventDetailsFragment;
import com.fenvora.fragments.FoodyUserFragment;
import com.fenvora.fragments.LandingFragment;
import com.fenvora.fragments.NotificationsFragment;
import com.fenvora.fragments.RatePlaceFragment;
import com.fenvora.fragments.VoucherDetailsFragment;
import com.fenvora.fragments.VoucherFragment;
import com.fenvora.fragments.VoucherRedeemFragment;
import com.fenvora.model.VoucherPlace;
import com.fenvora.stubserver.Store;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.ArrayList;
import java.util.UUID;

/** Issue 12: places of a category, a place's details, rate a place, my notifications. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest extends JobTest {
    /**
     * Seeded uuids: CURRY is the place the tests expect to be titled Curry Eck; LENA is the user
     * who writes the review and sends the friend and event news.
     */
    private static final String CURRY = "8d1f3c2a-0001-4000-8000-000000000002", LENA = "3f0c9a10-0002-4000-8000-000000000001";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next activity intent recorded by Robolectric, so each call consumes one; calls must
     * follow the order in which the screen started activities, and it gives null when none is
     * left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits until the list's text shows the wanted text, then returns the first attached row that
     * contains it; a row whose text never appears makes waitUntil fail, and a match not among the
     * attached children throws an AssertionError carrying the text.
     */
    private static View child(RecyclerView list, String text) {
        waitUntil(() -> Screens.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++)
            if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text);
    }

    /**
     * Runs the Picasso setup from PaidJobsTest before every test.
     */
    @org.junit.Before
    public void providers() {
        PaidJobsTest.picasso();
    }

    /**
     * Shared start point: logs in as Tom, opens CentralActivity and returns once the landing
     * fragment's home content has loaded.
     */
    private FragmentActivity home() {
        login(TOM, "password2");
        FragmentActivity a = central(new Intent(app, CentralActivity.class));
        waitShown(a, LandingFragment.class);
        Screens.homeLoaded(a);
        return a;
    }

    // ---- J24 places of a category

    @Test
    public void categoryListsTheRegionsPlacesAndATapOpensThePlace() {
        List<String> images;
        // The list is replaced by a one-element subList view; the original reference is kept in
        // images so it can be put back.
        synchronized (server.store()) {   // Curry Eck with a single photo
            images = server.store().places.get(CURRY).images;
            server.store().places.get(CURRY).images = images.subList(0, 1);
        }
        FragmentActivity a = home();
        // Granting fine location and setting a last known GPS fix lets the list compute distances,
        // which the assertion on " km" or " m" checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(restaurants(a));
        VoucherFragment list = waitShown(a, VoucherFragment.class);
        RecyclerView places = list.getView().findViewById(R.id.fragment_voucher_recyclerview_place_container);
        View sole = child(places, "Trattoria Sole");
        String shown = Screens.texts(list.getView());
        // The header must show region and category, Curry Eck must be listed with its single
        // photo, and Kaffeehaus must be absent from the restaurant list.
        assertTrue(shown, shown.contains("Berlin") && shown.contains("Restaurant") && shown.contains("Curry Eck") && !shown.contains("Kaffeehaus"));
        // A distance is shown either in kilometres or in metres; " m" is matched with the line
        // break after it so that words containing " m" do not count.
        assertTrue(shown, shown.contains(" km") || shown.contains(" m\n"));
        click(sole);
        VoucherDetailsFragment details = waitShown(a, VoucherDetailsFragment.class);
        assertEquals("Trattoria Sole", details.textViewPlaceName.getText().toString());
        // Puts the original image list back for later tests.
        synchronized (server.store()) { server.store().places.get(CURRY).images = images; }
    }

    /** A restaurant of the region on the server; returns its uuid. */
    private static String restaurant(String name, String region) {
        // Builds a restaurant (category 1) in the given region with a fixed location, the region
        // name as street, address and city, and two seed images, and stores it under a fresh
        // random uuid; callers here hold the store's lock.
        Store.Place p = new Store.Place();
        p.uuid = UUID.randomUUID().toString(); p.name = name; p.categoryId = 1; p.region = region; p.location = new double[]{10, 50};
        p.street = p.address = p.city = region; p.images = List.of("/media/seed/sole-1.png", "/media/seed/sole-2.png");
        server.store().places.put(p.uuid, p);
        return p.uuid;
    }

    @Test
    public void aNewRegionShowsOnlyItsOwnPlacesWhileTheOldOnesStillLoad() {
        List<String> added = new ArrayList<>();
        synchronized (server.store()) {
            // 400 extra Berlin places make forty pages, that is ten per page, so Berlin's later
            // pages are still loading when the region changes.
            for (int i = 0; i < 400; i++) added.add(restaurant("Kiez Kitchen " + i, "Berlin"));   // forty pages
            added.add(restaurant("Fischhaus", "Hamburg"));
        }
        try {
            FragmentActivity a = home();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            click(restaurants(a));
            VoucherFragment list = waitShown(a, VoucherFragment.class);
            RecyclerView places = list.placesRecyclerView;
            child(places, "Trattoria Sole");
            // Tapping the region container opens the region picker, where GuestRegionTest.pick
            // chooses the new region.
            click(list.linearLayoutContainer);
            GuestRegionTest.pick(a, "Hamburg");   // Berlin's later pages keep coming meanwhile
            child(places, "Fischhaus");
            // waitFor with a condition that is never true simply waits 2 s, giving Berlin's late
            // pages time to arrive before the list is checked for any of them.
            Screens.waitFor(() -> false, 2000);
            String shown = Screens.texts(places);
            assertTrue(shown, shown.contains("Fischhaus") && !shown.contains("Trattoria") && !shown.contains("Kiez"));

            click(list.linearLayoutContainer);
            GuestRegionTest.pick(a, "München");   // no restaurant there
            // München has no restaurant, so the empty-state layout must show and the list must be
            // hidden.
            waitUntil(() -> list.linearLayoutNoData.getVisibility() == View.VISIBLE && places.getVisibility() == View.GONE);

            // The user leaves the list before the server has taken the next region: its answer is still saved.
            click(list.linearLayoutContainer);
            // The picker is driven by hand here so the result can be delivered and the list left
            // at once: take the for-result intent, start the picker, tap Berlin, wait for it to
            // finish, then hand its result code and intent back to the activity.
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            android.app.Activity picker = Screens.start(asked.intent);
            GuestRegionTest.waitRow(picker, R.id.activity_select_region_recyclerview, "Berlin").findViewById(R.id.layout_item_region_container).performClick();
            waitUntil(picker::isFinishing);
            shadowOf(a).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ((CentralActivity) a).onBackRequested();
            a.getSupportFragmentManager().executePendingTransactions();
            // Although the list was left, the saved user's location must end up in Berlin, proving
            // the region answer is still stored.
            waitUntil(() -> UserApi.getSavedUser(app).getLocation().getCountry().endsWith("Berlin"));
            assertTrue(shown(a) instanceof LandingFragment);
        } finally {
            synchronized (server.store()) {
                added.forEach(server.store().places::remove);
                // The region changes also moved Tom on the server, so his seed location is written
                // back.
                tom().location = new double[]{13.4, 52.51};
            }
        }
    }

    /**
     * Returns the clickable card of the Restaurant row in the home categories list.
     */
    private static View restaurants(FragmentActivity a) {
        RecyclerView categories = a.findViewById(R.id.recyclerViewCategories);
        return child(categories, "Restaurant").findViewById(R.id.layout_item_categories_cardview_container);
    }

    @Test
    public void noAnswerForTheCategoryShowsTheOfflineScreen() {
        FragmentActivity a = home();
        // The card is found while the home screen is still served by the real server, before the
        // address is switched.
        View restaurants = restaurants(a);
        // server.url is pointed at a local address where connections are refused, and
        // app.onCreate() is run again so the app's setup uses it; the finally block reverses both
        // steps.
        System.setProperty("server.url", "http://127.0.0.1:9");
        try {
            app.onCreate();
            click(restaurants);
            waitUntil(() -> a.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE);

            // The user leaves the list before its failure comes: the screen left to shows nothing of it.
            CentralActivity c = (CentralActivity) a;
            // Opens the category list again and leaves it at once, before its failure arrives;
            // after waiting 1 s the landing screen must still be on top and not replaced by the
            // offline screen.
            c.onCategorySelected(1, "Restaurant");
            c.getSupportFragmentManager().executePendingTransactions();
            c.onBackRequested();
            c.getSupportFragmentManager().executePendingTransactions();
            Screens.waitFor(() -> false, 1000);
            assertTrue(shown(a) instanceof LandingFragment);
        } finally {
            System.setProperty("server.url", server.url());
            app.onCreate();
        }
    }

    // ---- J25 a place's details

    @Test
    public void placeDetailsShowHoursReviewsVouchersAndTheirActions() {
        synchronized (server.store()) {
            Store.Rating r = new Store.Rating();
            // One 4-star rating by Lena is the only one left on the place, so the details must
            // read "4.0 (1)".
            r.uuid = "r1"; r.placeUuid = SOLE; r.userUuid = LENA; r.stars = 4; r.comment = "Great pizza"; r.time = "2026-01-02T10:00:00.000000Z";
            server.store().places.get(SOLE).ratings.clear();
            server.store().places.get(SOLE).ratings.add(r);
            // Uses are counted per key of Tom's uuid and the current year; a count of 2 is what
            // the assertions expect to exhaust a voucher, so Pizza for two shows 0 remaining and a
            // dimmed 0.4 alpha.
            server.store().vouchers.get("v-sole-1").uses.put(tom().uuid + ":" + java.time.Year.now().getValue(), 2);
        }
        login(TOM, "password2");
        FragmentActivity a = central(CentralActivity.IntentFactory.createPlaceIntent(app, place(SOLE)));
        VoucherDetailsFragment f = waitShown(a, VoucherDetailsFragment.class);
        View root = f.getView();
        RecyclerView vouchers = root.findViewById(R.id.fragment_voucher_details_recyclerview_vouchers);
        View used = child(vouchers, "Pizza for two"), free = child(vouchers, "Free dessert");
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains("4.0 (1)") && shown.contains("Restaurant") && shown.contains("Rosenthaler Str. 10")
                && shown.contains("Great pizza") && shown.contains("Save 9 €\n 0 remaining"));
        assertEquals(0.4f, used.findViewById(R.id.item_voucher_recyclerview_linearlayout_container).getAlpha(), 0.01);
        assertEquals(1f, free.findViewById(R.id.item_voucher_recyclerview_linearlayout_container).getAlpha(), 0.01);
        // Rebinding the used row's view to the free voucher's position checks that a recycled row
        // has its alpha put back to 1 and becomes clickable again.
        View reused = Screens.recycled(vouchers, Screens.positionOf(vouchers, "Pizza for two"), Screens.positionOf(vouchers, "Free dessert"));
        assertTrue(reused.getAlpha() == 1f && reused.isClickable());
        assertEquals(View.VISIBLE, f.buttonCreateEvent.getVisibility());

        // Tapping the hours expands them to the full week, ending with Saturday and Sunday.
        click(f.textViewOpeningHours);
        assertTrue(f.textViewOpeningHours.getText().toString().endsWith("Saturday: 12:00-24:00\nSunday: Closed"));
        click(f.linearLayoutCall);
        // The call button must start ACTION_DIAL with the place's phone number.
        assertEquals("tel:+49 30 1000001", dialed(next()));
        click(f.buttonShowMenu);
        Intent menu = next();
        // The menu opens in EventPaymentActivity, with the server URL plus the menu image path in
        // the keyUrl extra.
        assertEquals(EventPaymentActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(server.url() + "/media/seed/menu-sole.png", menu.getStringExtra("keyUrl"));
        // The share menu item sends the place's share link as EXTRA_TEXT.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(server.url() + "/share/place/" + SOLE, next().getStringExtra(Intent.EXTRA_TEXT));
        click(free);
        waitShown(a, VoucherRedeemFragment.class);

        List<String> hours;
        synchronized (server.store()) {
            hours = server.store().places.get(CURRY).openingHours;
            // With no opening hours, every weekday must read Closed, event creation is invisible
            // and the menu button is gone.
            server.store().places.get(CURRY).openingHours = null;   // a place that lists no opening hours
        }
        try {
            a = central(CentralActivity.IntentFactory.createPlaceIntent(app, place(CURRY)));
            f = waitShown(a, VoucherDetailsFragment.class);
            assertEquals(View.INVISIBLE, f.buttonCreateEvent.getVisibility());
            assertEquals(View.GONE, f.buttonShowMenu.getVisibility());
            click(f.textViewOpeningHours);
            assertTrue(f.textViewOpeningHours.getText().toString().endsWith("Monday: Closed\nTuesday: Closed\nWednesday: Closed\n"
                    + "Thursday: Closed\nFriday: Closed\nSaturday: Closed\nSunday: Closed"));
        } finally {
            synchronized (server.store()) { server.store().places.get(CURRY).openingHours = hours; }
        }
    }

    @Test
    public void aWithdrawnVoucherAndNewsWithoutAnswerLeaveTheirScreensStanding() {
        login(TOM, "password2");
        VoucherPlace sole = place(SOLE);
        Store.Voucher withdrawn;
        // The voucher is removed from both the voucher map and the place's list; the finally block
        // puts it back at index 0 to keep its first position.
        synchronized (server.store()) {   // withdrawn by the place after its list was loaded
            withdrawn = server.store().vouchers.remove("v-sole-1");
            server.store().places.get(SOLE).vouchers.remove("v-sole-1");
        }
        try {
            FragmentActivity a = central(CentralActivity.IntentFactory.createPlaceIntent(app, sole));
            VoucherDetailsFragment f = waitShown(a, VoucherDetailsFragment.class);
            // After 2 s the details screen must still stand and show the place, despite the
            // voucher it can no longer load.
            Screens.waitFor(() -> false, 2000);
            assertEquals("Trattoria Sole", f.textViewPlaceName.getText().toString());
        } finally {
            synchronized (server.store()) {
                server.store().vouchers.put("v-sole-1", withdrawn);
                server.store().places.get(SOLE).vouchers.add(0, "v-sole-1");
            }
        }

        FragmentActivity b = home();
        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        click(waitShown(b, LandingFragment.class).getView().findViewById(R.id.imageViewNotification));
        RecyclerView list = waitShown(b, NotificationsFragment.class).getView().findViewById(R.id.fragment_notifications_recyclerview);
        Screens.waitFor(() -> false, 2000);
        // With no answer, the news list stays empty and the screen stays open.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Asserts a dial intent and returns its data as scheme, colon and scheme-specific part, for
     * example "tel:+49 30 1000001".
     */
    private static String dialed(Intent i) {
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        return i.getData().getScheme() + ":" + i.getData().getSchemeSpecificPart();
    }

    // ---- J27 rate a place

    @Test
    public void ratingFromAReviewPushNeedsStarsAndShowsTheUpdatedPlace() throws Exception {
        // Clearing Sole's ratings makes the single new rating give "5.0 (1)".
        synchronized (server.store()) { server.store().places.get(SOLE).ratings.clear(); }
        login(TOM, "password2");
        // Plays a tapped review push: MainActivity receives the action and place uuid, then starts
        // the next activity, which is taken with a 60 s timeout and started as the central screen.
        Intent push = new Intent(app, MainActivity.class).putExtra("action", "review-place").putExtra("uuid", SOLE);
        Screens.start(push);
        Intent opened = Screens.nextStarted(60000);
        FragmentActivity a = central(opened);
        RatePlaceFragment rate = waitShown(a, RatePlaceFragment.class);
        assertTrue(Screens.texts(rate.getView()).contains("How was Trattoria Sole?"));

        // Without stars the send button is not clickable and dimmed to 0.4; tapping it anyway must
        // store nothing and leave the rating screen open.
        assertFalse(rate.buttonSendReview.isClickable());   // no stars yet: dimmed, and a tap sends nothing
        assertEquals(0.4f, rate.buttonSendReview.getAlpha(), 0.01f);
        ProfileJobsTest.tap(rate.buttonSendReview);
        Screens.waitFor(() -> false, 1000);
        synchronized (server.store()) { assertEquals(0, server.store().places.get(SOLE).ratings.size()); }
        assertTrue(shown(a) instanceof RatePlaceFragment);

        // Five stars and a comment make sending possible; the app then shows the place's details
        // with the new average.
        rate.ratingBar.setRating(5f);
        rate.editTextDescription.setText("Lovely");
        ProfileJobsTest.tap(rate.buttonSendReview);
        VoucherDetailsFragment details = waitShown(a, VoucherDetailsFragment.class);
        assertEquals("5.0 (1)", details.textViewRating.getText().toString());
        synchronized (server.store()) {
            Store.Rating r = server.store().places.get(SOLE).ratings.get(0);
            assertEquals(5, r.stars);
            assertEquals("Lovely", r.comment);
        }

        Screens.start(new Intent(app, MainActivity.class).putExtra("action", "review-place").putExtra("uuid", CURRY));
        FragmentActivity b = central(Screens.nextStarted(60000));
        // The later link skips the rating and leads to the reviewed place's details.
        click(waitShown(b, RatePlaceFragment.class).textViewLater);
        waitUntil(() -> shown(b) instanceof VoucherDetailsFragment);
        assertEquals("Curry Eck", ((VoucherDetailsFragment) shown(b)).textViewPlaceName.getText().toString());
    }

    /** One press of the back key: its key-down, then its key-up a moment later. */
    @Test
    public void ratingAPlaceWithOnePhotoAndOneBackPressLeadsToThePlace() {
        List<String> images;
        synchronized (server.store()) {
            images = server.store().places.get(CURRY).images;
            server.store().places.get(CURRY).images = images.subList(0, 1);
        }
        try {
            login(TOM, "password2");
            // Curry Eck is given a single photo above, then its review screen is opened directly.
            FragmentActivity a = central(CentralActivity.IntentFactory.createPlaceReviewIntent(app, place(CURRY), true));
            waitShown(a, RatePlaceFragment.class);
            // pressBackKey sends key-down then key-up; after 500 s the same details fragment must
            // still be shown, so the one press did not go back twice.
            Screens.pressBackKey(a);
            VoucherDetailsFragment details = waitShown(a, VoucherDetailsFragment.class);
            Screens.waitFor(() -> false, 500);
            assertSame(details, shown(a));
            assertEquals("Curry Eck", details.textViewPlaceName.getText().toString());
        } finally {
            synchronized (server.store()) { server.store().places.get(CURRY).images = images; }
        }
    }

    // ---- J28 my notifications

    @Test
    public void notificationsShowEachNewsWithDetailsAndTimeAndTapsRoute() throws Exception {
        // Four news are posted for Tom through the stub endpoint: place closed, friend request,
        // event invitation and review request.
        stub("/stub/news", "{\"email\":\"" + TOM + "\",\"action\":\"place-closed\",\"target_uuid\":\"" + SOLE + "\"}");
        stub("/stub/news", "{\"email\":\"" + TOM + "\",\"action\":\"friend-request\",\"user\":\"" + LENA + "\",\"target_uuid\":\"" + LENA + "\"}");
        stub("/stub/news", "{\"email\":\"" + TOM + "\",\"action\":\"event-invitation\",\"user\":\"" + LENA + "\",\"target_uuid\":\"" + PaidJobsTest.PIZZA + "\"}");
        stub("/stub/news", "{\"email\":\"" + TOM + "\",\"action\":\"review-place\",\"target_uuid\":\"" + SOLE + "\"}");
        FragmentActivity a = home();
        RecyclerView list = news(a);
        waitUntil(() -> Screens.texts(list).contains("Lena") && Screens.texts(list).contains("Pizza night")
                && Screens.texts(list).contains("Trattoria Sole"));
        // The oldest, of an action the app doesn't list, recycles the review's row and shows no title of it.
        View unlisted = Screens.recycled(list, Screens.positionOf(list, app.getString(R.string.notification_review_place)), list.getAdapter().getItemCount() - 1);
        assertEquals("", ((TextView) unlisted.findViewById(R.id.layout_item_notification_textview_title)).getText().toString());
        // Every attached row must show a relative time ending in "ago".
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.layout_item_notification_textview_date);
            assertTrue(date.getText().toString(), date.getText().toString().endsWith("ago"));
        }
        // Each tap must route by action: review to the rating screen, event invitation to the
        // event, friend request to the user; a new CentralActivity is started for each so each
        // begins on the landing screen.
        click(child(list, "Trattoria Sole").findViewById(R.id.layout_item_notification_cardview_container));
        waitShown(a, RatePlaceFragment.class);
        FragmentActivity b = central(new Intent(app, CentralActivity.class));
        click(child(news(b), "Pizza night").findViewById(R.id.layout_item_notification_cardview_container));
        waitShown(b, EventDetailsFragment.class);
        FragmentActivity c = central(new Intent(app, CentralActivity.class));
        click(child(news(c), "Lena").findViewById(R.id.layout_item_notification_cardview_container));
        waitShown(c, FoodyUserFragment.class);
    }

    /** The home bell opens the news list. */
    private static RecyclerView news(FragmentActivity a) {
        // The home content must be loaded before the bell is tapped.
        LandingFragment landing = waitShown(a, LandingFragment.class);
        Screens.homeLoaded(a);
        click(landing.getView().findViewById(R.id.imageViewNotification));
        return waitShown(a, NotificationsFragment.class).getView().findViewById(R.id.fragment_notifications_recyclerview);
    }
}
