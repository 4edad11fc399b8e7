/*
 * Covers the paid flows: joining an event, redeeming a voucher, buying premium, and showing or
 * cancelling premium, all for the seeded TOM account. Each test logs in through UserApi, opens
 * CentralActivity on an event, a place or the profile, and watches which fragment is in
 * R.id.container. Server state is set in two ways: the stub endpoints premium and pay_event, and
 * direct writes to server.store() while holding its monitor. The @Before step undoes those writes,
 * so the tests do not depend on their order. waitUntil turns each 60 s poll into an assertion, and
 * payBack plays the payment page and returns its result to the screen that started it.
 */
package com.fenvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.EventPaymentActivity;
import com.fenvora.activities.GetPremiumActivity;
import com.fenvora.activities.SettingsActivity;
import com.fenvora.api.ApiCallback;
import com.fenvora.api.ApiClient;
import com.fenvora.api.EventApi;
import com.fenvora.api.PlaceCallback;
import com.fenvora.api.UserApi;
import com.fenvora.fragments.BeSuperfoodyFragment;
import com.fenvora.fragments.EventDetailsFragment;
import com.fenvora.fragments.InviteFragment;
import com.fenvora.fragments.ProfileFragment;
import com.fenvora.fragments.UserDetailsFragment;
import com.fenvora.fragments.VoucherDetailsFragment;
import com.fenvora.fragments.VoucherRedeemFragment;
import com.fenvora.model.Event;
import com.fenvora.model.User;
import com.fenvora.model.VoucherPlace;
import com.fenvora.stubserver.Store;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.ncorti.slidetoact.SlideToActView;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

/** Issue 11, the paid parts: join an event, redeem a voucher, become premium, premium details and cancel. */
@RunWith(RobolectricTestRunner.class)
public class PaidJobsTest extends JobTest {
    /**
     * TOM is the seeded account. PIZZA is a key into the store's events and SOLE is the place id
     * passed to place().
     */
    static final String TOM = "tom@users.test", PIZZA = "5e7a0b20-0003-4000-8000-000000000001",
            SOLE = "8d1f3c2a-0001-4000-8000-000000000001";

