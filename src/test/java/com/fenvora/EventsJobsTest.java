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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.EditEventActivity;
import com.fenvora.activities.EventLocationActivity;
import com.fenvora.activities.PhotoForEventActivity;
import com.fenvora.activities.SelectLocationActivity;
import com.fenvora.api.ApiCallback;
import com.fenvora.api.EventApi;
import com.fenvora.api.UserApi;
import com.fenvora.chat.ChatActivity;
import com.fenvora.fragments.CreateEventFragment;
import com.fenvora.fragments.EventDetailsFragment;
import com.fenvora.fragments.EventsFragment;
import com.fenvora.fragments.FoodyUserFragment;
import com.fenvora.fragments.InviteFragment;
import com.fenvora.fragments.MyEventsFragment;
import com.fenvora.fragments.NotificationsFragment;
import com.fenvora.fragments.VoucherFragment;
import com.fenvora.listattendance.EventAttendanceActivity;
import com.fenvora.model.Event;
import com.fenvora.state.ConnectionState;
import com.fenvora.stubserver.Store;
import com.fenvora.stubserver.StubServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Jobs of the home screen and of events (issue 10): each runs from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest extends JobTest {
    static final String LENA = "lena@users.test", PIZZA = "5e7a0b20-0003-4000-8000-000000000001";

    /** The manifest's Picasso provider, which Robolectric doesn't start by itself. */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    static boolean until(BooleanSupplier c) {
        return Screens.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return c.getAsBoolean(); }, 60000);
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static void login(String email, String password) {
        boolean[] done = {false};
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
        login(email, password);
        Screens.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = Screens.nextStarted(60000);
        assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
        CentralActivity c = (CentralActivity) Screens.start(next);
        Screens.homeLoaded(c);
        assertTrue(until(() -> shown(c, R.id.recyclerViewAllEvents) > 0));
        return c;
    }

    static void tab(CentralActivity c, int item) { ((BottomNavigationView) c.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(item); }

    static Fragment screen(CentralActivity c) { return c.getSupportFragmentManager().findFragmentById(R.id.container); }

    static int shown(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getChildCount();
    }

    static int items(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static View row(Activity a, int list, int i) { return ((RecyclerView) a.findViewById(list)).getChildAt(i); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The next activity the app started that matches, consuming those before it. */
    static Intent started(Predicate<Intent> p) {
        Intent[] found = {null};
        assertTrue(until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) if (p.test(i)) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    static Intent started(Class<?> type) { return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())); }

    /** Plays the started screen's answer back to the screen that asked for it. */
    static void answer(Activity caller, Intent asked, Activity answered) {
        assertTrue(answered.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static Store.Event event(String name) {
        synchronized (server.store()) {
            return server.store().events.values().stream().filter(e -> name.equals(e.name)).findFirst().orElse(null);
        }
    }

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
        synchronized (server.store()) {
            banner = server.store().banners.get(0);
            categories = server.store().categories.size();
        }
        assertTrue(until(() -> banner.title.equals(text(c, R.id.textViewBannerTitle)) && items(c, R.id.recyclerViewMyEvents) == 2
                && items(c, R.id.recyclerViewCategories) == categories && shown(c, R.id.recyclerViewCategories) > 0));
        assertEquals("Berlin", text(c, R.id.textViewUserCity));
        assertEquals(2, items(c, R.id.recyclerViewAllEvents));
        // my events newest first: the pizza night in 5 days before the past lunch (the server sends them oldest first)
        assertTrue(Screens.texts(row(c, R.id.recyclerViewMyEvents, 0)).contains("Trattoria Sole"));
        c.findViewById(R.id.imageViewBanner).performClick();
        assertTrue(started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString().endsWith(banner.url));
        row(c, R.id.recyclerViewCategories, 0).findViewById(R.id.layout_item_categories_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof VoucherFragment));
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
        View pizza = row(c, list, 0), lunch = row(c, list, 1);
        assertTrue(Screens.texts(pizza).contains("Pizza night"));
        assertTrue(Screens.texts(pizza).contains(c.getString(R.string.event_remaining_seats, 5, 6)));
        assertEquals(1f, pizza.findViewById(R.id.layout_item_event_cardview_container).getAlpha(), 0f);
        assertEquals(0.6f, lunch.findViewById(R.id.layout_item_event_cardview_container).getAlpha(), 0.01f);
        c.findViewById(R.id.fragment_events_button_create_group_event).performClick();
        started(SelectLocationActivity.class);
    }

    @Test
    public void myEventsNewestFirstLeadToDetailsAndBack() {
        CentralActivity c = central(LENA, "password1");
        c.findViewById(R.id.linearLayoutShowMyEvents).performClick();
        int list = R.id.fragment_my_events_recyclerview_event_container;
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment && shown(c, list) == 2));
        assertTrue(Screens.texts(row(c, list, 0)).contains("Pizza night"));
        assertTrue(Screens.texts(row(c, list, 1)).contains("Currywurst lunch"));
        row(c, list, 1).findViewById(R.id.layout_item_event_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment));
        c.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> screen(c) instanceof MyEventsFragment));
    }

    @Test
    public void eventDetailsShowHostSeatsPlaceParticipantsShareAndCalendar() {
        CentralActivity c = central(LENA, "password1");
        row(c, R.id.recyclerViewAllEvents, 0).findViewById(R.id.layout_item_smallevent_cardview_container).performClick();
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment && shown(c, R.id.fragment_event_details_recyclerview_participants) == 1
                && c.getString(R.string.label_you).equals(text(c, R.id.fragment_event_details_textview_hosted_by))));
        assertEquals("Pizza night", text(c, R.id.fragment_event_details_textview_title));
        assertEquals("19:30", text(c, R.id.fragment_event_details_textview_time));
        assertEquals(c.getString(R.string.event_details_attendee_information, 1, 5), text(c, R.id.fragment_event_details_textview_attendee_information));
        assertEquals("Trattoria Sole\nRosenthaler Str. 10", text(c, R.id.fragment_event_details_textview_address));
        c.findViewById(R.id.fragment_event_details_textview_address).performClick();
        Activity map = Screens.start(started(EventLocationActivity.class));
        try {
            Field at = EventLocationActivity.class.getDeclaredField("locationCoordinates");   // what the map's marker gets
            at.setAccessible(true);
            assertArrayEquals(new double[]{13.4132, 52.5219}, (double[]) at.get(map), 1e-9);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        c.findViewById(R.id.fragment_event_details_imageview_info).performClick();
        assertTrue(until(() -> dialog() != null && dialog().findViewById(R.id.popup_reservation_info_button_ok) != null));
        c.findViewById(R.id.fragment_event_details_button_share).performClick();
        assertTrue(started(i -> Intent.ACTION_SEND.equals(i.getAction())).getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/event/" + PIZZA));
        c.findViewById(R.id.fragment_event_details_textview_calendar).performClick();
        assertEquals("Pizza night", started(i -> Intent.ACTION_INSERT.equals(i.getAction())).getStringExtra(android.provider.CalendarContract.Events.TITLE));
        c.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> shown(c, R.id.recyclerViewAllEvents) == 2));
    }

    @Test
    public void attendanceListFromAnAvatarOpensAPersonsProfile() {
        CentralActivity c = central(LENA, "password1");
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
        View tom = Screens.texts(row(list, rows, 0)).contains("Tom") ? row(list, rows, 0) : row(list, rows, 1);
        tom.findViewById(R.id.layout_user_appearance_photo).performClick();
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
        assertTrue(until(() -> shown(picker, rows) >= 2 && bar.getMenu().findItem(R.id.action_search) != null));
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("linde", false);
        assertTrue(until(() -> shown(picker, rows) == 1));
        row(picker, rows, 0).findViewById(R.id.layout_item_select_location_button_select_event).performClick();
        assertTrue(until(picker::isFinishing));
        answer(c, asked, picker);
    }

    static void pickDateAndTime(CentralActivity c, LocalDate day) {
        c.findViewById(R.id.fragment_create_event_textview_date).performClick();
        assertTrue(until(() -> dialog() instanceof DatePickerDialog));
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> dialog() instanceof TimePickerDialog));
        TimePickerDialog time = (TimePickerDialog) dialog();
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
        LocalDate day = LocalDate.now().plusDays(10);
        pickDateAndTime(c, day);
        c.findViewById(R.id.six_people).performClick();
        c.findViewById(R.id.fragment_create_event_cbeckbox_gender).performClick();
        View create = c.findViewById(R.id.fragment_create_event_button_create);
        assertTrue(until(create::isEnabled));
        create.performClick();
        Intent asked = started(PhotoForEventActivity.class);
        Activity photos = Screens.start(asked);
        GridView grid = photos.findViewById(R.id.grid_view);
        grid.performItemClick(null, 3, 0);
        answer(c, asked, photos);
        assertTrue(until(() -> screen(c) instanceof InviteFragment));
        Store.Event e = event("Tapas evening");
        synchronized (server.store()) {
            assertEquals(6, e.capacity);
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
        title.setText(" ");
        assertFalse(create.isEnabled());                  // a blank title
        title.setText(new String(new char[101]).replace('\0', 'a'));   // the server takes at most 100 characters
        create.performClick();
        Intent asked = started(PhotoForEventActivity.class);
        Activity photos = Screens.start(asked);
        ((GridView) photos.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        answer(c, asked, photos);
        assertTrue(until(() -> dialog() != null && Screens.texts(dialog().getWindow().getDecorView()).contains("Event could not be created")));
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
        assertTrue(until(() -> dialog().isShowing() && Screens.texts(dialog().getWindow().getDecorView()).contains("Event could not be created")));
        assertTrue(create.isEnabled());
        assertTrue(event("Late lunch") == null);
    }

    @Test
    public void inviteNearbyUserMarksTheRowReachesTheServerAndSkipShowsTheEvent() {
        CentralActivity c = central(LENA, "password1");
        c.onEventCreated(fetch(c, PIZZA));
        int rows = R.id.fragment_invite_recyclerview;
        assertTrue(until(() -> screen(c) instanceof InviteFragment && shown(c, rows) == 1));
        View tom = row(c, rows, 0);
        assertTrue(Screens.texts(tom).contains("Tom"));
        tom.findViewById(R.id.layout_invite_user_item_button_invite).performClick();
        assertTrue(until(() -> {
            synchronized (server.store()) {
                return server.store().news.stream().anyMatch(n -> "event-invitation".equals(n.action) && PIZZA.equals(n.target)
                        && "3f0c9a10-0002-4000-8000-000000000002".equals(n.recipient));
            }
        }));
        assertTrue(until(() -> row(c, rows, 0).findViewById(R.id.layout_invite_user_item_button_invited).getVisibility() == View.VISIBLE));
        ((Toolbar) c.findViewById(R.id.fragment_invite_toolbar)).getMenu().performIdentifierAction(R.id.toolbar_skip_button, 0);
        assertTrue(until(() -> screen(c) instanceof EventDetailsFragment));

        Event pizza = fetch(c, PIZZA);
        offline("");
        c.onEventCreated(pizza);
        assertTrue(until(() -> screen(c) instanceof InviteFragment));
        Screens.waitFor(() -> false, 2000);
        assertEquals(0, items(c, rows));
    }

    @Test
    public void editMyEventFromItsChatSavesTheFormAndReturnsTheEvent() {
        CentralActivity c = central(LENA, "password1");
        Activity chat = Screens.start(ChatActivity.Companion.createIntent(c, fetch(c, PIZZA)));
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
        assertEquals("Pizza night XL", ((Event) shadowOf(edit).getResultIntent().getSerializableExtra("EVENT")).getName());
        synchronized (server.store()) {
            Store.Event e = server.store().events.get(PIZZA);
            assertEquals(8, e.capacity);
            assertEquals("Pizza night XL", e.name);
            e.capacity = 6;                                 // the other tests see the seeded event
            e.name = "Pizza night";
        }
        answer(chat, asked, edit);
        assertEquals("Pizza night XL", text(chat, R.id.event_title_tv));
    }

    /** The test plays a network where the connection is refused for the requests whose path ends so ("": every request). */
    static void offline(String pathEnd) {
        Uri at = Uri.parse(server.url());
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
        String image = event("Pizza night").image;
        offline("");
        save.performClick();
        assertTrue(until(save::isClickable));
        assertFalse(edit.isFinishing());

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
        assertEquals("Image could not uploaded", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(image, event("Pizza night").image);
    }

    @Test
    public void createWithoutProfilePhotoAsksForOne() {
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
        server.stop();
        try {
            tab(c, R.id.foodies_page);
            assertTrue(until(() -> c.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE));
        } finally {
            server = StubServer.start(0);
            System.setProperty("server.url", server.url());
            ConnectionState.INSTANCE.setConnected(true);
        }
    }
}
