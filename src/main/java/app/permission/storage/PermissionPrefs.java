/*
 * Typed access to a private SharedPreferences file named "AndroidRuntimePermission". Only boolean
 * reads and writes are public, and both go through generic get and put helpers that dispatch on
 * the value's type.
 */
package app.permission.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionPrefs {

    private SharedPreferences prefs;

    public PermissionPrefs(Context context) {
        this.prefs = context.getSharedPreferences("AndroidRuntimePermission", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent or clazz is not one of the five handled boxed types,
     * which lets callers tell an unset key from a stored false.
     */
    private <T> T get(String key, Class<T> clazz) {
        T value = null;
        if (prefs.contains(key)) {
            if (clazz == String.class) {
                value = clazz.cast(prefs.getString(key, null));
            } else if (clazz == Boolean.class) {
                value = clazz.cast(prefs.getBoolean(key, false));
            } else if (clazz == Float.class) {
                value = clazz.cast(prefs.getFloat(key, 0.0f));
            } else if (clazz == Integer.class) {
                value = clazz.cast(prefs.getInt(key, 0));
            } else if (clazz == Long.class) {
                value = clazz.cast(prefs.getLong(key, 0));
            }
        }
        return value;
    }

    /**
     * A null value removes the key, and since null matches no instanceof branch, nothing else is
     * written. A value of any other type writes nothing, yet apply still runs and saves
     * asynchronously.
     */
    private <T> void put(String key, T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * Falls back to defValue only when the key is missing; a stored false comes back as false.
     */
    public boolean getBoolean(String key, boolean defValue) {
        Boolean value = get(key, Boolean.class);
        return value != null ? value : defValue;
    }


    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