    @Before
    public void resetTom() throws Exception {
        // The Picasso provider has to exist before any screen loads an image.
        picasso();
        // Premium is switched off through the stub, and the store writes clear rewards, the photo,
        // the join and payment on PIZZA, and every voucher use.
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":false}");
        synchronized (server.store()) {
            Store.User t = tom();
            t.rewards = 0;
            t.image = null;
            server.store().events.get(PIZZA).joined.remove(t.uuid);
            server.store().events.get(PIZZA).paid.remove(t.uuid);
            server.store().vouchers.values().forEach(v -> v.uses.clear());
        }
    }

    // ---- helpers (also used by PlacesJobsTest)

    /** The manifest's Picasso provider, which Robolectric does not start. */
    static void picasso() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    static Store.User tom() {
        // get() throws if the seeded account is missing, which ends the test at once.
        return server.store().users.values().stream().filter(u -> TOM.equals(u.email)).findFirst().get();
    }

    static void waitUntil(BooleanSupplier c) {
        // Every wait lasts up to 60 s and fails the test on timeout instead of going on with a
        // false condition.
        assertTrue(Screens.waitFor(c, 60000));
    }

    /** Logs in through the app's API and saves the user the way the app's login does. */
    static User login(String email, String password) {
        // A bare activity is needed only as the Context for the API call.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ok = {false};
        // Only onSuccess sets the flag. Any other answer leaves it false, so waitUntil fails after
        // 60 s.
        UserApi.login(any, email, password, new ApiCallback() {
            public void onSuccess() { ok[0] = true; }
            public void onError(String m) { }
            public void onNoResponse() { }
            public void onUnauthorized() { }
        });
        waitUntil(() -> ok[0]);
        // Then fetches the current user and saves it, the same way the app's login does, so
        // screens that read the saved user see this account.
        return refreshUser();
    }

    static User refreshUser() {
        Context c = RuntimeEnvironment.getApplication();
        User[] u = {null};
        // The Kotlin callbacks must return Unit.INSTANCE; the Java lambdas do this explicitly.
        UserApi.getCurrentUser(c, x -> { UserApi.saveUser(c, x); u[0] = x; return Unit.INSTANCE; });
        waitUntil(() -> u[0] != null);
        return u[0];
    }

    static Event event(String id) {
        Event[] e = {null};
        EventApi.Companion.getEvent(RuntimeEnvironment.getApplication(), id, x -> { e[0] = x; return Unit.INSTANCE; }, () -> Unit.INSTANCE, true);
        waitUntil(() -> e[0] != null);
        return e[0];
    }

    static VoucherPlace place(String id) {
        VoucherPlace[] p = {null};
        ApiClient.ApiRequests.fetchLocation(id, RuntimeEnvironment.getApplication(), new PlaceCallback() {
            public void onItemLoaded(VoucherPlace place) { p[0] = place; }
            public void onNoResponse() { }
            public void onUnauthorized() { }
        }, true);
        waitUntil(() -> p[0] != null);
        return p[0];
    }

    static FragmentActivity central(Intent intent) {
        return (FragmentActivity) Screens.start(intent);
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T> T waitShown(FragmentActivity a, Class<T> type) {
        // Polls until the container holds a fragment of the given type, then returns that fragment
        // already cast.
        waitUntil(() -> type.isInstance(shown(a)));
        return type.cast(shown(a));
    }

    /**
     * Unlike LoginSignupTest.click, this one asserts that performClick ran a listener. It then
     * waits the full 200 ms, because the condition is never true, which gives answers to the click
     * time to arrive.
     */
    static void click(View v) {
        assertTrue(v.performClick());
        Screens.waitFor(() -> false, 200);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        Dialog d = latestDialog();
        // Gives "" for a missing or dismissed dialog, so waitDialog keeps polling instead of
        // throwing.
        return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
    }

    static void waitDialog(String text) {
        waitUntil(() -> dialogText().contains(text));
    }

    static File png() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 4x4 ARGB bitmap compressed to PNG through Android's Bitmap, as the file that UCrop
            // hands back.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static View withText(View v, String text) {
        // The same depth-first exact-text search as LoginSignupTest.find; it returns null when
        // nothing matches.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static int uses(String voucher) {
        synchronized (server.store()) {
            // How many times the server counts TOM as having used the voucher, read while holding
            // the store's monitor.
            return server.store().vouchers.get(voucher).useCount(tom().uuid);
        }
    }

    private static boolean tomJoined() {
        synchronized (server.store()) {
            return server.store().events.get(PIZZA).joined.contains(tom().uuid);
        }
    }

    /** Tom, premium and with a photo, logged in and at the Pizza event's details. */
    private static FragmentActivity premiumTomAtThePizzaEvent() throws Exception {
        // Turns premium on through the stub and sets the photo in the store directly, so the join
        // button goes straight to joining without asking for a photo.
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true}");
        synchronized (server.store()) { tom().image = "/media/seed/user-lena.png"; }
        login(TOM, "password2");
        return eventDetails();
    }

    private static FragmentActivity eventDetails() {
        FragmentActivity a = central(CentralActivity.IntentFactory.createEventIntent(RuntimeEnvironment.getApplication(), event(PIZZA)));
        waitShown(a, EventDetailsFragment.class);
        return a;
    }

    /**
     * The screen must have started EventPaymentActivity. The test runs that page, presses back,
     * requires RESULT_OK and hands the page's result intent back to the screen, because
     * Robolectric does not deliver results by itself.
     */
    private static Intent payBack(FragmentActivity a) {
        Intent pay = Screens.nextStarted(60000);
        assertEquals(EventPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Activity page = Screens.start(pay);
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return pay;
    }

    // ---- J17 join an event

    @Test
    public void joinAsksForPhotoThenPaysAndCountsOnlyWhatTheServerHolds() throws Exception {
        login(TOM, "password2");
        FragmentActivity a = eventDetails();
        View join = a.findViewById(R.id.fragment_event_details_button_join_event);
        click(join);
        // Without a profile photo, join only asks for one.
        waitDialog("Add a profile photo before you join an event.");
        latestDialog().dismiss();
        // UCrop's part: the cropped photo comes back to the screen, which uploads it.
        Intent cropped = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png()));
        // Delivers the crop result straight to the shown fragment, skipping UCrop's own screen.
        // The fragment uploads the file, and the saved user gets an image.
        shown(a).onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, cropped);
        waitUntil(() -> UserApi.getSavedUser(a).getImage() != null);
        synchronized (server.store()) { assertNotNull(tom().image); }

        click(join);
        // With a photo but without premium, join opens the event info popup with an attend button.
        waitUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.popup_event_info_button_attend) != null);
        click(latestDialog().findViewById(R.id.popup_event_info_button_attend));
        Intent pay = payBack(a);
        // The payment page's keyUrl must start with the server's url followed by /otl/.
        assertTrue(pay.getStringExtra("keyUrl").startsWith(server.url() + "/otl/"));
        // The page closed with OK, but the server has no payment recorded. After a 1.5 s pause TOM
        // is still not joined and no success dialog is shown, so the screen's return alone does
        // not count as a payment.
        Screens.waitFor(() -> false, 1500);
        assertFalse(tomJoined());
        assertFalse(dialogText().contains("You are registered"));

        // Once the stub records the payment, the same attend-and-pay path registers TOM, and the
        // participants list shows two entries.
        assertEquals(200, stub("/stub/pay_event", "{\"email\":\"" + TOM + "\",\"event_id\":\"" + PIZZA + "\"}"));
        click(join);
        click(latestDialog().findViewById(R.id.popup_event_info_button_attend));
        payBack(a);
        waitDialog("You are registered for Pizza night.");
        RecyclerView participants = a.findViewById(R.id.fragment_event_details_recyclerview_participants);
        assertEquals(2, participants.getAdapter().getItemCount());
    }

    @Test
    public void premiumUserJoinsAsSuperfoodyAndAServerRefusalIsShown() throws Exception {
        FragmentActivity a = premiumTomAtThePizzaEvent();
        stub("/stub/pay_event", "{\"email\":\"" + TOM + "\",\"event_id\":\"" + PIZZA + "\"}");
        click(a.findViewById(R.id.fragment_event_details_button_join_event));
        // With pay_event stubbed for TOM, this first join is refused and the server's refusal is
        // shown as a dialog.
        waitDialog("Setting Attendance Failed");

        // Removes TOM from the event's joined set directly; after that, the same button leads to a
        // registered join.
        synchronized (server.store()) { server.store().events.get(PIZZA).joined.remove(tom().uuid); }
        click(a.findViewById(R.id.fragment_event_details_button_join_event));
        waitDialog("You are registered for Pizza night.");
        assertTrue(tomJoined());
    }

    @Test
    public void freeRewardIsConfirmedInThePopupAndSpentOnTheServer() throws Exception {
        // One reward makes join show the free-event popup, and attending there must leave the
        // server with 0 rewards.
        synchronized (server.store()) { tom().image = "/media/seed/user-lena.png"; tom().rewards = 1; }
        login(TOM, "password2");
        FragmentActivity a = eventDetails();
        click(a.findViewById(R.id.fragment_event_details_button_join_event));
        waitUntil(() -> latestDialog().findViewById(R.id.popup_free_event_right_button_attend) != null);
        click(latestDialog().findViewById(R.id.popup_free_event_right_button_attend));
        waitDialog("You are registered for Pizza night.");
        assertTrue(tomJoined());
        synchronized (server.store()) { assertEquals(0, tom().rewards); }
    }

    // ---- J26 redeem a voucher

    private static VoucherRedeemFragment openVoucher(FragmentActivity a, String name) {
        // Waits until the voucher list shows the name, then clicks every row whose text contains
        // it, and waits for the redeem fragment.
        VoucherDetailsFragment details = waitShown(a, VoucherDetailsFragment.class);
        RecyclerView list = details.getView().findViewById(R.id.fragment_voucher_details_recyclerview_vouchers);
        waitUntil(() -> Screens.texts(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++)
            if (Screens.texts(list.getChildAt(i)).contains(name)) click(list.getChildAt(i));
        return waitShown(a, VoucherRedeemFragment.class);
    }

    private static void slide(VoucherRedeemFragment f) {
        SlideToActView slider = f.getView().findViewById(R.id.fragment_redeem_voucher_slider_redeem);
        // Calls the slider's completion listener directly instead of playing a drag gesture, then
        // pauses 200 ms for the popup.
        slider.getOnSlideToActAnimationEventListener().onSlideCompleteAnimationEnded(slider);
        Screens.waitFor(() -> false, 200);
    }

    @Test
    public void redeemNeedsPremiumAndTheServerCountsTheUse() throws Exception {
        login(TOM, "password2");
        VoucherPlace sole = place(SOLE);
        FragmentActivity a = central(CentralActivity.IntentFactory.createPlaceIntent(RuntimeEnvironment.getApplication(), sole));
        VoucherRedeemFragment redeem = openVoucher(a, "Free dessert");
        assertTrue(Screens.texts(redeem.getView()).contains("Trattoria Sole"));
        slide(redeem);
        // Without premium, the slide opens the premium popup, and its details button leads to
        // BeSuperfoodyFragment.
        click(latestDialog().findViewById(R.id.popup_be_superfoody_button_details));
        waitShown(a, BeSuperfoodyFragment.class);
        // One back press on the offer leads to the voucher, and one more to its place.
        Screens.pressBackKey(a);
        waitShown(a, VoucherRedeemFragment.class);
        Screens.pressBackKey(a);
        waitShown(a, VoucherDetailsFragment.class);

        // The saved user says premium, the server does not: the server refuses and the app shows it.
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true}");
        // Saves a premium user locally and then switches the server back. The app now believes TOM
        // is premium while the server refuses the redeem, and no use is counted.
        refreshUser();
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":false}");
        a = central(CentralActivity.IntentFactory.createPlaceIntent(RuntimeEnvironment.getApplication(), sole));
        redeem = openVoucher(a, "Free dessert");
        slide(redeem);
        click(latestDialog().findViewById(R.id.popup_redeem_voucher_button_redeem));
        waitDialog("Vouchers can only be redeemed with a premium membership.");
        assertEquals(0, uses("v-sole-2"));

        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true}");
        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        slide(redeem);
        click(latestDialog().findViewById(R.id.popup_redeem_voucher_button_redeem));
        waitDialog("No network connection.");
        assertEquals(0, uses("v-sole-2"));

        RuntimeEnvironment.getApplication().onCreate();   // the network is back
        slide(redeem);
        click(latestDialog().findViewById(R.id.popup_redeem_voucher_button_redeem));
        View root = redeem.getView();
        waitUntil(() -> Screens.texts(root).contains("Voucher redeemed"));
        // A successful redeem shows the confirmation and 0 remaining, and the server counts
        // exactly one use of v-sole-2.
        assertTrue(Screens.texts(root).contains("0 remaining"));
        assertEquals(1, uses("v-sole-2"));

        // The user leaves the voucher before the server's answer: the use counts, and the answer finds no screen.
        FragmentActivity b = central(CentralActivity.IntentFactory.createPlaceIntent(RuntimeEnvironment.getApplication(), sole));
        redeem = openVoucher(b, "Pizza for two");
        slide(redeem);
        // Calls performClick directly instead of click, so the back button is pressed at once,
        // before the redeem answer can arrive.
        latestDialog().findViewById(R.id.popup_redeem_voucher_button_redeem).performClick();
        redeem.imageViewBackButton.performClick();
        // The use of v-sole-1 must still be counted while the place's details are shown. The 500
        // ms pause afterwards gives the late answer time to arrive within this test.
        waitUntil(() -> uses("v-sole-1") == 1 && shown(b) instanceof VoucherDetailsFragment);
        Screens.waitFor(() -> false, 500);
    }

    // ---- J37 become premium

    private static View profileButton(FragmentActivity a, String label) {
        Screens.homeLoaded(a);
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.profile_page);
        ProfileFragment p = waitShown(a, ProfileFragment.class);
        android.widget.Button b = p.getView().findViewById(R.id.fragment_profile_button_superfoody);
        waitUntil(() -> label.contentEquals(b.getText()));
        return b;
    }

    @Test
    public void premiumFromSettingsPaysThroughGetPremiumAndTrustsOnlyTheServer() throws Exception {
        login(TOM, "password2");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        click(settings.findViewById(R.id.premium_info_btn));
        Intent get = Screens.nextStarted(60000);
        assertEquals(GetPremiumActivity.class.getName(), get.getComponent().getClassName());
        FragmentActivity premium = (FragmentActivity) Screens.start(get);
        // The server still says TOM is not premium, so the first purchase ends in the failure
        // dialog even though the page returned OK.
        click(premium.findViewById(R.id.get_premium_button));
        payBack(premium);
        waitDialog("The purchase was not successful.");

        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true}");
        click(premium.findViewById(R.id.get_premium_button));
        payBack(premium);
        waitDialog("The purchase was successful.");
        // After the stub sets premium, the same purchase succeeds and the saved user is premium.
        assertTrue(UserApi.getSavedUser(premium).isPremium());
    }

    @Test
    public void becomePremiumSucceedsOnlyWhenTheServerSaysPremium() throws Exception {
        login(TOM, "password2");
        FragmentActivity a = central(new Intent(RuntimeEnvironment.getApplication(), CentralActivity.class));
        click(profileButton(a, a.getString(R.string.be_superfoody)));
        BeSuperfoodyFragment f = waitShown(a, BeSuperfoodyFragment.class);

        click(f.getView().findViewById(R.id.fragment_besuperfoody_textview_six_months));
        Intent pay = Screens.nextStarted(60000);
        // The six-month option opens the payment page with the 6-month keyUrl. A bare RESULT_OK
        // with no data then fails, because the server still says not premium.
        assertEquals("https://share.app.example/pay_superfoody_6", pay.getStringExtra("keyUrl"));
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        waitDialog("The purchase was not successful.");
        assertFalse(UserApi.getSavedUser(a).isPremium());

        // With the stub set to premium for 12 months, the twelve-month option's keyUrl must end in
        // pay_superfoody_12 and the purchase succeeds.
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true,\"months\":12}");
        click(f.getView().findViewById(R.id.fragment_be_superfoody_textview_twelve_months));
        pay = Screens.nextStarted(60000);
        assertTrue(pay.getStringExtra("keyUrl").endsWith("/pay_superfoody_12"));
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        waitDialog("The purchase was successful.");
        assertTrue(UserApi.getSavedUser(a).isPremium());
    }

    // ---- J38 premium details and cancel

    @Test
    public void premiumDetailsShowSavingAndExpiryAndCancelEndsPremium() throws Exception {
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true,\"until\":\"2031-03-05\"}");
        // A saving of 12.5 must appear as 13€ and the 3 redeemed vouchers as 3. The expiry comes
        // from the stub's until field.
        synchronized (server.store()) { tom().totalSaving = 12.5; tom().redeemedVouchers = 3; }
        login(TOM, "password2");
        FragmentActivity a = central(new Intent(RuntimeEnvironment.getApplication(), CentralActivity.class));
        click(profileButton(a, a.getString(R.string.details)));
        UserDetailsFragment d = waitShown(a, UserDetailsFragment.class);
        String shown = Screens.texts(d.getView());
        assertTrue(shown, shown.contains("13€") && shown.contains("3\n") && shown.contains("Premium until 5 Mar, 2031"));

        click(d.getView().findViewById(R.id.fragment_user_details_textview_cancel_subscription));
        click(latestDialog().findViewById(R.id.popup_cancel_subscription_button_cancel));
        waitDialog("Your premium membership is cancelled.");
        // Cancelling marks the user premiumCancelled in the store and shows the cancelled dialog.
        synchronized (server.store()) { assertTrue(tom().premiumCancelled); }
        Fragment before = shown(a);
        click(withText(latestDialog().getWindow().getDecorView(), a.getString(R.string.ok_button)));
        // Pressing OK must put a new UserDetailsFragment in place of the old one, which the
        // identity check with before makes sure of.
        waitUntil(() -> shown(a) != before && shown(a) instanceof UserDetailsFragment);
        d = (UserDetailsFragment) shown(a);
        click(d.getView().findViewById(R.id.fragment_user_details_textview_cancel_subscription));
        click(latestDialog().findViewById(R.id.popup_cancel_subscription_button_cancel));
        // A second cancel on the already cancelled membership must end in the could-not-cancel
        // dialog.
        waitDialog("The premium membership could not be cancelled.");
    }

    /** Find 74: after a paid join the screen hands on the server's event, which lists the user as joined. */
    @Test
    public void paidJoinHandsOnTheEventThatListsTheUser() throws Exception {
        synchronized (server.store()) { tom().image = "/media/seed/user-lena.png"; }
        login(TOM, "password2");
        FragmentActivity a = eventDetails();
        assertEquals(200, stub("/stub/pay_event", "{\"email\":\"" + TOM + "\",\"event_id\":\"" + PIZZA + "\"}"));
        click(a.findViewById(R.id.fragment_event_details_button_join_event));
        click(latestDialog().findViewById(R.id.popup_event_info_button_attend));
        payBack(a);
        waitDialog("You are registered for Pizza night.");
        click(withText(latestDialog().getWindow().getDecorView(), a.getString(R.string.ok_button)));
        InviteFragment invite = waitShown(a, InviteFragment.class);
        // The InviteFragment opened after the join holds the event as the server returned it, with
        // TOM's uuid in its joined list.
        synchronized (server.store()) { assertTrue(invite.getEvent().getJoined().contains(tom().uuid)); }
    }

    /** Finds 21 and 44: one press of the back key leaves the premium offer once; a purchase answered after the user left it is kept. */
    @Test
    public void premiumOfferBackKeyLeavesOnceAndAPurchaseAnsweredAfterLeavingIsKept() throws Exception {
        login(TOM, "password2");
        FragmentActivity a = central(new Intent(RuntimeEnvironment.getApplication(), CentralActivity.class));
        click(profileButton(a, a.getString(R.string.be_superfoody)));
        waitShown(a, BeSuperfoodyFragment.class);
        // Counts the ProfileFragment instances created from now on. One press of the back key must
        // create exactly one.
        AtomicInteger profiles = Screens.created(a, ProfileFragment.class);
        Screens.pressBackKey(a);
        ProfileFragment p = waitShown(a, ProfileFragment.class);
        assertEquals(1, profiles.get());

        android.widget.Button offer = p.getView().findViewById(R.id.fragment_profile_button_superfoody);
        waitUntil(() -> a.getString(R.string.be_superfoody).contentEquals(offer.getText()));
        click(offer);
        BeSuperfoodyFragment f = waitShown(a, BeSuperfoodyFragment.class);
        click(f.getView().findViewById(R.id.fragment_besuperfoody_textview_six_months));
        Intent pay = Screens.nextStarted(60000);
        // Premium is switched on before the payment result is delivered. The user then moves to
        // another page and its transaction is flushed, yet the saved user must still become
        // premium.
        stub("/stub/premium", "{\"email\":\"" + TOM + "\",\"premium\":true}");
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.foodies_page);
        a.getSupportFragmentManager().executePendingTransactions();   // the user leaves before the answer
        waitUntil(() -> UserApi.getSavedUser(a).isPremium());
    }

    /** Kin of find 44: a join answered after the user has left the event's screen keeps the app running. */
    @Test
    public void joinAnsweredAfterTheUserLeftTheEventKeepsTheAppRunning() throws Exception {
        FragmentActivity a = premiumTomAtThePizzaEvent();
        synchronized (server.store()) {                 // the server answers the join only once the user has left
            // Holding the store's monitor keeps the join from completing until the back press has
            // taken the event screen away. Releasing the monitor lets the join finish against a
            // screen that is gone.
            click(a.findViewById(R.id.fragment_event_details_button_join_event));
            a.getOnBackPressedDispatcher().onBackPressed();
            waitUntil(() -> !(shown(a) instanceof EventDetailsFragment));
        }
        waitUntil(PaidJobsTest::tomJoined);
        // A 1 s pause after the join is recorded, so a late callback against the departed screen
        // still runs inside the test.
        Screens.waitFor(() -> false, 1000);
    }
}
