/*
 * Robolectric tests that drive the profile tab, the profile editor and the settings screen, then
 * check both the views and the stub server's store. Each test registers or logs in a user, starts
 * a screen through Screens, acts on it with click, tap or answerDialog, and waits with waitUntil,
 * which idles the main looper where Ion's answers land. Every direct read or write of the store
 * holds its lock. The geocoder shadow's flag is cleared in a finally block, and resetStates
 * restores the two state singletons after each test, so one test's failure or blocked state
 * doesn't reach the next.
 */
package com.fenvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.EditProfileActivity;
import com.fenvora.activities.EventPaymentActivity;
import com.fenvora.activities.MainActivity;
import com.fenvora.activities.MyFriendsActivity;
import com.fenvora.activities.SettingsActivity;
import com.fenvora.activities.WelcomeActivity;
import com.fenvora.api.UserApi;
import com.fenvora.fragments.BeSuperfoodyFragment;
import com.fenvora.fragments.EditProfileFragment;
import com.fenvora.fragments.ProfileFragment;
import com.fenvora.model.User;
import com.fenvora.state.BlockedState;
import com.fenvora.state.ConnectionState;
import com.fenvora.stubserver.Store;
import com.fenvora.util.NavigationUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;


/** Issue 14: my profile, edit profile, e-mail, password, notification switches, log out, delete account, legal pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobTest {
    /**
     * Counter behind newUser's e-mails. It only grows, so each call in a run registers a new
     * numbered address: the first call gets 1, the second 2.
     */
    static int users;

    /** The manifest's Picasso provider, which Robolectric doesn't start by itself. */
    @Before
    public void startPicasso() {
        picasso();
    }

    static void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvora.com.squareup.picasso");
    }

    /**
     * Restores both shared state singletons after every test, so a test that ends blocked or
     * without a connection doesn't start the next one in that state.
     */
    @After
    public void resetStates() {
        BlockedState.INSTANCE.setBlocked(false);
        ConnectionState.INSTANCE.setConnected(true);
    }

    // ---- helpers (also used by ChatJobTest)

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fails the test instead of returning false when the condition hasn't held within 60 seconds.
     * The looper is idled between checks, so posted callbacks and network answers get to run.
     */
    static void waitUntil(BooleanSupplier c) {
        assertTrue(Screens.waitFor(c, 60000));
    }

    /**
     * The assert requires the view to have a click listener, since performClick returns true only
     * then. The wait that follows never succeeds; it just idles the main looper for 200 ms so the
     * click's posted work can run.
     */
    static void click(View v) {
        assertTrue(v.performClick());
        Screens.waitFor(() -> false, 200);
    }

    static User login(String email, String password) {
        return PaidJobsTest.login(email, password);
    }

    static User saveCurrentUser() {
        return PaidJobsTest.refreshUser();
    }

    /** A new account on the server (the test's own set-up), logged in; its e-mail is returned. */
    static String newUser() throws Exception {
        // The stub call's result must be 200 before the login. Every user gets the same password
        // and first name, which later checks compare against: the blank-name check expects "ann"
        // and the refusal test expects "password9".
        String email = "user" + (++users) + "@users.example";
        assertEquals(200, stub("/api/user/register/", "{\"email\":\"" + email + "\",\"password\":\"password9\",\"first_name\":\"ann\",\"gender\":\"female\"}"));
        login(email, "password9");
        return email;
    }

    /** A new user with a place and a birthday taps the profile tab's update button; the e-mail is returned. */
    static String tapUpdateProfile() throws Exception {
        String email = newUser();
        // Gives the new user a location pair and a birthday, written straight into the store,
        // which registration doesn't set.
        synchronized (server.store()) {
            stored(email).location = new double[]{13.41, 52.52};
            stored(email).birthday = "1990-05-01";
        }
        // The store was changed without going through the app, so the current user is saved again
        // before the profile tab reads it.
        saveCurrentUser();
        // profile() waits for the tab's counts, so the button is tapped only after the tab has
        // loaded.
        click(profile().getView().findViewById(R.id.fragment_profile_button_update_profile));
        return email;
    }

    /** The profile editor's photo button: a picture from the library, cropped by the cropper it opens. */
    static void pickCroppedPhoto(Activity e) throws Exception {
        click(e.findViewById(R.id.add_profile_pic_btn));
        // The photo button opens a dialog, and the library entry is found by its label inside that
        // dialog's window.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, e.getString(R.string.photo_choose_from_library)));
        IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        // The library pick is answered with the test PNG's file URI.
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
        // The cropper is a real activity run through its setup. Its result code and intent are
        // handed back to the editor unchanged.
        Activity cropper = Screens.start(crop.intent);
        shadowOf(e).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // nextStarted(0) returns null as soon as no started intent with a component is queued.
        // This empty loop therefore drops whatever the pick and crop left behind, so a later
        // nextStarted sees only what the save starts.
        while (Screens.nextStarted(0) != null) { }
    }

    static Store.User stored(String email) {
        synchronized (server.store()) {
            // Returns the first user with that e-mail, or null when none has it; the deletion and
            // e-mail change tests rely on that null. The lock is held during the scan.
            return server.store().users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
        }
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T> T waitShown(FragmentActivity a, Class<T> type) {
        // Waits up to 60 s for the container to hold a fragment of the type, then casts it.
        waitUntil(() -> type.isInstance(shown(a)));
        return type.cast(shown(a));
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or closed dialog gives "", so checks such as contains(...) keep waiting
        // instead of failing on null.
        return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
    }

    /** Types into the shown dialog's text field and presses its OK. */
    static void answerDialog(String text) {
        // Passing a null text makes find return the dialog's first EditText in depth-first order.
        // The OK button is matched by its exact label.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText(text);
        click(find(root, TextView.class, app().getString(R.string.ok_button)));
    }

    static View find(View v, Class<?> type, String text) {
        // A view matches when it is of the type and, if text is given, its text equals it exactly.
        // The match casts to TextView, so type must be a TextView type whenever text isn't null.
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        // Children are searched in order, depth first, and the first match wins. A view that isn't
        // a ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) return f;
        }
        return null;
    }

    static ProfileFragment profile() {
        // Each call starts a new central screen and requires it to end up showing the profile tab.
        // The organized-event count stays empty until the profile's answer is bound, so waiting on
        // that text marks the load as done.
        FragmentActivity a = (FragmentActivity) Screens.start(CentralActivity.IntentFactory.createIntent(app()));
        ProfileFragment p = waitShown(a, ProfileFragment.class);
        TextView organized = p.getView().findViewById(R.id.fragment_profile_textview_organized_event_count);
        waitUntil(() -> organized.getText().length() > 0);
        return p;
    }

    static Activity settings() {
        return Screens.start(new Intent(app(), SettingsActivity.class));
    }

    static File png() throws Exception {
        // Each call overwrites the same cache file with a 4 by 4 ARGB bitmap. PNG is lossless, so
        // the quality argument of 100 has no effect.
        File f = new File(app().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void tap(View v) {
        // Down and up carry the same time and land at (1,1) inside the view. The view thus
        // receives a touch gesture, not the direct performClick that click uses.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // ---- J29 my profile

    @Test
    public void profileShowsTheUserAndEachButtonOpensWhatItsLabelSays() {
        login("lena@users.test", "password1");
        ProfileFragment p = profile();
        FragmentActivity a = p.requireActivity();
        View v = p.getView();
        String shown = Screens.texts(v);
        // The seeded account's full name must appear somewhere in the tab's visible text.
        assertTrue(shown, shown.contains("Lena Berg"));
        // The counts come from the seeded account: one organized event, one joined event and no
        // free coupons.
        assertEquals("1", ((TextView) v.findViewById(R.id.fragment_profile_textview_organized_event_count)).getText().toString());
        assertEquals("1", ((TextView) v.findViewById(R.id.fragment_profile_textview_joined_event_count)).getText().toString());
        assertEquals("0", ((TextView) v.findViewById(R.id.fragment_profile_textview_free_coupon)).getText().toString());

        // Each button's started intent is taken off the queue right away, so the next assertion
        // reads the next button's intent and not an earlier one.
        click(v.findViewById(R.id.fragment_profile_button_settings));
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
        click(v.findViewById(R.id.fragment_profile_button_my_friends));
        assertEquals(MyFriendsActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
        click(v.findViewById(R.id.fragment_profile_button_update_profile));
        assertEquals(EditProfileActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
        // This button swaps the fragment inside the same activity instead of starting a new one.
        click(v.findViewById(R.id.fragment_profile_button_superfoody));
        waitShown(a, BeSuperfoodyFragment.class);
    }

    // ---- J30 edit my profile

    /** The device's geocoder, which names the user's place (Robolectric's own finds nothing for the app's instances). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** The device's geocoder service is not available (Android then throws this IOException). */
        static boolean unavailable;

        /**
         * Replaces Geocoder.getFromLocation in tests configured with this shadow. Whatever the
         * coordinates and maxResults, it yields one address with only a locality set, or throws
         * while the flag is on.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (unavailable) throw new IOException("Service not Available");
            Address place = new Address(Locale.GERMANY);
            place.setLocality("Berlin");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void updateProfileSavesNameBioGenderAndCroppedPhotoOnTheServer() throws Exception {
        String email = tapUpdateProfile();
        // The editor is opened with the central screen recorded as the one to go back to.
        Intent opened = Screens.nextStarted(60000);
        assertEquals(NavigationUtils.INSTANCE.central(), opened.getStringExtra(NavigationUtils.PREV_ACTIVITY));
        Activity e = Screens.start(opened);
        EditText name = e.findViewById(R.id.user_name_edittext);
        // A blank name is caught on the device: the field shows its error, nothing is started
        // within half a second, and the store keeps the registered first name.
        name.setText("");
        click(e.findViewById(R.id.save_user_profile_btn));
        assertEquals(e.getString(R.string.field_cannot_be_blank), ((TextInputLayout) e.findViewById(R.id.input_layout_user_name)).getError());
        assertNull(Screens.nextStarted(500));
        assertEquals("ann", stored(email).firstName);

        // The last word becomes the last name and the rest becomes the first name. For example,
        // "Anna Maria Lopez" is stored as "Anna Maria" and "Lopez", as checked below.
        name.setText("Anna Maria Lopez");
        ((EditText) e.findViewById(R.id.user_description_edittext)).setText("Likes tapas");
        click(e.findViewById(R.id.user_gender_edittext));
        // Item 2 of the gender list ends up stored as "other".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        pickCroppedPhoto(e);
        click(e.findViewById(R.id.save_user_profile_btn));
        Intent back = Screens.nextStarted(60000);
        assertEquals(CentralActivity.class.getName(), back.getComponent().getClassName());
        Store.User u = stored(email);
        assertEquals(Arrays.asList("Anna Maria", "Lopez", "Likes tapas", "other"), Arrays.asList(u.firstName, u.lastName, u.bio, u.gender));
        // The fields are already stored when the next screen starts, but the image is waited for
        // on its own.
        waitUntil(() -> stored(email).image != null);
        // Back on the central screen, the home tab must finish its loads before the test switches
        // tabs. The profile tab then shows the new name.
        FragmentActivity central = (FragmentActivity) Screens.start(back);
        Screens.homeLoaded(central);
        ((BottomNavigationView) central.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.profile_page);
        TextView shown = waitShown(central, ProfileFragment.class).getView().findViewById(R.id.fragment_profile_name_plus_age);
        waitUntil(() -> shown.getText().toString().equals("Anna Maria Lopez"));

        // No server answers: the form's own screen shows the offline screen.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        // From here on the request factory rewrites every request's address. This second save goes
        // out from the editor screen that is still open.
        click(e.findViewById(R.id.save_user_profile_btn));
        waitUntil(() -> e.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, e.findViewById(R.id.ll_mask).getVisibility());   // the form takes input again once back
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void profileSaveWithoutGeocoderOrWithAFailedPhotoUploadEndsInAnError() throws Exception {
        String email = tapUpdateProfile();
        Activity e = Screens.start(Screens.nextStarted(60000));
        // The mask covers the form while a save runs, and its return to GONE marks the end of each
        // attempt.
        View mask = e.findViewById(R.id.ll_mask), save = e.findViewById(R.id.save_user_profile_btn);
        ((EditText) e.findViewById(R.id.user_name_edittext)).setText("Anna Lopez");
        // The flag is static, so it is cleared in finally even when the wait fails. Otherwise
        // later geocoder tests would see the service as down.
        DeviceGeocoder.unavailable = true;
        try {
            click(save);
            waitUntil(() -> mask.getVisibility() == View.GONE);
        } finally {
            DeviceGeocoder.unavailable = false;
        }
        // The store holds the new first name even though the save ended without leaving the
        // editor.
        assertEquals("Anna", stored(email).firstName);
        assertNull(Screens.nextStarted(500));

        pickCroppedPhoto(e);
        EventsJobsTest.offline("/image/");               // the connection drops before the photo goes up
        click(save);
        waitUntil(() -> mask.getVisibility() == View.GONE);
        // After the failed upload, no screen is started and the store has no image.
        assertNull(Screens.nextStarted(500));
        assertNull(stored(email).image);
    }

    // ---- J31 change my e-mail

    @Test
    public void changedEmailReachesTheServerTheScreenAndTheSavedUser() throws Exception {
        String email = newUser();
        click(profile().getView().findViewById(R.id.fragment_profile_button_settings));
        Activity s = Screens.start(Screens.nextStarted(60000));
        TextView shown = s.findViewById(ResourceIds.user_email_tv);
        assertEquals(email, shown.getText().toString());

        click(s.findViewById(ResourceIds.change_email_btn));
        // An empty answer comes first. The button is then pressed again, so the dialog that
        // follows is a new one.
        answerDialog("");
        click(s.findViewById(ResourceIds.change_email_btn));
        answerDialog("new@users.example");
        // Success is reported in a dialog. The shown address, the app's saved user and the store
        // are then checked, and the old address no longer finds anyone.
        waitUntil(() -> dialogText().contains(app().getString(R.string.change_email_successful)));
        assertEquals("new@users.example", shown.getText().toString());
        assertEquals("new@users.example", UserApi.getSavedUser(app()).getEmail());
        assertEquals("new@users.example", stored("new@users.example").email);
        assertNull(stored(email));
    }

    // ---- J32 set or change my password

    @Test
    public void settingAPasswordTurnsSetIntoChange() throws Exception {
        String email = newUser();
        // With a null password in the store, the refreshed user has no password, and the settings
        // button reads set instead of change.
        synchronized (server.store()) { stored(email).password = null; }
        saveCurrentUser();
        Activity s = settings();
        TextView button = s.findViewById(ResourceIds.change_password_btn);
        assertEquals(s.getString(R.string.set_password), button.getText().toString());
        click(button);
        answerDialog("newpass12");
        // The label switches once the answer arrives. The store and the saved user's flag then
        // confirm the new password.
        waitUntil(() -> s.getString(R.string.change_password).contentEquals(button.getText()));
        assertEquals("newpass12", stored(email).password);
        assertTrue(UserApi.getSavedUser(app()).getHasPassword());
    }

    // ---- J33 notification switches

    @Test
    public void switchesFlipTheSettingsOnTheServer() throws Exception {
        String email = newUser();
        Activity s = settings();
        SwitchCompat push = s.findViewById(ResourceIds.notification_switch), mails = s.findViewById(ResourceIds.email_switch);
        // A new user starts with both switches on.
        assertTrue(push.isChecked() && mails.isChecked());
        tap(push);
        waitUntil(() -> !push.isChecked());
        // Only the notification setting changes. The e-mail setting stays on until its own switch
        // is tapped.
        assertFalse(stored(email).allowNotifications);
        assertTrue(stored(email).allowEmails);
        tap(mails);
        waitUntil(() -> !mails.isChecked());
        assertFalse(stored(email).allowEmails);
    }

    // ---- J34 log out

    @Test
    public void logoutEndsTheSessionAndReturnsToWelcome() throws Exception {
        String email = newUser();
        // The uuid is read first, because after logout the store's sessions must no longer contain
        // it.
        String uuid = stored(email).uuid;
        ProfileFragment p = profile();
        click(p.getView().findViewById(R.id.fragment_profile_button_logout));
        // The logout button is in the popup dialog, not in the profile view.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popup_logout_button_logout));
        Intent main = Screens.nextStarted(60000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The clear-task flag drops the screens behind the main one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        synchronized (server.store()) { assertFalse(server.store().sessions.containsValue(uuid)); }
        // With the session gone, the main screen sends the app to the welcome screen.
        Screens.start(main);
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
    }

    // ---- J35 delete my account

    @Test
    public void deletedAccountIsGoneAndTheAppStartsOver() throws Exception {
        String email = newUser();
        Activity s = settings();
        click(s.findViewById(ResourceIds.delete_account_btn));
        // Confirms the deletion through the alert's positive button.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        Intent main = Screens.nextStarted(60000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(stored(email));
    }

    // ---- J36 legal pages, contact, licences

    @Test
    public void legalPagesContactAndLicencesOpen() throws Exception {
        newUser();
        Activity s = settings();
        // Buttons and path segments are paired by index. Each page opens in EventPaymentActivity
        // with the page's address in the keyUrl extra.
        int[] pages = {ResourceIds.impressum_btn, ResourceIds.privacy_policy_btn, ResourceIds.terms_conditions_btn};
        String[] urls = {"impressum", "datenschutz", "agb"};
        for (int i = 0; i < 3; i++) {
            click(s.findViewById(pages[i]));
            Intent page = Screens.nextStarted(60000);
            assertEquals(EventPaymentActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://app.example/" + urls[i] + "/", page.getStringExtra("keyUrl"));
        }
        click(s.findViewById(ResourceIds.contact_us_btn));
        // The contact button starts a chooser, which has no component, so Screens.nextStarted
        // would skip it. The activity's own queue is read instead, and the mail intent is taken
        // from the chooser's EXTRA_INTENT.
        Intent chooser = org.robolectric.Shadows.shadowOf(s).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("team@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(s.findViewById(ResourceIds.activity_settings_licenses));
        assertEquals(OssLicensesMenuActivity.class.getName(), Screens.nextStarted(60000).getComponent().getClassName());
    }

    // ---- rules and error paths: a server refusal, a blocked user (450), no answer

    @Test
    public void refusalIsShownBlockedUserSeesBlockedScreenAndNoAnswerTheOfflineScreen() throws Exception {
        String email = newUser();
        Activity s = settings();
        // The server refuses a too-short password. Its message reaches a dialog, and the stored
        // password stays the registered one.
        click(s.findViewById(ResourceIds.change_password_btn));
        answerDialog("short");
        waitUntil(() -> dialogText().contains("This password is too short."));
        assertEquals("password9", stored(email).password);

        // The stub marks this user blocked, so the switch's next request is refused and the
        // settings screen shows its blocked layout.
        stub("/stub/block", "{\"email\":\"" + email + "\"}");
        tap(s.findViewById(ResourceIds.notification_switch));
        waitUntil(() -> s.findViewById(ResourceIds.user_blocked_layout).getVisibility() == View.VISIBLE);

        // Blocked state is cleared in both the app and the stub, and a new settings screen is
        // started before the network is cut.
        BlockedState.INSTANCE.setBlocked(false);
        stub("/stub/block", "{\"email\":\"" + email + "\",\"blocked\":false}");
        Activity s2 = settings();
        // No server answers: the test plays a network where the connection is refused.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new AsyncHttpRequest(Uri.parse("http://127.0.0.1:9/"), method, headers));
        tap(s2.findViewById(ResourceIds.email_switch));
        waitUntil(() -> s2.findViewById(ResourceIds.no_connection_layout).getVisibility() == View.VISIBLE);
        // The failed request leaves the e-mail setting on in the store.
        assertTrue(stored(email).allowEmails);
    }

    /** Finds 22 and 46: a user whose saved gender is unset can send the profile editor, and pick a gender in it. */
    @Test
    public void profileEditorOfAUserWithoutGenderSendsAndTakesAPickedGender() throws Exception {
        String email = newUser();
        // The saved user now has an empty gender.
        synchronized (server.store()) { stored(email).gender = ""; }
        saveCurrentUser();
        CentralActivity c = (CentralActivity) Screens.start(CentralActivity.IntentFactory.createIntent(app()));
        // The editor is opened from the central screen itself and shown in its container.
        c.openEditProfile();
        EditProfileFragment f = waitShown(c, EditProfileFragment.class);
        click(f.getView().findViewById(R.id.fragment_edit_profile_button_save_changes));
        waitUntil(() -> dialogText().contains("is not a valid gender"));   // the server wants one of its genders
        // The dialog is dismissed so that the next save and any later dialogText check start from
        // a closed dialog.
        ShadowDialog.getLatestDialog().dismiss();
        click(f.getView().findViewById(R.id.fragment_edit_profile_textview_male));
        click(f.getView().findViewById(R.id.fragment_edit_profile_button_save_changes));
        // After the save, the store holds the picked gender and the container returns to the
        // profile tab.
        waitUntil(() -> "male".equals(stored(email).gender));
        waitShown(c, ProfileFragment.class);
    }

    /** Find 64: the profile tab left before its answer arrives keeps the app running. */
    @Test
    public void profileTabLeftBeforeItsAnswerKeepsTheAppRunning() throws Exception {
        login("lena@users.test", "password1");
        FragmentActivity a = (FragmentActivity) Screens.start(new Intent(app(), CentralActivity.class));
        Screens.homeLoaded(a);
        BottomNavigationView tabs = a.findViewById(R.id.bottom_navigation_view);
        tabs.setSelectedItemId(R.id.profile_page);
        // executePendingTransactions applies each tab change at once, so the profile tab is
        // replaced before its answer can arrive. homeLoaded and the final one-second idle give
        // that late answer time to land, and the test passes if nothing throws.
        a.getSupportFragmentManager().executePendingTransactions();
        tabs.setSelectedItemId(R.id.foodies_page);                      // left before the profile's answer
        a.getSupportFragmentManager().executePendingTransactions();
        Screens.homeLoaded(a);
        Screens.waitFor(() -> false, 1000);
    }
}
