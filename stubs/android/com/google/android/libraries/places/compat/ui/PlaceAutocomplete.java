// Stand-in for Places compat (com.google.android.libraries.places.compat.ui), which no registry serves here.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Starts PlaceAutocompleteActivity and reads the place it returns. */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    static final String EXTRA_PLACE = "com.google.android.libraries.places.compat.PLACE";

    /** The place in a RESULT_OK intent of PlaceAutocompleteActivity (JSON: id, name, phone, price_level, address, lat, lng). */
    public static Place getPlace(Context context, Intent intent) {
        String json = intent.getStringExtra(EXTRA_PLACE);
        if (json == null) return null;
        final JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return new Place() {
            private boolean has(String key) { return o.has(key) && !o.get(key).isJsonNull(); }
            private String str(String key) { return has(key) ? o.get(key).getAsString() : null; }

            public String getId() { return str("id"); }
            public CharSequence getName() { return str("name"); }
            public CharSequence getAddress() { return str("address"); }
            public CharSequence getPhoneNumber() { return str("phone"); }
            public int getPriceLevel() { return has("price_level") ? o.get("price_level").getAsInt() : -1; }
            public LatLng getLatLng() {
                return has("lat") && has("lng") ? new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble()) : null;
            }
            @Override public String toString() { return "Place" + o; }
        };
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) { this.mode = mode; }

        public Intent build(Activity activity) {
            // The stub opens its own list activity, unlike the library, which opens Google's place
            // search screen.
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }
}
