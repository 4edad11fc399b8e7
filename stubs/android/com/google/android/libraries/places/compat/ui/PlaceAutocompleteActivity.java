// Stand-in for Places compat (com.google.android.libraries.places.compat.ui), which no registry serves here.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places the server offers (GET {@code <server.url>/stub/autocomplete}; none without the
 * server.url system property) and returns the tapped one with RESULT_OK.
 */
public class PlaceAutocompleteActivity extends Activity {
    private final List<JsonObject> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode extra is never read here, so fullscreen and overlay look the same, unlike the
        // library.
        setTitle("Search for a place");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE, places.get(position).toString()));
            finish();
        });
        setContentView(list);
        final String server = System.getProperty("server.url");
        // Without server.url the list stays empty and no place can be returned, unlike the
        // library, which searches Google Places as the user types.
        if (server == null || server.isEmpty()) return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JsonArray found = new JsonArray();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/stub/autocomplete").openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    found = JsonParser.parseReader(in).getAsJsonArray();
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.w("PlaceAutocomplete", "Cannot load places", e);
            }
            final JsonArray result = found;
            main.post(() -> show(result));
        }, "places-autocomplete").start();
    }

    private void show(JsonArray found) {
        if (isDestroyed()) return;
        for (JsonElement el : found) {
            JsonObject place = el.getAsJsonObject();
            String address = place.has("address") && !place.get("address").isJsonNull() ? place.get("address").getAsString() : "";
            places.add(place);
            adapter.add(place.get("name").getAsString() + (address.isEmpty() ? "" : "\n" + address));
        }
    }
}
