/*
 * End-to-end tests of the home screen and the event screens, run through the app's real activities
 * against the stub server. Robolectric shadows supply the started intents, dialogs, toasts and
 * activity results. login() opens a session through UserApi, and central() then follows the
 * launcher to CentralActivity's home tab, which is how most tests begin. until() polls while
 * running the main looper, so posted callbacks and layouts happen between checks, while
 * Screens.waitFor is used where a test must wait a fixed time for nothing to change. Several tests
 * put back the store entries, server or connection flag they changed, so later tests see the
 * seeded data.
 */
package com.fenvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.BaseEventDetailsActivity;
import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.EditEventActivity;
import com.fenvora.activities.EventLocationActivity;
import com.fenvora.activities.PhotoForEventActivity;
import com.fenvora.activities.SelectLocationActivity;
import com.fenvora.api.ApiCallback;
import com.fenvora.api.EventApi;
import com.fenvora.api.UserApi;
import com.fenvora.chat.ChatActivity;
import com.fenvora.fragments.BeSuperfoodyFragment;
import com.fenvora.fragments.CreateEventFragment;
import com.fenvora.fragments.EventDetailsFragment;
import com.fenvora.fragments.EventsFragment;
import com.fenvora.fragments.FoodyUserFragment;
import com.fenvora.fragments.InviteFragment;
import com.fenvora.fragments.MyEventsFragment;
import com.fenvora.fragments.NotificationsFragment;
import com.fenvora.fragments.ProfileFragment;
import com.fenvora.fragments.VoucherFragment;
import com.fenvora.listattendance.EventAttendanceActivity;
import com.fenvora.model.Event;
import com.fenvora.model.Location2;
import com.fenvora.model.User;
import com.fenvora.state.ConnectionState;
import com.fenvora.stubserver.Store;
import com.fenvora.stubserver.StubServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Jobs of the home screen and of events (issue 10): each runs from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest extends JobTest {
    /**
     * A login email and two uuids from the store's seed data.
     */
    static final String LENA = "lena@users.test", PIZZA = "5e7a0b20-0003-4000-8000-000000000001",
            TOM_ID = "3f0c9a10-0002-4000-8000-000000000002";

    /** The manifest's Picasso provider, which Robolectric doesn't start by itself. */
    @Before
    public void startPicasso() {
        // Picasso.get() needs the context this provider holds; without it the image loads in the
        // list rows would fail.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    /**
     * Each poll first runs 50 ms of the main looper and then checks the condition. It returns
     * false after 60 seconds, which the callers' assertTrue turns into a failure.
     */
    static boolean until(BooleanSupplier c) {
        return Screens.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return c.getAsBoolean(); }, 60000);
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Any callback other than onSuccess fails the test at once, carrying the server's message, or
     * the callback's name when there is none.
     */
    static void login(String email, String password) {
        boolean[] done = {false};
        // A throwaway activity serves only as the context for the request.
        UserApi.login(Robolectric.buildActivity(Activity.class).setup().get(), email, password, new ApiCallback() {
            public void onSuccess() { done[0] = true; }
            public void onError(String m) { throw new AssertionError(m); }
            public void onNoResponse() { throw new AssertionError("no answer"); }
            public void onUnauthorized() { throw new AssertionError("450"); }
        });
        assertTrue(until(() -> done[0]));
    }

    /** The app's own route after log in: launcher → session → CentralActivity on its home tab. */
    static CentralActivity central(String email, String password) {
        // With the session from login in place, the launcher's next started activity must be
        // CentralActivity.
        login(email, password);
        Screens.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = Screens.nextStarted(60000);
        assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
        CentralActivity c = (CentralActivity) Screens.start(next);
        Screens.homeLoaded(c);
        // Returns only once home's all-events list has at least one laid-out row.
        assertTrue(until(() -> shown(c, R.id.recyclerViewAllEvents) > 0));
        return c;
    }

    /**
     * Selecting the item by id triggers the same tab change as a tap on it.
     */
    static void tab(CentralActivity c, int item) { ((BottomNavigationView) c.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(item); }

    /**
     * The fragment currently in CentralActivity's container, or null when there is none.
     */
    static Fragment screen(CentralActivity c) { return c.getSupportFragmentManager().findFragmentById(R.id.container); }

    /** Lena's Pizza night has just been created: the invite screen lists the one user near it. */
    static CentralActivity inviteToPizza() {
        CentralActivity c = central(LENA, "password1");
        // onEventCreated with an existing event opens its invite screen; the one nearby user means
        // exactly one row.
        c.onEventCreated(fetch(c, PIZZA));
        assertTrue(until(() -> screen(c) instanceof InviteFragment && shown(c, R.id.fragment_invite_recyclerview) == 1));
        return c;
    }

    /** Lena opens the home tab's link show to its list screen (two events in list) and taps the first event there. */
    static CentralActivity firstEventOf(int show, Class<? extends Fragment> listScreen, int list) {
        CentralActivity c = central(LENA, "password1");
        // Waits for the list screen with exactly two laid-out rows before tapping the first one.
        c.findViewById(show).performClick();
        assertTrue(until(() -> listScreen.isInstance(screen(c)) && shown(c, list) == 2));
        row(c, list, 0).findViewById(R.id.layout_item_event_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment));
        return c;
    }

    /**
     * Returns -1 while the list is missing or has no adapter, so waits cannot pass early.
     * Otherwise it counts laid-out child rows, which can be fewer than the items.
     */
    static int shown(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getChildCount();
    }

    /**
     * Same -1 rule as shown, but counts every adapter item, including rows that are not laid out.
     */
    static int items(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * i indexes laid-out children from the top of the screen, not adapter positions.
     */
    static View row(Activity a, int list, int i) { return ((RecyclerView) a.findViewById(list)).getChildAt(i); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The next activity the app started that matches, consuming those before it. */
    static Intent started(Predicate<Intent> p) {
        Intent[] found = {null};
        assertTrue(until(() -> {
            // Takes started intents from the queue one by one, dropping those that do not match,
            // and stops at the first match; later intents stay queued for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) if (p.test(i)) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * Matches by component class name only, so implicit intents without a component never match.
     */
    static Intent started(Class<?> type) { return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())); }

    /** Plays the started screen's answer back to the screen that asked for it. */
    static void answer(Activity caller, Intent asked, Activity answered) {
        // Fails unless the answering activity has finished, so the result passed on is its final
        // one.
        assertTrue(answered.isFinishing());
        // Delivers that activity's result code and data to the caller's onActivityResult for the
        // request asked.
        shadowOf(caller).receiveResult(asked, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /**
     * The most recently created dialog, which may already have been dismissed.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * Finds a stored event by name, or null; if names repeat, the first in the map's iteration
     * order wins.
     */
    static Store.Event event(String name) {
        synchronized (server.store()) {
            return server.store().events.values().stream().filter(e -> name.equals(e.name)).findFirst().orElse(null);
        }
    }

    /**
     * The event is loaded through the app's own API, giving the Event model the screens use.
     * Failure is ignored, so a failed load ends only when until times out.
     */
    static Event fetch(Activity a, String uuid) {
        Event[] e = {null};
        EventApi.Companion.getEvent(a, uuid, it -> { e[0] = it; return kotlin.Unit.INSTANCE; }, () -> kotlin.Unit.INSTANCE, true);
        assertTrue(until(() -> e[0] != null));
        return e[0];
    }

    @Test
    public void homeShowsCityBannerEventsCategoriesAndLeadsOn() {
        CentralActivity c = central(LENA, "password1");
        Store.Banner banner;
        int categories;
        // Read under the lock before the UI checks, so the expected banner and category count come
        // from the store.
        synchronized (server.store()) {
            banner = server.store().banners.get(0);
            categories = server.store().categories.size();
        }
        // All four conditions must hold in the same poll: the banner title, two events in my
        // events, every category and at least one laid-out category row.
        assertTrue(until(() -> banner.title.equals(text(c, R.id.textViewBannerTitle)) && items(c, R.id.recyclerViewMyEvents) == 2
                && items(c, R.id.recyclerViewCategories) == categories && shown(c, R.id.recyclerViewCategories) > 0));
        assertEquals("Berlin", text(c, R.id.textViewUserCity));
        assertEquals(2, items(c, R.id.recyclerViewAllEvents));
        // my events newest first: the pizza night in 5 days before the past lunch (the server sends them oldest first)
        assertTrue(Screens.texts(row(c, R.id.recyclerViewMyEvents, 0)).contains("Trattoria Sole"));
        c.findViewById(R.id.imageViewBanner).performClick();
        // Only the end of the data is compared, so any base put in front of the stored url still
        // passes.
        assertTrue(started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString().endsWith(banner.url));
        // The first category card leads to VoucherFragment.
        row(c, R.id.recyclerViewCategories, 0).findViewById(R.id.layout_item_categories_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof VoucherFragment));
        // Returning to the home tab loads it again; two events in the list show the load finished.
        tab(c, R.id.foodies_page);
        assertTrue(until(() -> items(c, R.id.recyclerViewAllEvents) == 2));
        c.findViewById(R.id.imageViewNotification).performClick();
        assertTrue(until(() -> screen(c) instanceof NotificationsFragment));
    }

    @Test
    public void allEventsShowSeatsDimTheClosedOnesAndCreateOpensThePlacePicker() {
        CentralActivity c = central(LENA, "password1");
        c.findViewById(R.id.linearLayoutShowAllEvents).performClick();
        int list = R.id.fragment_events_recyclerview_event_container;
        assertTrue(until(() -> screen(c) instanceof EventsFragment && shown(c, list) == 2));
        // Row 0 is Pizza night and row 1 the lunch, in the order the list lays them out.
        View pizza = row(c, list, 0), lunch = row(c, list, 1);
        assertTrue(Screens.texts(pizza).contains("Pizza night"));
        // Pizza night's capacity of 6 with one participant gives the 5 and 6 in the seats text.
        assertTrue(Screens.texts(pizza).contains(c.getString(R.string.event_remaining_seats, 5, 6)));
        // An open event is drawn fully opaque, while the past lunch is dimmed to 0.6.
        assertEquals(1f, pizza.findViewById(R.id.layout_item_event_cardview_container).getAlpha(), 0f);
        assertEquals(0.6f, lunch.findViewById(R.id.layout_item_event_cardview_container).getAlpha(), 0.01f);
        c.findViewById(R.id.fragment_events_button_create_group_event).performClick();
        // Creating from the events list goes straight to the place picker.
        started(SelectLocationActivity.class);
    }

    @Test
    public void myEventsNewestFirstLeadToDetailsAndBack() {
        CentralActivity c = central(LENA, "password1");
        c.findViewById(R.id.linearLayoutShowMyEvents).performClick();
        int list = R.id.fragment_my_events_recyclerview_event_container;
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment && shown(c, list) == 2));
        // Newest first: Pizza night is listed above the lunch.
        assertTrue(Screens.texts(row(c, list, 0)).contains("Pizza night"));
        assertTrue(Screens.texts(row(c, list, 1)).contains("Currywurst lunch"));
        row(c, list, 1).findViewById(R.id.layout_item_event_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment));
        // Going back from details returns to the same list screen.
        c.onBackPressed();
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment));
    }

    @Test
    public void eventDetailsShowHostSeatsPlaceParticipantsShareAndCalendar() {
        CentralActivity c = central(LENA, "password1");
        // Home's first all-events row is Pizza night, which LENA hosts, so the host label shows
        // the label_you string.
        row(c, R.id.recyclerViewAllEvents, 0).findViewById(R.id.layout_item_smallevent_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment && shown(c, R.id.fragment_event_details_recyclerview_participants) == 1
                && c.getString(R.string.label_you).equals(text(c, R.id.fragment_event_details_textview_hosted_by))));
        assertEquals("Pizza night", text(c, R.id.fragment_event_details_textview_title));
        assertEquals("19:30", text(c, R.id.fragment_event_details_textview_time));
        // One participant and five free seats fill the attendee text.
        assertEquals(c.getString(R.string.event_details_attendee_information, 1, 5), text(c, R.id.fragment_event_details_textview_attendee_information));
        // The address shows the place name and the street on two lines.
        assertEquals("Trattoria Sole\nRosenthaler Str. 10", text(c, R.id.fragment_event_details_textview_address));
        c.findViewById(R.id.fragment_event_details_textview_address).performClick();
        Activity map = Screens.start(started(EventLocationActivity.class));
        try {
            Field at = EventLocationActivity.class.getDeclaredField("locationCoordinates");   // what the map's marker gets
            at.setAccessible(true);
            // The field is private, so it is read by reflection; the 1e-9 tolerance allows no
            // change to the stored values.
            assertArrayEquals(new double[]{13.4132, 52.5219}, (double[]) at.get(map), 1e-9);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        c.findViewById(R.id.fragment_event_details_imageview_info).performClick();
        // The info icon shows the reservation popup, recognised by its OK button.
        assertTrue(until(() -> dialog() != null && dialog().findViewById(R.id.popup_reservation_info_button_ok) != null));
        c.findViewById(R.id.fragment_event_details_button_share).performClick();
        // The shared text ends with the event's share path and uuid.
        assertTrue(started(i -> Intent.ACTION_SEND.equals(i.getAction())).getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/event/" + PIZZA));
        c.findViewById(R.id.fragment_event_details_textview_calendar).performClick();
        // The calendar is reached through an ACTION_INSERT intent titled with the event name.
        assertEquals("Pizza night", started(i -> Intent.ACTION_INSERT.equals(i.getAction())).getStringExtra(android.provider.CalendarContract.Events.TITLE));
        // Back through the dispatcher returns to home, whose all-events list shows two rows again.
        c.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> shown(c, R.id.recyclerViewAllEvents) == 2));
    }

    @Test
    public void attendanceListFromAnAvatarOpensAPersonsProfile() {
        CentralActivity c = central(LENA, "password1");
        // Row 1 of my events is TOM's lunch, which LENA joined, so it has two avatars and a
        // hosted-by line naming TOM.
        row(c, R.id.recyclerViewMyEvents, 1).findViewById(R.id.layout_item_smallevent_cardview_container).performClick();
        int avatars = R.id.fragment_event_details_recyclerview_participants;
        assertTrue(until(() -> shown(c, avatars) == 2 && c.getString(R.string.hosted_by, "Tom").equals(text(c, R.id.fragment_event_details_textview_hosted_by))));
        row(c, avatars, 0).findViewById(R.id.user_profile_picture_iv).performClick();
        Activity list = Screens.start(started(EventAttendanceActivity.class));
        int rows = R.id.activity_event_attendance_recyclerview_attendance;
        // each row's name arrives with its own user lookup, in any order
        assertTrue(until(() -> shown(list, rows) == 2 && Screens.texts(list.findViewById(rows)).contains("Tom")
                && Screens.texts(list.findViewById(rows)).contains("Lena")));
        assertEquals(c.getString(R.string.attending_event, 2), text(list, R.id.activity_event_attendance_attending_title));
        // Rows can arrive in either order, so TOM's row is picked by its text.
        View tom = Screens.texts(row(list, rows, 0)).contains("Tom") ? row(list, rows, 0) : row(list, rows, 1);
        tom.findViewById(R.id.layout_user_appearance_photo).performClick();
        // Tapping a person opens CentralActivity again, this time on that person's profile.
        CentralActivity profile = (CentralActivity) Screens.start(started(CentralActivity.class));
        assertTrue(until(() -> screen(profile) instanceof FoodyUserFragment));
    }

    /** Picks the listed place "Kaffeehaus Linde" through SelectLocationActivity, searching for it. */
    static void pickLinde(CentralActivity c) {
        c.findViewById(R.id.fragment_create_event_textview_location).performClick();
        Intent asked = started(SelectLocationActivity.class);
        Activity picker = Screens.start(asked);
        int rows = R.id.activity_select_region_recyclerview_regions;
        Toolbar bar = picker.findViewById(R.id.activity_select_location_custom_toolbar);
        // Waits for both the loaded places and the search item before typing a query.
        assertTrue(until(() -> shown(picker, rows) >= 2 && bar.getMenu().findItem(R.id.action_search) != null));
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("linde", false);
        // The query is set without submitting, which filters as typing would; one row remains.
        assertTrue(until(() -> shown(picker, rows) == 1));
        row(picker, rows, 0).findViewById(R.id.layout_item_select_location_button_select_event).performClick();
        // Selecting a place finishes the picker with a result, which answer then plays back to the
        // form.
        assertTrue(until(picker::isFinishing));
        answer(c, asked, picker);
    }

    static void pickDateAndTime(CentralActivity c, LocalDate day) {
        c.findViewById(R.id.fragment_create_event_textview_date).performClick();
        assertTrue(until(() -> dialog() instanceof DatePickerDialog));
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so LocalDate's month is reduced by one: the 10th
        // of March gives month 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> dialog() instanceof TimePickerDialog));
        TimePickerDialog time = (TimePickerDialog) dialog();
        // 20:15 is the time the create test later expects in the store.
        time.updateTime(20, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void createEventFromTheFormWithPlaceDateSeatsGenderAndStockPhoto() {
        CentralActivity c = central(LENA, "password1");
        tab(c, R.id.create_event_page);
        assertTrue(until(() -> screen(c) instanceof CreateEventFragment));
        ((EditText) c.findViewById(R.id.fragment_create_event_edittext_name)).setText("Tapas evening");
        ((EditText) c.findViewById(R.id.fragment_create_event_edittext_description)).setText("Small plates");
        pickLinde(c);
        // Ten days ahead keeps the date in the future whatever day the test runs.
        LocalDate day = LocalDate.now().plusDays(10);
        pickDateAndTime(c, day);
        // six_people gives the capacity of 6 asserted below, and the gender checkbox gives
        // genderOnly "female".
        c.findViewById(R.id.six_people).performClick();
        c.findViewById(R.id.fragment_create_event_cbeckbox_gender).performClick();
        View create = c.findViewById(R.id.fragment_create_event_button_create);
        assertTrue(until(create::isEnabled));
        create.performClick();
        Intent asked = started(PhotoForEventActivity.class);
        Activity photos = Screens.start(asked);
        GridView grid = photos.findViewById(R.id.grid_view);
        // Grid position 3 is the stock photo that the store records as image id "3".
        grid.performItemClick(null, 3, 0);
        answer(c, asked, photos);
        assertTrue(until(() -> screen(c) instanceof InviteFragment));
        Store.Event e = event("Tapas evening");
        synchronized (server.store()) {
            assertEquals(6, e.capacity);
            // The coordinates, phone, name and partner uuid come from the picked place, not from
            // typed fields.
            assertEquals(13.4201, e.location[0], 1e-6);
            assertEquals(52.5301, e.location[1], 1e-6);
            assertEquals(day.toString(), e.date);
            assertEquals("20:15", e.time);
            assertEquals("female", e.genderOnly);
            assertEquals("Small plates", e.description);
            assertEquals("Kaffeehaus Linde", e.locationInfo);
            assertEquals("+49 30 1000003", e.locationPhone);
            assertEquals("8d1f3c2a-0001-4000-8000-000000000003", e.partnerUuid);
            assertEquals("3", e.imageId);
            assertEquals("3f0c9a10-0002-4000-8000-000000000001", e.createdBy);
        }
        assertTrue(fetch(c, e.uuid).getImage().endsWith("/media/seed/stock-3.png"));   // the picked stock photo, not the place's
        synchronized (server.store()) {
            server.store().events.remove(e.uuid);         // the other tests see the seeded events
        }
    }

    @Test
    public void createButtonFollowsTheRulesAndAServerRefusalIsShown() {
        CentralActivity c = central(LENA, "password1");
        tab(c, R.id.create_event_page);
        assertTrue(until(() -> screen(c) instanceof CreateEventFragment));
        View create = c.findViewById(R.id.fragment_create_event_button_create);
        EditText title = c.findViewById(R.id.fragment_create_event_edittext_name);
        assertFalse(create.isEnabled());                  // the untouched form
        title.setText("x");
        assertFalse(create.isEnabled());                  // no place, date or time yet
        pickLinde(c);
        assertFalse(create.isEnabled());
        pickDateAndTime(c, LocalDate.now().plusDays(6));
        assertTrue(create.isEnabled());
        // A title of only spaces counts as blank.
        title.setText(" ");
        assertFalse(create.isEnabled());                  // a blank title
        title.setText(new String(new char[101]).replace('\0', 'a'));   // the server takes at most 100 characters
        // The form accepts the long title; only the server refuses it, and the form shows that
        // refusal in a dialog.
        create.performClick();
        Intent asked = started(PhotoForEventActivity.class);
        Activity photos = Screens.start(asked);
        ((GridView) photos.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        answer(c, asked, photos);
        assertTrue(until(() -> dialog() != null && Screens.texts(dialog().getWindow().getDecorView()).contains("Event could not be created")));
        // After a refusal the button is enabled again and the form stays, so the user can try
        // again.
        assertTrue(create.isEnabled());
        assertTrue(screen(c) instanceof CreateEventFragment);

        dialog().dismiss();
        title.setText("Late lunch");
        Ion.getDefault(app()).getCookieMiddleware().clear();   // the session has ended meanwhile: the server answers 450
        create.performClick();
        asked = started(PhotoForEventActivity.class);
        photos = Screens.start(asked);
        ((GridView) photos.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        answer(c, asked, photos);
        // isShowing is checked because the earlier dialog was dismissed and would otherwise still
        // match.
        assertTrue(until(() -> dialog().isShowing() && Screens.texts(dialog().getWindow().getDecorView()).contains("Event could not be created")));
        assertTrue(create.isEnabled());
        // Neither refused create left an event in the store.
        assertTrue(event("Late lunch") == null);
    }

    @Test
    public void inviteNearbyUserMarksTheRowReachesTheServerAndSkipShowsTheEvent() {
        CentralActivity c = inviteToPizza();
        int rows = R.id.fragment_invite_recyclerview;
        View tom = row(c, rows, 0);
        assertTrue(Screens.texts(tom).contains("Tom"));
        tom.findViewById(R.id.layout_invite_user_item_button_invite).performClick();
        // The invitation is found in the server's news list by its action, event and recipient.
        assertTrue(until(() -> {
            synchronized (server.store()) {
                return server.store().news.stream().anyMatch(n -> "event-invitation".equals(n.action) && PIZZA.equals(n.target)
                        && "3f0c9a10-0002-4000-8000-000000000002".equals(n.recipient));
            }
        }));
        // The row switches to the invited button once the server has taken the invite.
        assertTrue(until(() -> row(c, rows, 0).findViewById(R.id.layout_invite_user_item_button_invited).getVisibility() == View.VISIBLE));
        ((Toolbar) c.findViewById(R.id.fragment_invite_toolbar)).getMenu().performIdentifierAction(R.id.toolbar_skip_button, 0);
        // The toolbar's skip action leaves the invite screen for the event's details.
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment));

        Event pizza = fetch(c, PIZZA);
        // All requests now fail, so the invite screen opens again but its list stays empty.
        offline("");
        c.onEventCreated(pizza);
        assertTrue(until(() -> screen(c) instanceof InviteFragment));
        // A fixed two-second wait gives any late answer time to fill the list before the check.
        Screens.waitFor(() -> false, 2000);
        assertEquals(0, items(c, rows));
    }

    @Test
    public void editMyEventFromItsChatSavesTheFormAndReturnsTheEvent() {
        CentralActivity c = central(LENA, "password1");
        Activity chat = Screens.start(ChatActivity.Companion.createIntent(c, fetch(c, PIZZA)));
        // The event image in the chat header opens the edit form for the host.
        chat.findViewById(R.id.event_image_iv).performClick();
        Intent asked = started(EditEventActivity.class);
        Activity edit = Screens.start(asked);
        EditText title = edit.findViewById(R.id.event_title_edittext), seats = edit.findViewById(R.id.event_capacity_edittext);
        assertEquals("Pizza night", title.getText().toString());
        assertEquals("6", seats.getText().toString());
        title.setText("");
        edit.findViewById(R.id.save_event_details_btn).performClick();
        assertFalse(edit.isFinishing());                  // a title is required
        title.setText("Pizza night XL");
        seats.setText("8");
        edit.findViewById(R.id.save_event_details_btn).performClick();
        assertTrue(until(edit::isFinishing));
        // The edited event travels back under the EVENT extra.
        assertEquals("Pizza night XL", ((Event) shadowOf(edit).getResultIntent().getSerializableExtra("EVENT")).getName());
        synchronized (server.store()) {
            Store.Event e = server.store().events.get(PIZZA);
            assertEquals(8, e.capacity);
            assertEquals("Pizza night XL", e.name);
            e.capacity = 6;                                 // the other tests see the seeded event
            e.name = "Pizza night";
        }
        // The result is played back only now, and the chat must show the edited title.
        answer(chat, asked, edit);
        assertEquals("Pizza night XL", text(chat, R.id.event_title_tv));
    }

    /** The test plays a network where the connection is refused for the requests whose path ends so ("": every request). */
    static void offline(String pathEnd) {
        Uri at = Uri.parse(server.url());
        // Other requests keep their path and query but take the stub server's scheme and
        // authority, so they still reach it.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) -> new AsyncHttpRequest(
                uri.getPath().endsWith(pathEnd) ? Uri.parse("http://127.0.0.1:9/")
                        : uri.buildUpon().scheme(at.getScheme()).encodedAuthority(at.getEncodedAuthority()).build(), method, headers));
    }

    @Test
    public void editEventWithoutAnswerOrWithAFailedPhotoUploadCanBeSavedAgain() throws Exception {
        CentralActivity c = central(LENA, "password1");
        Activity chat = Screens.start(ChatActivity.Companion.createIntent(c, fetch(c, PIZZA)));
        chat.findViewById(R.id.event_image_iv).performClick();
        Activity edit = Screens.start(started(EditEventActivity.class));
        View save = edit.findViewById(R.id.save_event_details_btn);
        // The stored image before the edit, kept to show that no upload replaced it.
        String image = event("Pizza night").image;
        offline("");
        save.performClick();
        // Clickable again means the failed save has finished and the form can be saved once more.
        assertTrue(until(save::isClickable));
        assertFalse(edit.isFinishing());

        // The photo is picked from the library, answered with a local PNG, and then passed through
        // the cropper, whose result is fed back.
        edit.findViewById(ResourceIds.add_image_btn).performClick();
        ProfileJobsTest.click(ProfileJobsTest.find(dialog().getWindow().getDecorView(), TextView.class, edit.getString(R.string.photo_choose_from_library)));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ProfileJobsTest.png())));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Activity cropper = Screens.start(crop.intent);
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        offline("/image/");                               // the connection drops before the photo goes up
        save.performClick();
        assertTrue(until(save::isClickable));
        // The toast text is compared exactly as the app shows it.
        assertEquals("Image could not uploaded", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The stored image is unchanged, because the upload never arrived.
        assertEquals(image, event("Pizza night").image);
    }

    @Test
    public void editAnEventWithoutACapacityShowsAnEmptyFieldAndSaves() {
        CentralActivity c = central(LENA, "password1");
        Event pizza = fetch(c, PIZZA);
        pizza.setCapacity(null);                            // an event whose capacity the server left open
        Activity chat = Screens.start(ChatActivity.Companion.createIntent(c, pizza));
        chat.findViewById(R.id.event_image_iv).performClick();
        Activity edit = Screens.start(started(EditEventActivity.class));
        // A null capacity shows as an empty field.
        assertEquals("", text(edit, R.id.event_capacity_edittext));
        edit.findViewById(R.id.save_event_details_btn).performClick();
        assertTrue(until(edit::isFinishing));
        synchronized (server.store()) {
            // Saving with the field empty leaves the stored capacity at 6.
            assertEquals(6, server.store().events.get(PIZZA).capacity);
        }
    }

    @Test
    public void eventScreenAsksTheMapsAppForTheWholeAddress() throws Exception {
        // A maps activity that handles geo VIEW intents is registered so the app can target its
        // package.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        // The address holds &, # and +, which would break the query unless they are encoded.
        Location2 at = new Location2("[13.4132 52.5219]", "Kantstr. 5", "Berlin", "Wine & Dine #2 + Bar", "10623 Berlin");
        Event event = new Event(PIZZA, null, "Wine tasting", at, null, "", new java.util.Date(), 6, null, new ArrayList<>(), new ArrayList<>(),
                "undefined", null, null, null, null, null, null, null, true);
        Activity details = Screens.start(new Intent(app(), BaseEventDetailsActivity.class).putExtra("EVENT", event));
        details.findViewById(R.id.event_location_tv).performClick();
        Intent shown = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("com.google.android.apps.maps", shown.getPackage());
        String query = shown.getData().getEncodedSchemeSpecificPart();
        // The part after '?' is parsed again as an http query so q decodes the same way; it must
        // equal Location2's whole toString.
        assertEquals(at.toString(), Uri.parse("http://maps/?" + query.substring(query.indexOf('?') + 1)).getQueryParameter("q"));
    }

    @Test
    public void placePickerListsTheLoadedPlacesWhenALaterPageGetsNoAnswer() {
        CentralActivity c = central(LENA, "password1");
        tab(c, R.id.create_event_page);
        assertTrue(until(() -> screen(c) instanceof CreateEventFragment));
        Uri stub = Uri.parse(server.url());
        // Only requests whose path contains /groupevent/ and ends in /1/ go to the refused
        // address; all others reach the stub server.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) -> new AsyncHttpRequest(uri.buildUpon().scheme("http")
                .encodedAuthority(uri.getPath().contains("/groupevent/") && uri.getPath().endsWith("/1/") ? "127.0.0.1:9" : stub.getEncodedAuthority()).build(),
                method, headers));
        c.findViewById(R.id.fragment_create_event_textview_location).performClick();
        Activity picker = Screens.start(started(SelectLocationActivity.class));
        // The places from the page that was answered stay listed: two rows.
        assertTrue(until(() -> shown(picker, R.id.activity_select_region_recyclerview_regions) == 2));
    }

    @Test
    public void createWithoutProfilePhotoAsksForOne() {
        // TOM's account gets the profile-photo prompt on create instead of the place picker.
        CentralActivity c = central("tom@users.test", "password2");
        c.findViewById(R.id.linearLayoutShowAllEvents).performClick();
        assertTrue(until(() -> screen(c) instanceof EventsFragment));
        c.findViewById(R.id.fragment_events_button_create_group_event).performClick();
        assertTrue(until(() -> dialog() != null && dialog().isShowing()));
        Dialog d = dialog();
        assertEquals(c.getString(R.string.popup_profile_info_create_event), ((TextView) d.findViewById(R.id.popup_image_selector_textview_details)).getText().toString());
    }

    @Test
    public void homeShowsTheOfflineScreenWithoutAnAnswer() throws Exception {
        CentralActivity c = central(LENA, "password1");
        c.findViewById(R.id.linearLayoutShowAllEvents).performClick();
        assertTrue(until(() -> screen(c) instanceof EventsFragment));
        // With the server stopped, the home tab's load gets no answer.
        server.stop();
        try {
            tab(c, R.id.foodies_page);
            assertTrue(until(() -> c.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE));
        } finally {
            // Port 0 takes any free port. The new url goes into the server.url property, and the
            // flag is reset so later tests start online.
            server = StubServer.start(0);
            System.setProperty("server.url", server.url());
            ConnectionState.INSTANCE.setConnected(true);
        }
    }

    /** Find 1 and its kin: what the home, event, create, invite and premium screens log for analytics names no one. */
    @Test
    public void analyticsOfTheHomeEventCreateInviteAndPremiumScreensNameNoOne() {
        // Clears earlier events so that only this test's events are checked.
        FirebaseAnalytics.clearLoggedEvents();
        CentralActivity c = firstEventOf(R.id.linearLayoutShowAllEvents, EventsFragment.class, R.id.fragment_events_recyclerview_event_container);
        c.findViewById(R.id.fragment_event_details_button_share).performClick();
        c.onEventsRequested(new EventsFragment().getFragmentTag());    // the create form, which opens the place picker
        started(SelectLocationActivity.class);
        c.onEventCreated(fetch(c, PIZZA));
        assertTrue(until(() -> screen(c) instanceof InviteFragment));
        c.onBecomeSuperfoody(screen(c));
        assertTrue(until(() -> screen(c) instanceof BeSuperfoodyFragment));
        c.findViewById(R.id.fragment_besuperfoody_textview_six_months).performClick();
        List<String> names = new ArrayList<>(), naming = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.getLoggedEvents()) {
            names.add(e.first);
            // Every value of every logged event is checked as text; any value starting with the
            // user's first name, in any case, fails the test.
            for (String key : e.second.keySet())
                if (String.valueOf(e.second.get(key)).toLowerCase().startsWith("lena")) naming.add(e.first + "." + key);
        }
        assertTrue(naming.toString(), naming.isEmpty());
        // containsAll needs each name at least once; other events may appear too.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Landing_Page_Viewed", "All_Events_Listed",
                "User_Viewed_Joinable_Event", "Share_Event_Clicked", "Location_Selection_Clicked", "Invite_Page_Viewed", "Be_Superfoody_Viewed")));
    }

    /** Find 23 and its kin: one press of the back key leaves event details, the create form and a person's profile once; the profile's late answer keeps the app running. */
    @Test
    public void oneBackKeyPressLeavesEventDetailsTheCreateFormAndAProfileOnce() {
        CentralActivity c = firstEventOf(R.id.linearLayoutShowMyEvents, MyEventsFragment.class, R.id.fragment_my_events_recyclerview_event_container);
        AtomicInteger myEvents = Screens.created(c, MyEventsFragment.class);
        // A real key press, so exactly one back step must happen, from details to my events.
        Screens.pressBackKey(c);
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment));
        assertEquals(1, myEvents.get());
        tab(c, R.id.create_event_page);
        assertTrue(until(() -> screen(c) instanceof CreateEventFragment));
        Screens.pressBackKey(c);
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment));
        // Back from the create form returns to my events, which is created a second time.
        assertEquals(2, myEvents.get());

        User[] tom = {null};
        UserApi.Companion.getUserByUuid(c, TOM_ID, u -> { tom[0] = u; return kotlin.Unit.INSTANCE; });
        assertTrue(until(() -> tom[0] != null));
        synchronized (server.store()) {                 // the server answers the profile only once the user has left it
            CentralActivity fromPush = (CentralActivity) Screens.start(CentralActivity.IntentFactory.createProfileIntent(app(), tom[0], true));
            assertTrue(until(() -> screen(fromPush) instanceof FoodyUserFragment));
            AtomicInteger profiles = Screens.created(fromPush, ProfileFragment.class);
            // Back leaves the person's screen for the user's own profile, which is created once.
            Screens.pressBackKey(fromPush);
            assertTrue(until(() -> screen(fromPush) instanceof ProfileFragment));
            assertEquals(1, profiles.get());
        }
        // A second's wait lets the delayed answer arrive after the screen is gone; a crash then
        // would fail the run.
        Screens.waitFor(() -> false, 1000);
    }

    /** Find 45: from the events list the place picker opens by itself once; a cancelled pick leaves the form, whose label opens it again. */
    @Test
    public void createFromTheEventsListOpensThePickerOnceAndACancelLeavesTheForm() {
        login(LENA, "password1");
        Screens.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Built with a controller so the test can stop, restart and resume CentralActivity.
        ActivityController<CentralActivity> run = Robolectric.buildActivity(CentralActivity.class, Screens.nextStarted(60000)).setup();
        CentralActivity c = run.get();
        Screens.homeLoaded(c);
        c.findViewById(R.id.linearLayoutShowAllEvents).performClick();
        assertTrue(until(() -> screen(c) instanceof EventsFragment));
        c.findViewById(R.id.fragment_events_button_create_group_event).performClick();
        Intent asked = started(SelectLocationActivity.class);
        Activity picker = Screens.start(asked);
        picker.findViewById(R.id.activity_select_region_button_based_on_location).performClick();   // a place not in the list
        assertTrue(until(() -> dialog() != null && dialog().findViewById(R.id.popup_create_event_warning_button_create_event) != null));
        // Confirming the warning finishes the picker with the place that is not in the list.
        dialog().findViewById(R.id.popup_create_event_warning_button_create_event).performClick();
        assertTrue(until(picker::isFinishing));
        answer(c, asked, picker);
        assertTrue(until(() -> screen(c) instanceof CreateEventFragment));
        Intent own = started(SelectLocationActivity.class);   // the form opens the picker by itself
        run.pause().stop();                               // the picker covers the app, and is cancelled
        run.restart();
        // RESULT_CANCELED with no data, delivered between restart and resume.
        shadowOf(c).receiveResult(own, Activity.RESULT_CANCELED, null);
        run.resume();
        Screens.waitFor(() -> false, 500);
        // Takes every intent started since then; none of them may open the picker again.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            assertFalse(SelectLocationActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        assertTrue(screen(c) instanceof CreateEventFragment);
        // The location label still opens the picker when tapped.
        c.findViewById(R.id.fragment_create_event_textview_location).performClick();
        started(SelectLocationActivity.class);
    }

    /** Finds 26 and 48: scrolled to its end, the invite list asks for the next page, once however often it scrolls meanwhile. */
    @Test
    public void inviteListLoadsTheNextPageAtItsEndOnce() {
        List<String> near = new ArrayList<>();
        synchronized (server.store()) {                 // the test's own set-up: 14 more people near the event, 15 with Tom
            for (int i = 0; i < 14; i++) {
                Store.User u = new Store.User();
                u.uuid = UUID.randomUUID().toString();
                u.email = "near" + i + "@users.example";
                u.password = "password9";
                u.firstName = "Near" + i;
                u.lastName = "";
                u.gender = "female";
                u.location = new double[]{13.41, 52.52};
                server.store().users.put(u.uuid, u);
                near.add(u.uuid);
            }
        }
        try {
            CentralActivity c = central(LENA, "password1");
            c.onEventCreated(fetch(c, PIZZA));
            int rows = R.id.fragment_invite_recyclerview;
            // The first page holds ten of the fifteen nearby users.
            assertTrue(until(() -> screen(c) instanceof InviteFragment && items(c, rows) == 10 && shown(c, rows) > 0));
            assertTrue(shown(c, rows) < 10);              // longer than the screen
            RecyclerView list = c.findViewById(rows);
            list.scrollToPosition(9);                     // the user reaches the end of the list
            // Measuring and laying out by hand applies the scroll at once instead of on the next
            // frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            list.scrollBy(0, -20);                        // and scrolls on while the page is on its way
            list.scrollBy(0, 20);
            // The next page brings the total to 15.
            assertTrue(until(() -> items(c, rows) >= 15));
            Screens.waitFor(() -> false, 1000);
            // A second later the count is still 15, so the extra scrolls asked for no duplicate
            // page.
            assertEquals(15, items(c, rows));
        } finally {
            // The added users are removed even when an assertion fails.
            synchronized (server.store()) { near.forEach(server.store().users::remove); }
        }
    }

    /** Find 69: a row is marked invited only when the server took the invitation. */
    @Test
    public void inviteThatFailsLeavesTheRowUninvited() {
        CentralActivity c = inviteToPizza();
        int rows = R.id.fragment_invite_recyclerview;
        Store.User tom;
        synchronized (server.store()) { tom = server.store().users.remove(TOM_ID); }   // Tom's account is gone meanwhile
        try {
            row(c, rows, 0).findViewById(R.id.layout_invite_user_item_button_invite).performClick();
            // A fixed wait, since the expected result is that nothing changes.
            Screens.waitFor(() -> false, 1500);
            assertTrue(row(c, rows, 0).findViewById(R.id.layout_invite_user_item_button_invited).getVisibility() != View.VISIBLE);
        } finally {
            // TOM is put back so that later tests find him.
            synchronized (server.store()) { server.store().users.put(tom.uuid, tom); }
        }
    }

    /** The home tab is left for the create form as soon as it has asked the server; the form stays shown. */
    private static void leaveHomeAtOnce(CentralActivity c) {
        FragmentManager fm = c.getSupportFragmentManager();
        tab(c, R.id.foodies_page);
        // Runs the tab's transaction now, so home has sent its requests before the next tab
        // replaces it.
        fm.executePendingTransactions();
        tab(c, R.id.create_event_page);
        fm.executePendingTransactions();
        // Late answers arrive during this wait, and the create form must still be shown
        // afterwards.
        Screens.waitFor(() -> false, 1500);
        assertTrue(screen(c) instanceof CreateEventFragment);
    }

    /** Find 49 and its kin: the home, event details and invite screens left before their answers arrive keep the app running. */
    @Test
    public void screensLeftBeforeTheirAnswersKeepTheAppRunning() throws Exception {
        CentralActivity c = central(LENA, "password1");
        FragmentManager fm = c.getSupportFragmentManager();
        Event pizza = fetch(c, PIZZA);
        // each screen is left as soon as it has asked the server, before any answer comes
        c.onEventSelected(pizza, "EventsFragment");
        fm.executePendingTransactions();
        // The invite screen for the same event replaces the details screen before either one's
        // answer arrives.
        c.onEventCreated(pizza);
        fm.executePendingTransactions();
        leaveHomeAtOnce(c);
        server.stop();
        try {
            leaveHomeAtOnce(c);                          // now its loads fail after it is gone
        } finally {
            // The same restore as in the offline home test: a new server, its url and the
            // connection flag.
            server = StubServer.start(0);
            System.setProperty("server.url", server.url());
            ConnectionState.INSTANCE.setConnected(true);
        }
    }
}
