/*
 * Stores integers and strings in the private shared-preferences file named eventmatch. Each put
 * opens its own editor and calls apply, which updates memory at once and writes to disk in the
 * background. getInt returns 0 and getString returns null for keys never stored.
 */
package com.fenvora;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesStore {

    private final Context context;
    private final String prefsName;
    private final SharedPreferences prefs;

    public PreferencesStore(Context context) {
        this.context = context;
        this.prefsName = "eventmatch";
        this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public final int getInt(String KEY_NAME) {
        // A stored 0 and a missing key both return 0 here, so the two cannot be told apart.
        return this.prefs.getInt(KEY_NAME, 0);
    }

    public final void putInt(String KEY_NAME, int v) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(KEY_NAME, v);
        editor.apply();
    }

    public final void putString(String KEY_NAME, String v) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(KEY_NAME, v);
        editor.apply();
    }

    public final String getString(String KEY_NAME) {
        return this.prefs.getString(KEY_NAME, (String)null);
    }
}
