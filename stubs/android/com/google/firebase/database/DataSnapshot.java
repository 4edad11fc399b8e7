// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry serves here.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** The JSON tree at one location, as read; getValue maps it onto a class by its field names. */
public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null || value.isJsonNull() ? null : value;
    }

    public String getKey() { return key; }
    public boolean exists() { return value != null; }

    /** The data as an instance of valueType, or null when there is no data at this location. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : new Gson().fromJson(value, valueType);
    }
}
