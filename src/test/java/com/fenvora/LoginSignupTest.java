/*
 * Drives the login, signup, Facebook, Google and reset-password screens against the in-process
 * stub server started by JobTest. Each test starts real activities through Screens, types into
 * fields and clicks through helpers, and then checks the result twice: once on the screen, by the
 * next started intent or the latest dialog's text, and once on the server, by reading
 * server.store() while holding its monitor. Social sign-in is never shown; the test instead feeds
 * each SDK's result intent back through Robolectric's shadows. The @Before step removes cookies,
 * the first-launch flag and the Facebook token left over from earlier tests.
 */
package com.fenvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.fenvora.activities.CentralActivity;
import com.fenvora.activities.LoginActivity;
import com.fenvora.activities.RegisterActivity;
import com.fenvora.activities.RegisterEmailActivity;
import com.fenvora.activities.SignupActivity;
import com.fenvora.activities.WelcomeActivity;
import com.fenvora.api.UserApi;
import com.fenvora.state.ConnectionState;
import com.fenvora.stubserver.Store;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Issue 8: log in, sign up, Facebook and Google log in, reset password (WelcomeActivity as the launcher reaches it). */
@RunWith(RobolectricTestRunner.class)
public class LoginSignupTest extends JobTest {

    @Before
    public void freshInstallSeenOnboarding() {
        // Clears the cookies that Ion's default client stored during earlier tests, so requests in
        // this test carry none of them.
        Ion.getDefault(app()).getCookieMiddleware().clear();
        // Writes keyFirstLaunch before any activity starts; the launch test below depends on this,
        // because it expects WelcomeActivity to be the next screen.
        new PreferencesStore(app()).putString("keyFirstLaunch", "launched");
        // No Facebook token is carried over from an earlier test, so every Facebook flow begins
        // with nobody logged in.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void logInFromLauncher() throws Exception {
        String address = "lena@users.test";   // the README's seeded login
        Screens.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Robolectric only records the intents that an activity starts. The test therefore waits
        // up to 60 s for the launcher's next intent and starts that intent itself to get a live
        // welcome screen.
        Intent welcome = Screens.nextStarted(60000);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity w = Screens.start(welcome);
        type(w, R.id.activity_welcome_edittext_email, address);
        type(w, R.id.activity_welcome_edittext_password, "password1");
        click(w.findViewById(R.id.activity_welcome_button_login));
        assertStarted(CentralActivity.class);
        assertEquals(address, UserApi.getSavedUser(app()).getEmail());
        // Every read of the shared store in these tests holds the store's monitor while it walks
        // the maps.
        synchronized (server.store()) {
            assertTrue(server.store().sessions.containsValue(user(address).uuid));
        }
    }

    @Test
    public void loginRulesServerRefusalBlockedAndNoAnswer() throws Exception {
        // A fresh account from newUser, with password7, so the wrong-password and block steps
        // below touch only this test's user.
        String address = newUser();
        Activity w = welcome();
        EditText email = w.findViewById(R.id.activity_welcome_edittext_email), pw = w.findViewById(R.id.activity_welcome_edittext_password);
        View login = w.findViewById(R.id.activity_welcome_button_login);
        // Email validation runs on every text change, without pressing login. An address with no
        // domain gets the valid-email error, a top-level domain longer than four letters passes,
        // and an empty field gets the blank-field error.
        email.setText("lena@");
        assertEquals(w.getString(R.string.valid_email_required), email.getError());
        email.setText("lena@users.online");               // a top-level domain of more than four letters
        assertNull(email.getError());
        email.setText("");
        assertEquals(w.getString(R.string.field_cannot_be_blank), email.getError());
        email.setText(address);
        // Each pair holds a password and the name of the string resource it must raise. abc1 is
        // too short, abcdefgh has no digit and 12345678 has no letter; each one must also disable
        // the login button and dim it to alpha 0.4.
        String[][] rules = {{"abc1", "password_length_warning"}, {"abcdefgh", "password_number_warning"}, {"12345678", "password_letter_warning"}};
        for (String[] rule : rules) {
            pw.setText(rule[0]);
            assertEquals(w.getString(w.getResources().getIdentifier(rule[1], "string", w.getPackageName())), pw.getError());
            assertFalse(login.isEnabled());
            assertEquals(0.4f, login.getAlpha(), 0.01);
        }
        // password9 passes all three local rules but is not the account's password7. The server's
        // wrong-password answer appears as a dialog, and the button comes back enabled.
        pw.setText("password9");
        assertTrue(login.isEnabled());
        click(login);
        assertTrue(Screens.waitFor(() -> dialogText().contains("Wrong password"), 60000));
        assertTrue(login.isEnabled());

        // Once the stub blocks the account, even the right password leads to no new screen: the
        // button is enabled again and no intent starts within 500 ms.
        stub("/stub/block", "{\"email\":\"" + address + "\"}");
        pw.setText("password7");
        click(login);
        assertTrue(Screens.waitFor(login::isEnabled, 60000));
        assertNull(Screens.nextStarted(500));

        // Every Ion request keeps its path but goes to a loopback address where no server answers.
        // This is the no-answer case, and again the button must come back with no screen started.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new com.koushikdutta.async.http.AsyncHttpRequest(Uri.parse("http://127.0.0.1:9" + uri.getPath()), method, headers));
        click(login);
        assertTrue(Screens.waitFor(login::isEnabled, 60000));
        assertNull(Screens.nextStarted(500));
    }

