/*
 * Handles the reply to updateUser's profile PUT. On 200 it copies the server's location fields
 * into the caller's User and reverse-geocodes that user's coordinates into the street field. Then,
 * if an image is pending, it uploads it and saves the user parsed from the upload reply. With no
 * image pending, it saves the edited User. Error statuses become messages for apiResult.
 */
package com.fenvora.api;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.fenvora.model.Location2;
import com.fenvora.model.User;
import com.fenvora.util.AppUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

final class UpdateProfileCallback<T> implements FutureCallback<Response<JsonObject>> {
    final ApiCallback apiResult;
    /**
     * The same object the caller gave to updateUser, so the location changes below are visible to
     * the caller.
     */
    final User user;
    final Activity activity;
    /**
     * Null when no new image was chosen; then the local user is saved directly.
     */
    final Uri uri;

    UpdateProfileCallback(ApiCallback apiResult, User user, Activity activity, Uri uri) {
        this.apiResult = apiResult;
        this.user = user;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onCompleted(Exception e, Response<JsonObject> result) {
        // Covers the geocoder's IOException, which is reported through onError.
        try {
            if (result == null) {
                apiResult.onNoResponse();
            } else {
                switch (String.valueOf(result.getHeaders().code())) {
                    case "200":
                        // Needs user.getLocation() to be non-null, and each of the three keys must
                        // hold a non-null string. The city field gets location_address, country
                        // gets location_full_city and state gets location_street.
                        user.getLocation().setCity(result.getResult().get("location_address").getAsString());
                        user.getLocation().setCountry(result.getResult().get("location_full_city").getAsString());
                        user.getLocation().setState(result.getResult().get("location_street").getAsString());
                        Geocoder geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
                        Location2 location = user.getLocation();
                        String locationName = location != null ? location.getName() : null;
                        // The lookup runs only for a non-blank coordinate string.
                        if (locationName != null && !StringsKt.isBlank(locationName)) {
                            // Coordinates are stored as [longitude, latitude]
                            double[] coordinates = AppUtils.Companion.parseLocation(user.getLocation().getName());
                            // This may throw IOException, which the catch below turns into onError
                            // with the text Error.
                            List<Address> addresses = geocoder.getFromLocation(coordinates[1], coordinates[0], 1);
                            Location2 userLocation = user.getLocation();
                            // Stays empty when there is no address or it has neither locality nor
                            // admin area. The value is stored in the street field.
                            String city = "";
                            if (addresses != null && !addresses.isEmpty()) {
                                if (addresses.get(0).getLocality() != null) {
                                    city = addresses.get(0).getLocality();
                                } else if (addresses.get(0).getAdminArea() != null) {
                                    city = addresses.get(0).getAdminArea();
                                }
                            }
                            userLocation.setStreet(city);
                        }
                        if (uri != null) {
                            // Uses only the uri's path, so the uri must point to a file on local
                            // storage.
                            File file = new File(uri.getPath());
                            Ion.with(activity.getApplicationContext())
                                    .load("https://share.backend-host.example/api/user/image/")
                                    .setMultipartFile("image", "image", file)
                                    .asJsonObject()
                                    .withResponse()
                                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                                        @Override
                                        public void onCompleted(Exception uploadError, Response<JsonObject> response) {
                                            // Only a reply with status 200 counts. The saved user
                                            // is parsed from the upload reply, and it replaces the
                                            // locally edited object.
                                            if (response != null && String.valueOf(response.getHeaders().code()).equals("200")) {
                                                UserApi.Companion.saveUser(activity, UserApi.Companion.parseUser(activity, response.getResult()));
                                                apiResult.onSuccess();
                                            } else {
                                                // Any failure, including no reply, gives this fixed
                                                // message, even though the profile PUT itself
                                                // already succeeded.
                                                apiResult.onError("Image could not uploaded");
                                            }
                                        }
                                    });
                            // Leaves the switch without saving the local user, so success is
                            // reported only by the upload callback.
                            break;
                        }
                        UserApi.Companion.saveUser(activity, user);
                        apiResult.onSuccess();
                        break;
                    case "400":
                        String errors = "";
                        // Joins every value of the error object, each followed by a newline. For
                        // example, first_name Too long and bio Bad give "Too long\nBad\n". Each
                        // value must be a JSON primitive.
                        for (String key : result.getResult().keySet()) {
                            errors = errors + result.getResult().get(key).getAsString() + "\n";
                        }
                        apiResult.onError(errors);
                        break;
                    case "450":
                        apiResult.onUnauthorized();
                        break;
                    default:
                        // Unlike 400, other statuses don't read the body and report only this
                        // fixed text.
                        apiResult.onError("Error");
                        break;
                }
            }
        } catch (IOException ex) {
            apiResult.onError("Error");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
