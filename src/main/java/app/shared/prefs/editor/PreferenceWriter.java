package app.shared.prefs.editor;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes one text setting into the app's default preferences.
 */
public class PreferenceWriter {

    public static void save(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