    @Test
    public void signUpWithNameGenderAndCroppedPhoto() throws Exception {
        Activity w = welcome();
        // In signup mode the same login button acts as the signup button, so the ids used for
        // typing and submitting stay the same.
        click(w.findViewById(R.id.activity_welcome_change_mode_to_signup));
        type(w, R.id.activity_welcome_edittext_email, "mia@users.test");
        type(w, R.id.activity_welcome_edittext_password, "secret123");
        // Ticking the terms checkbox is what enables signup; the next test shows the button stays
        // disabled without it.
        click(w.findViewById(R.id.activity_welcome_checkbox_tc));
        click(w.findViewById(R.id.activity_welcome_button_login));
        Activity s = Screens.start(Screens.nextStarted(60000));
        assertTrue(s instanceof SignupActivity);
        type(s, R.id.activity_signup_edittext_name, "Mia");   // a one-word name: no last name
        click(s.findViewById(R.id.activity_signup_textview_female));
        click(s.findViewById(R.id.activity_signup_button_upload_photo));
        // Chooses the library option in the photo dialog by its visible text. The app must then
        // ask for ACTION_PICK, which is answered with the 40x30 PNG from png().
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s.getString(R.string.photo_choose_from_library)));
        IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // The app goes on to start a crop screen for a result. The test runs that activity for
        // real and forwards the result code and intent it set.
        IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        Activity cropper = Screens.start(crop.intent);
        // Removes the intents the crop screen started, so the following assertStarted sees
        // CentralActivity and not a leftover.
        drainStarted();
        shadowOf(s).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(s.findViewById(R.id.activity_signup_button_signup));
        assertStarted(CentralActivity.class);
        // The photo upload can finish after CentralActivity has started, so the test polls the
        // store for an image instead of checking it once.
        assertTrue(Screens.waitFor(() -> { synchronized (server.store()) { return user("mia@users.test").image != null; } }, 60000));
        synchronized (server.store()) {
            Store.User mia = user("mia@users.test");
            // A one-word name must be stored with an empty last name rather than null, and the
            // chosen female tab must be stored as gender "female".
            assertEquals(Arrays.asList("Mia", "", "female", "secret123"), Arrays.asList(mia.firstName, mia.lastName, mia.gender, mia.password));
            assertTrue(server.store().sessions.containsValue(mia.uuid));
        }
        TextView name = Screens.start(CentralActivity.IntentFactory.createIntent(app())).findViewById(R.id.fragment_profile_name_plus_age);
        assertTrue(Screens.waitFor(() -> name.getText().toString().startsWith("Mia"), 60000));
        // The profile header is checked again so that the missing last name does not appear as the
        // text null.
        assertFalse(name.getText().toString(), name.getText().toString().contains("null"));
    }

    @Test
    public void signUpRulesTermsCameraDeniedAndServerFieldErrors() throws Exception {
        String taken = newUser();
        Activity w = welcome();
        click(w.findViewById(R.id.activity_welcome_change_mode_to_signup));
        type(w, R.id.activity_welcome_edittext_email, taken);
        type(w, R.id.activity_welcome_edittext_password, "password1");
        View signup = w.findViewById(R.id.activity_welcome_button_login);
        assertFalse(signup.isEnabled());
        click(w.findViewById(R.id.activity_welcome_button_facebook));
        // dialogText joins the dialog's texts, each followed by a newline. Tapping Facebook before
        // accepting the terms must therefore show exactly the terms message and the OK button.
        assertEquals(w.getString(R.string.accept_t_c) + "\n" + w.getString(R.string.ok_button) + "\n", dialogText());
        click(w.findViewById(R.id.activity_welcome_checkbox_tc));
        assertTrue(signup.isEnabled());
        click(signup);
        Activity s = Screens.start(Screens.nextStarted(60000));
        // Once the signup screen is open, both social buttons on the welcome screen must be usable
        // again.
        assertTrue(w.findViewById(R.id.activity_welcome_button_facebook).isEnabled());   // ready for a return to the welcome screen
        assertTrue(w.findViewById(R.id.activity_welcome_button_google).isEnabled());
        EditText name = s.findViewById(R.id.activity_signup_edittext_name);
        View button = s.findViewById(R.id.activity_signup_button_signup);
        name.setText("Lena");
        // A name alone is not enough; the button waits for a gender as well, which the diverse tab
        // supplies below.
        assertFalse(button.isEnabled());
        name.setText("");
        assertEquals(s.getString(R.string.field_cannot_be_blank), name.getError());
        name.setText("Lena");
        click(s.findViewById(R.id.activity_signup_textview_diverse));
        assertTrue(button.isEnabled());
        // Delivers a denied CAMERA permission result directly to the screen, which must answer
        // with the camera_permission_denied dialog.
        s.onRequestPermissionsResult(400, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().startsWith(s.getString(R.string.camera_permission_denied)));
        click(button);
        // The taken address comes back from the server as a field error. The dialog shows the
        // field label "Email:" on one line and the server's message on the next.
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("Email:\nA user with this email address already exists.\n"), 60000));
    }

    @Test
    public void facebookLoginCancelErrorAndSuccess() throws Exception {
        Activity w = welcome();
        // Each outcome names a LoginClient.Result factory and the string resource the app must
        // show for it. The cancel factory takes one argument after the request and the error
        // factory takes two, which is why the call branches.
        String[][] outcomes = {{"createCancelResult", "facebook_login_cancelled"}, {"createErrorResult", "facebook_login_error"}};
        for (String[] outcome : outcomes) {
            IntentForResult fb = facebookStarted(w, R.id.activity_welcome_button_facebook);
            Parcelable result = outcome[0].contains("Cancel") ? facebookResult(fb.intent, outcome[0], "stand-in")
                    : facebookResult(fb.intent, outcome[0], "stand-in", "stand-in");
            // A cancel is delivered as RESULT_CANCELED and an error as RESULT_OK. Both use the
            // result extra key that the Facebook SDK reads back.
            shadowOf(w).receiveResult(fb.intent, outcome[0].contains("Cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra("com.facebook.LoginFragment:Result", result));
            String message = w.getString(w.getResources().getIdentifier(outcome[1], "string", w.getPackageName()));
            assertTrue(Screens.waitFor(() -> dialogText().startsWith(message), 60000));
        }
        IntentForResult fb = facebookStarted(w, R.id.activity_welcome_button_facebook);
        facebookGivesToken(w, fb);
        assertStarted(CentralActivity.class);
        synchronized (server.store()) {
            // The server stores a Facebook account under socialKey "facebook:" followed by the
            // token, so the token fb-token-1 from facebookGivesToken becomes facebook:fb-token-1.
            // If no such user exists, get() fails the test.
            Store.User u = server.store().users.values().stream().filter(x -> "facebook:fb-token-1".equals(x.socialKey)).findFirst().get();
            assertTrue(server.store().sessions.containsValue(u.uuid));
        }
    }

    @Test
    public void googleLoginWithAuthCodeAndFailure() throws Exception {
        Activity w = welcome();
        click(w.findViewById(R.id.activity_welcome_button_google));
        IntentForResult signIn = shadowOf(w).getNextStartedActivityForResult();
        // The Google button must start sign-in with request code 499, and the result is delivered
        // against that recorded intent.
        assertEquals(499, signIn.requestCode);
        shadowOf(w).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ApiException"));
        assertTrue(Screens.waitFor(() -> dialogText().startsWith("Code:\nGoogle sign-in failed.\n"), 60000));
        // Removes the intents from the failed attempt, so the second attempt's CentralActivity is
        // the first one assertStarted finds.
        drainStarted();

        click(w.findViewById(R.id.activity_welcome_button_google));
        signIn = shadowOf(w).getNextStartedActivityForResult();
        drainStarted();
        // An account built from JSON whose serverAuthCode is google-code-1. The server keys that
        // account as google:google-code-1, and the check below looks for it.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":\"9999999999\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"g1\",\"serverAuthCode\":\"google-code-1\"}");
        shadowOf(w).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertStarted(CentralActivity.class);
        synchronized (server.store()) {
            assertTrue(server.store().users.values().stream().anyMatch(x -> "google:google-code-1".equals(x.socialKey)
                    && server.store().sessions.containsValue(x.uuid)));
        }
    }

    @Test
    public void resetPasswordOkSendsCancelOnlyCloses() {
        Activity w = welcome();
        // Each try gives the address to enter, the button's string resource name and the dialog
        // text expected after it. Cancel must close the dialog without a message, an unknown
        // address must get the server's no-account message, and the seeded address must get the
        // link-sent message.
        String[][] tries = {{"lena@users.test", "cancel_button", ""}, {"nobody@users.example", "ok_button", "There is no account with this email address."},
                {"lena@users.test", "ok_button", w.getString(R.string.reset_password_link_sent)}};
        for (String[] t : tries) {
            click(w.findViewById(R.id.activity_welcome_textview_forgot_password));
            Dialog input = ShadowDialog.getLatestDialog();
            findEdit(input.getWindow().getDecorView()).setText(t[0]);
            click(find(input.getWindow().getDecorView(), w.getString(w.getResources().getIdentifier(t[1], "string", w.getPackageName()))));
            assertFalse(input.isShowing());
            if (!t[2].isEmpty()) assertTrue(Screens.waitFor(() -> dialogText().startsWith(t[2]), 60000));
            synchronized (server.store()) {
                // A reset token for the seeded user must exist exactly when the expected text is
                // the link-sent message. Because the tries run in order, only the last one finds a
                // token.
                assertEquals(t[2].startsWith(w.getString(R.string.reset_password_link_sent)),
                        server.store().resetTokens.containsValue(user("lena@users.test").uuid));
            }
        }
    }

    @Test
    public void registerScreenFacebookSignUpAndEmailSignUpAfterTurningTheScreen() throws Exception {
        Activity r = Screens.start(new Intent(app(), RegisterActivity.class));
        IntentForResult fb = facebookStarted(r, R.id.register_facebook_clickable_button);
        facebookGivesToken(r, fb);
        assertStarted(CentralActivity.class);

        click(r.findViewById(R.id.email_register_btn));
        // Built with an ActivityController instead of Screens.start, so the form can be recreated
        // further down to imitate turning the screen.
        ActivityController<RegisterEmailActivity> form = Robolectric.buildActivity(RegisterEmailActivity.class, Screens.nextStarted(60000)).setup();
        type(form.get(), R.id.name_edittext, "Noa Berg");
        type(form.get(), R.id.email_edittext, "noa@users.online");
        type(form.get(), R.id.password_edittext, "secret123");
        click(form.get().findViewById(R.id.gender_edittext));
        // Chooses item 1 of the gender list, which must read Female and survive the recreate.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.recreate();                                     // the screen turns; the fields keep their text
        assertEquals("Female", ((TextView) form.get().findViewById(R.id.gender_edittext)).getText().toString());
        click(form.get().findViewById(R.id.register_btn));
        assertStarted(CentralActivity.class);
        synchronized (server.store()) {
            Store.User noa = user("noa@users.online");
            // The two-word name is split into a first and a last name, and the Female item is
            // stored as "female".
            assertEquals(Arrays.asList("Noa", "Berg", "female"), Arrays.asList(noa.firstName, noa.lastName, noa.gender));
        }
    }

    @Test
    public void partnerLoginWithoutAnAnswerBringsTheFormBack() throws Exception {
        // Routes every request to a loopback address where no server answers, so both partner
        // logins fail with no response. The finally block sets ConnectionState back to connected
        // for the tests that follow.
        Ion.getDefault(app()).configure().setAsyncHttpRequestFactory((uri, method, headers) ->
                new com.koushikdutta.async.http.AsyncHttpRequest(Uri.parse("http://127.0.0.1:9" + uri.getPath()), method, headers));
        try {
            Activity google = Screens.start(new Intent(app(), LoginActivity.class));
            click(google.findViewById(R.id.login_google_clickable_btn));
            // The form is hidden while sign-in is in progress. After the failure it must be
            // visible again next to no_connection_layout.
            assertEquals(View.GONE, google.findViewById(R.id.login_layout).getVisibility());
            IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
            drainStarted();
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":\"9999999999\",\"grantedScopes\":[],"
                    + "\"obfuscatedIdentifier\":\"g1\",\"serverAuthCode\":\"google-code-1\"}");
            shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            assertTrue(Screens.waitFor(() -> google.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE, 60000));
            assertEquals(View.VISIBLE, google.findViewById(R.id.login_layout).getVisibility());

            Activity facebook = Screens.start(new Intent(app(), LoginActivity.class));
            IntentForResult fb = facebookStarted(facebook, R.id.login_facebook_clickable_btn);
            facebookGivesToken(facebook, fb);
            assertTrue(Screens.waitFor(() -> facebook.findViewById(R.id.no_connection_layout).getVisibility() == View.VISIBLE, 60000));
            assertEquals(View.VISIBLE, facebook.findViewById(R.id.login_layout).getVisibility());
        } finally {
            ConnectionState.INSTANCE.setConnected(true);
        }
    }

    // ---- helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity welcome() {
        return Screens.start(WelcomeActivity.Companion.createIntent(app()));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts that the view is enabled before clicking, so clicking a disabled button fails the
     * test instead of being ignored without notice.
     */
    static void click(View v) {
        assertTrue(v.isEnabled());
        v.performClick();
        Screens.waitFor(() -> true, 0);
    }

    /**
     * A static counter, so every newUser address is different within one run; the server keeps
     * accounts for the whole class.
     */
    static int users;

    /** A new account on the server (the test's own set-up), with an address the app's e-mail rule accepts. */
    static String newUser() throws Exception {
        // The first call gives the local part user1, the second user2, and so on.
        String email = "user" + (++users) + "@users.test";
        // Registers the account through the stub endpoint, without going through the app, and
        // requires HTTP 200.
        assertEquals(200, stub("/api/user/register/", "{\"email\":\"" + email + "\",\"password\":\"password7\",\"first_name\":\"Ann\",\"gender\":\"female\"}"));
        return email;
    }

    static void drainStarted() {
        // nextStarted(0) gives null once no started intent is left in the queue, so this loop
        // throws away every queued intent.
        while (Screens.nextStarted(0) != null) { }
    }

    static void assertStarted(Class<?> type) {
        Intent next = Screens.nextStarted(60000);
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    static Store.User user(String email) {
        // Returns null when no user has that address. The callers here read the store while
        // holding its monitor.
        return server.store().users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or it has been dismissed. Polling checks such as
        // startsWith then simply stay false instead of throwing.
        return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
    }

    static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View find(View v, String text) {
        // A depth-first search for the first TextView whose text equals the string exactly.
        // contentEquals compares the CharSequence, spans included; the method returns null if
        // nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the first EditText found in depth-first order; the reset dialog has only one.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static File png() throws Exception {
        File f = new File(app().getCacheDir(), "picked.png");
        // Writes a 40x30 RGB image as a PNG, using the desktop ImageIO API, into the app's cache
        // folder. This file is the picked photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Taps a Facebook button; the SDK starts its login screen, whose request Facebook's side answers. */
    static IntentForResult facebookStarted(Activity w, int button) {
        click(w.findViewById(button));
        IntentForResult fb = shadowOf(w).getNextStartedActivityForResult();
        // The Facebook SDK must start its own FacebookActivity. The other queued intents are then
        // cleared, so a later assertStarted only sees what the login result leads to.
        assertEquals("com.facebook.FacebookActivity", fb.intent.getComponent().getClassName());
        drainStarted();
        return fb;
    }

    /** Facebook's side logs its user fb-user-1 in with the token fb-token-1. */
    static void facebookGivesToken(Activity w, IntentForResult fb) throws Exception {
        // A token for fb-user-1 with the email and public_profile permissions. It uses the SDK's
        // configured application id, so it belongs to this app.
        AccessToken token = new AccessToken("fb-token-1", com.facebook.FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(w).receiveResult(fb.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", facebookResult(fb.intent, "createTokenResult", token)));
    }

    /** Facebook's side of the login: the SDK's own result for the request it was started with. */
    static Parcelable facebookResult(Intent fbIntent, String kind, Object... args) throws Exception {
        // The result must be built for the same request object that the SDK put in the start
        // intent's bundle.
        Object request = fbIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Looks up the static factory on LoginClient$Result by its name and by its arity, which is
        // the arguments plus the request. For example, createTokenResult with one token argument
        // matches the two-parameter method. If nothing matches, an AssertionError names the kind.
        for (Method m : Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethods()) {
            if (!m.getName().equals(kind) || m.getParameterCount() != args.length + 1) continue;
            m.setAccessible(true);
            Object[] all = new Object[args.length + 1];
            all[0] = request;
            System.arraycopy(args, 0, all, 1, args.length);
            return (Parcelable) m.invoke(null, all);
        }
        throw new AssertionError(kind);
    }
}
