/*
 * Sends the app's account and profile requests to the backend with Ion and turns its JSON replies
 * into model objects. Each request method builds a JSON body, adds headers where needed, and hands
 * the reply to one callback class of this package. That callback maps the HTTP status onto an
 * ApiCallback, a MessageCallback or function arguments. The signed-in user is kept as Gson JSON in
 * one SharedPreferences entry, written by saveUser and read by getSavedUser. parseUser is shared
 * by every path that receives a user object, including list and image-upload replies, and it may
 * block on a Geocoder lookup.
 */
package com.fenvora.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.widget.Toast;

import com.fenvora.R;
import com.fenvora.model.Event;
import com.fenvora.model.Location2;
import com.fenvora.model.News;
import com.fenvora.model.User;
import com.fenvora.util.AppUtils;
import com.fenvora.util.DateUtils2;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class UserApi {
    /**
     * Callers write UserApi.Companion.method(...). Every method here is static, so such calls bind
     * to the class, and the instance only serves that call syntax.
     */
    public static final UserApi Companion = new UserApi();
    /**
     * Used both as the preferences file name and as the key inside it, so saveUser and
     * getSavedUser always meet the same entry.
     */
    private static String userPrefsKey = "CurrentUser";


        /**
         * Fetches the current user, and LoginSuccessHandler then saves it, restarts the task at
         * CentralActivity and runs action. If the fetch yields no user, GetUserCallback calls
         * nothing, so neither the screen change nor action happens.
         */
        public static final void openCentralActivity(Activity activity, Function0<Unit> action) {
            getCurrentUser(activity.getApplicationContext(), new LoginSuccessHandler(activity, action));
        }

        /**
         * Parses whatever JSON saveUser last committed; before any save, the default is what
         * reaches Gson instead of a stored user.
         */
        public static final User getSavedUser(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(userPrefsKey, Context.MODE_PRIVATE);
            String json = prefs.getString(userPrefsKey, "");
            return new Gson().fromJson(json, User.class);
        }

        /**
         * Writes the whole User as one JSON string and replaces any earlier entry. commit() writes
         * before returning, so a getSavedUser call right after it sees this user.
         */
        public static final void saveUser(Context context, User currentUser) {
            SharedPreferences.Editor editor = context.getSharedPreferences(userPrefsKey, Context.MODE_PRIVATE).edit();
            String json = new Gson().toJson(currentUser);
            editor.putString(userPrefsKey, json);
            editor.commit();
        }

        /**
         * Sends only the Facebook access token; FacebookAccessTokenCallback reports success on 200
         * and never reads the reply body.
         */
        public static final void facebookLogin(Activity activity, String accessToken, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("access_token", accessToken);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/fb_login/")
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FacebookAccessTokenCallback<>(apiResult));
        }

        public static final void googleLogin(Activity activity, Task<GoogleSignInAccount> completedTask, ApiCallback apiResult) {

            String authCode;

            try {
                // Throws ApiException when the sign-in task ended in failure, so the account is
                // read only on success.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);

                // A server auth code exists only when the sign-in options asked for one, as
                // signInWithGoogle does with requestServerAuthCode.
                authCode = account.getServerAuthCode();
            } catch (ApiException e) {
                // The exception text is shown in a short toast, and authCode becomes empty. The
                // request below is still sent, and its reply still reaches GoogleLoginCallback.
                String text = e.toString();
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(activity, text, duration);
                toast.show();
                authCode = "";
            }

            JsonObject json = new JsonObject();
            json.addProperty("code", authCode);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/google_login/")
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new GoogleLoginCallback<>(apiResult));
        }

        /**
         * lastName must not be null, because equals is called on it. An empty last name leaves
         * last_name out of the body, while every other field is always sent. Accept-Language
         * carries the device locale as a language tag, such as en-US.
         */
        public static final void register(Activity activity, String email, String password, String firstName, String lastName, String gender, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("email", email);
            json.addProperty("password", password);
            json.addProperty("first_name", firstName);
            if (!lastName.equals("")) {
                json.addProperty("last_name", lastName);
            }
            json.addProperty("gender", gender);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/register/")
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new RegisterCallback<>(apiResult, email, password));
        }

        /**
         * The reply is read as a string rather than JSON, because LoginCallback strips quotes and
         * whitespace from the error body itself.
         */
        public static final void login(Activity activity, String email, String password, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("email", email);
            json.addProperty("password", password);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/login/")
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new LoginCallback<>(apiResult));
        }

        /**
         * Calls the login path with no body and reads a JSON object. LoginStatusCallback needs
         * logged_in in every reply except a 450, and on true it registers the notification token.
         */
        public static final void checkLoginStatus(Activity activity, ApiCallback apiResult) {
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/login/")
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new LoginStatusCallback<>(apiResult, activity));
        }

        /**
         * An explicit POST with no body; on 200, LogoutCallback removes the notification token
         * before it reports success.
         */
        public static final void logout(Activity activity, ApiCallback apiResult) {
            Ion.with(activity.getApplicationContext())
                    .load("POST", "https://share.backend-host.example/api/user/logout/")
                    .asString()
                    .withResponse()
                    .setCallback(new LogoutCallback<>(apiResult, activity));
        }

        public static final void getUsersNearby(Context context, double lat, double lon, String eventId, Function1<? super ArrayList<User>, Unit> success, Function0<Unit> error, int radius) {
            // Path segments follow the parameter order, latitude before longitude, with radius
            // last. For example, lat 52.5, lon 13.4, eventId e1 and radius 10 give
            // api/user/52.5/13.4/e1/10/. Doubles print through Java string conversion, so very
            // small values take exponent form, such as 1.0E-4.
            String url = "https://share.backend-host.example/api/user/" + lat + "/" + lon + "/" + eventId + "/" + radius + "/";
            Ion.with(context)
                    .load(url)
                    .asJsonArray()
                    .withResponse()
                    .setCallback(new UsersListCallback<>(context, success, error));
        }

        /**
         * event must not be null. Its uuid goes into event_id next to the redirect url, and
         * CreateOtlWithEventCallback unwraps the quoted string reply.
         */
        public static final void createOtlWithEvent(Activity activity, String url, Event event, MessageCallback apiResultPayment) {
            JsonObject json = new JsonObject();
            json.addProperty("redirect", url);
            json.addProperty("event_id", event.getUuid());
            Ion.with(activity.getApplicationContext())
                    .load("POST", "https://share.backend-host.example/api/user/create_otl_with_event_id/")
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new CreateOtlWithEventCallback<>(apiResultPayment));
        }

        /**
         * There is no withResponse here, so GetUserCallback sees only the parsed body and no
         * status, and func runs only when that body holds a uuid.
         */
        public static final void getCurrentUser(Context context, Function1<? super User, Unit> func) {
            Ion.with(context)
                    .load("https://share.backend-host.example/api/user/")
                    .asJsonObject()
                    .setCallback(new GetUserCallback<>(func, context));
        }

        public static final void getMyNews(Context context, Function1<? super ArrayList<News>, Unit> success, Function0<Unit> fail) {
            // A fresh list is made per call, so results never pile up across calls.
            // NewsListCallback appends to it and passes the same list to success.
            ArrayList<News> allNews = new ArrayList<>();
            Ion.with(context)
                    .load("https://share.backend-host.example/api/news/mine/")
                    .asJsonArray()
                    .withResponse()
                    .setCallback(new NewsListCallback<>(allNews, success, fail));
        }

        public static final void getUserByUuid(Context context, String uuidString, Function1<? super User, Unit> func) {
            // uuidString is appended with no trailing slash and no encoding, so for abc the path
            // is api/user/abc.
            Ion.with(context)
                    .load("https://share.backend-host.example/api/user/" + uuidString)
                    .asJsonObject()
                    .setCallback(new GetUserByUuidCallback<>(context, func));
        }

        /**
         * Keys read with get(...).isJsonNull() must be present, though they may hold null, because
         * get returns null for a missing key and the isJsonNull call then throws. The three
         * location_* keys must hold non-null strings. Keys tested with has() first may be absent.
         */
        static User parseUser(Context context, JsonObject result) {
            // The try exists only for Geocoder's IOException. That exception is rethrown unchecked
            // through sneakyThrow, so callers such as the Ion callbacks don't declare it.
            try {
                String uuid = !result.get("uuid").isJsonNull() ? result.get("uuid").getAsString() : null;
                String uuidSafe = !result.get("uuid_safe").isJsonNull() ? result.get("uuid_safe").getAsString() : null;
                String firstName = !result.get("first_name").isJsonNull() ? result.get("first_name").getAsString() : null;
                String lastName = !result.get("last_name").isJsonNull() ? result.get("last_name").getAsString() : null;
                String gender = !result.get("gender").isJsonNull() ? result.get("gender").getAsString() : null;
                String email = !result.get("email").isJsonNull() ? result.get("email").getAsString() : null;
                String image = !result.get("image_view_url").isJsonNull() ? result.get("image_view_url").getAsString() : null;
                String bio = !result.get("bio").isJsonNull() ? result.get("bio").getAsString() : null;
                String birthdayString = !result.get("birthday").isJsonNull() ? result.get("birthday").getAsString() : null;
                // Only a present birthday is parsed by DateUtils2; a null birthday stays null.
                Date birthday = birthdayString != null ? DateUtils2.Companion.parse(birthdayString) : null;
                // Counts and totals are boxed so that a JSON null becomes a Java null rather than
                // zero.
                Integer organizedCount = !result.get("organized_count").isJsonNull() ? result.get("organized_count").getAsInt() : null;
                Integer joinedCount = !result.get("joined_count").isJsonNull() ? result.get("joined_count").getAsInt() : null;
                Double totalSaving = !result.get("total_saving").isJsonNull() ? result.get("total_saving").getAsDouble() : null;
                Integer redeemedVouchers = !result.get("redeemed_vouchers").isJsonNull() ? result.get("redeemed_vouchers").getAsInt() : null;
                Integer rewards = !result.get("num_rewards_for_cancel").isJsonNull() ? result.get("num_rewards_for_cancel").getAsInt() : null;
                // formatLocation turns the coordinate array into a string. The same string is
                // parsed back into numbers below for the lookup, and it becomes the Location2's
                // first constructor value.
                String locationString = !result.get("location").isJsonNull() ? AppUtils.Companion.formatLocation(result.get("location").getAsJsonArray()) : null;
                // Unlike the fields above, these three have no null check and must be JSON
                // strings.
                String locationAddress = result.get("location_address").getAsString();
                String locationStreet = result.get("location_street").getAsString();
                String locationFullCity = result.get("location_full_city").getAsString();

                // Stays empty when there is no location, or when the lookup finds neither a
                // locality nor an admin area.
                String locationCity = "";

                if (locationString != null) {
                    // Coordinates are stored as [longitude, latitude]
                    double[] coordinates = AppUtils.Companion.parseLocation(locationString);
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one address. The Geocoder call can block on I/O and runs
                    // once per parsed user, so a list of 20 users means up to 20 lookups.
                    List<Address> addresses = geocoder.getFromLocation(coordinates[1], coordinates[0], 1);
                    // The locality wins and the admin area is the fallback; for example, an
                    // address with no locality but admin area X yields X.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null && addresses.get(0).getLocality() != null) {
                        locationCity = addresses.get(0).getLocality();
                    } else if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null && addresses.get(0).getAdminArea() != null) {
                        locationCity = addresses.get(0).getAdminArea();
                    }
                }

                Location2 location = new Location2(locationString, locationCity, locationAddress, locationStreet, locationFullCity);

                // From here on keys are optional: has() together with isJsonNull() turns an absent
                // or null key into null.
                Boolean hasPassword = result.has("has_password") && !result.get("has_password").isJsonNull() ? result.get("has_password").getAsBoolean() : null;
                // Both lists are always non-null and stay empty when their key is absent or null;
                // each element must be a JSON primitive for getAsString.
                ArrayList<String> socialConnections = new ArrayList<>();
                JsonArray socialConnectionsArray = result.has("social_connections") && !result.get("social_connections").isJsonNull() ? result.get("social_connections").getAsJsonArray() : null;
                if (socialConnectionsArray != null) {
                    for (JsonElement social : socialConnectionsArray) {
                        socialConnections.add(social.getAsString());
                    }
                }
                JsonArray friendsArray = result.has("friends") && !result.get("friends").isJsonNull() ? result.get("friends").getAsJsonArray() : null;
                ArrayList<String> friends = new ArrayList<>();
                if (friendsArray != null) {
                    for (JsonElement friend : friendsArray) {
                        friends.add(friend.getAsString());
                    }
                }
                Boolean isBlocked = result.has("is_blocked") && !result.get("is_blocked").isJsonNull() ? result.get("is_blocked").getAsBoolean() : null;
                String blockedReason = result.has("blocked_reason") && !result.get("blocked_reason").isJsonNull() ? result.get("blocked_reason").getAsString() : null;
                Boolean allowNotifications = result.has("allow_notifications") && !result.get("allow_notifications").isJsonNull() ? result.get("allow_notifications").getAsBoolean() : null;
                Boolean allowEmails = result.has("allow_emails") && !result.get("allow_emails").isJsonNull() ? result.get("allow_emails").getAsBoolean() : null;
                Boolean isPremium = result.has("is_premium") && !result.get("is_premium").isJsonNull() ? result.get("is_premium").getAsBoolean() : null;
                Date premiumUntil = null;
                // premium_until is parsed only when it is present and non-null; otherwise
                // premiumUntil keeps its initial null.
                if (result.has("premium_until")) {
                    String premiumUntilString = !result.get("premium_until").isJsonNull() ? result.get("premium_until").getAsString() : null;
                    premiumUntil = premiumUntilString != null ? DateUtils2.Companion.parse(premiumUntilString) : null;
                }
                Boolean isStaff = result.has("is_staff") && !result.get("is_staff").isJsonNull() ? result.get("is_staff").getAsBoolean() : null;

                // Arguments are positional, so any change to User's constructor must be mirrored
                // here in the same order.
                return new User(uuid, uuidSafe, firstName, lastName, gender, email, image, bio, birthday, location, hasPassword, socialConnections, isBlocked, blockedReason, allowNotifications, allowEmails, isPremium, premiumUntil, organizedCount, joinedCount, isStaff, rewards, totalSaving, redeemedVouchers, friends);
            } catch (IOException e) {
                // sneakyThrow never returns. The throw keyword only satisfies the compiler, and
                // the original IOException is what propagates.
                throw sneakyThrow(e);
            }
        }

        /**
         * All four keys must be present, though they may be null; target_uuid is stored as
         * targetId.
         */
        public static final News parseNews(JsonObject jsonObject) {
            String created = !jsonObject.get("created").isJsonNull() ? jsonObject.get("created").getAsString() : null;
            String action = !jsonObject.get("action").isJsonNull() ? jsonObject.get("action").getAsString() : null;
            String user = !jsonObject.get("user").isJsonNull() ? jsonObject.get("user").getAsString() : null;
            String targetId = !jsonObject.get("target_uuid").isJsonNull() ? jsonObject.get("target_uuid").getAsString() : null;

            return new News(created, action, user, targetId);
        }

        /**
         * Sends the editable profile fields as a PUT. The image at uri, if there is one, is
         * uploaded by UpdateProfileCallback only after this request returns 200.
         */
        public static final void updateUser(Activity activity, User user, Uri uri, ApiCallback apiResult) {

            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            String gender = user.getGender();
            String bio = user.getBio();
            Boolean allowNotifications = user.getAllowNotifications();
            Boolean allowEmails = user.getAllowEmails();

            JsonObject json = new JsonObject();
            json.addProperty("first_name", firstName);
            json.addProperty("last_name", lastName);
            json.addProperty("gender", gender);
            json.addProperty("bio", bio);
            // Gson's addProperty writes a null Boolean as JSON null rather than leaving the key
            // out.
            json.addProperty("allow_notifications", allowNotifications);
            json.addProperty("allow_emails", allowEmails);
            JsonArray jsonArray = new JsonArray();
            Location2 location = user.getLocation();

            String locationName = location != null ? location.getName() : null;
            // A missing or blank location is sent as [0.0, 0.0]. Otherwise the two numbers go out
            // in the order parseLocation returns them, the same [longitude, latitude] order used
            // when reading.
            if (locationName == null || StringsKt.isBlank(locationName)) {
                jsonArray.add(Double.valueOf(0.0));
                jsonArray.add(Double.valueOf(0.0));
            } else {
                double[] coordinates = AppUtils.Companion.parseLocation(user.getLocation().getName());
                jsonArray.add(Double.valueOf(coordinates[0]));
                jsonArray.add(Double.valueOf(coordinates[1]));
            }

            json.add("location", jsonArray);

            // An explicit PUT; UpdateProfileCallback receives the same user and uri so it can
            // update and save them after the reply.
            Ion.with(activity.getApplicationContext())
                    .load("PUT", "https://share.backend-host.example/api/user/")
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new UpdateProfileCallback<>(apiResult, user, activity, uri));
        }

        /**
         * A DELETE with no body. On 200, DeleteUserCallback starts removing the notification token
         * and reports success without waiting for it.
         */
        public static final void deleteUser(Activity activity, ApiCallback apiResult) {
            Ion.with(activity.getApplicationContext())
                    .load("DELETE", "https://share.backend-host.example/api/user/")
                    .asString()
                    .withResponse()
                    .setCallback(new DeleteUserCallback<>(apiResult, activity));
        }

        /**
         * StringResponseCallback maps the status, and the reply body is used only as an error
         * message.
         */
        public static final void cancelPremium(Activity activity, ApiCallback apiResult) {
            Ion.with(activity.getApplicationContext())
                    .load("POST", "https://share.backend-host.example/api/user/cancel_premium/")
                    .asString()
                    .withResponse()
                    .setCallback(new StringResponseCallback<>(apiResult));
        }

        /**
         * Only the redirect url is sent; CreateOtlCallback strips the quotes from the string reply
         * before passing it on.
         */
        public static final void createOtl(Activity activity, String url, MessageCallback apiResultPayment) {
            JsonObject json = new JsonObject();
            json.addProperty("redirect", url);
            Ion.with(activity.getApplicationContext())
                    .load("POST", "https://share.backend-host.example/api/user/create_otl/")
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new CreateOtlCallback<>(apiResultPayment));
        }

        /**
         * Sends Accept-Language like register and login do; ResetPasswordCallback passes any
         * non-200, non-450 body through as the error text.
         */
        public static final void resetPassword(Activity activity, String email, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("email", email);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/reset_password/")
                    .addHeader("Accept-Language", Locale.getDefault().toLanguageTag())
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new ResetPasswordCallback<>(apiResult));
        }

        /**
         * The new password is the only field, and ChangePasswordCallback maps the reply.
         */
        public static final void changePassword(Activity activity, String password, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("password", password);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/change_password/")
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new ChangePasswordCallback<>(apiResult));
        }

        /**
         * The new email is the only field, and ChangeEmailCallback maps the reply.
         */
        public static final void changeEmail(Activity activity, String email, ApiCallback apiResult) {
            JsonObject json = new JsonObject();
            json.addProperty("email", email);
            Ion.with(activity.getApplicationContext())
                    .load("https://share.backend-host.example/api/user/change_email/")
                    .setJsonObjectBody(json)
                    .asString()
                    .withResponse()
                    .setCallback(new ChangeEmailCallback<>(apiResult));
        }

        public static final void signInWithGoogle(Activity activity, Function0<Unit> action) {
            String serverClientId = activity.getString(R.string.google_server_client_id);

            // The auth code and the ID token are requested for the same server client id;
            // googleLogin later sends that auth code to the backend.
            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                            .requestScopes(new Scope("https://www.googleapis.com/auth/userinfo.profile"))
                            .requestScopes(new Scope("https://www.googleapis.com/auth/user.birthday.read"))
                            .requestServerAuthCode(serverClientId)
                            .requestIdToken(serverClientId)
                            .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);

            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The outcome arrives in the activity's onActivityResult under request code 499, so
            // the handler there has to match that value.
            activity.startActivityForResult(signInIntent, 499);

            // action runs right after the sign-in screen is launched, before the user has signed
            // in.
            action.invoke();
        }

        public static final void setupFacebookLogin(Activity activity, LoginButton loginButton, CallbackManager callbackManager, FacebookCallback<LoginResult> apiFacebookCallback) {
            // Asks for the email and public_profile read permissions; the login result reaches
            // apiFacebookCallback through callbackManager.
            loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
            loginButton.registerCallback(callbackManager, apiFacebookCallback);
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so thrown leaves unchanged while the compiler
            // treats T as unchecked at the call site.
            throw (T) thrown;
        }
}
