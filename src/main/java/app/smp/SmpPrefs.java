/*
 * Wraps one private SharedPreferences file named SmpPref in synchronized methods and shares it
 * through a singleton built on the application context. Getters return the default for a null key
 * and put methods ignore one. Every write opens a new editor and calls apply(), which updates
 * memory at once and writes to disk in the background.
 */
package app.smp;

import android.content.Context;
import android.content.SharedPreferences;

public class SmpPrefs {
    public final SharedPreferences prefs;
    public static SmpPrefs instance;

    public SmpPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("SmpPref", Context.MODE_PRIVATE);
    }

    public static synchronized SmpPrefs getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps a short-lived Context
            // such as an Activity.
            instance = new SmpPrefs(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns boxed values, which SmpPreferences unboxes in its read methods.
     */
    public synchronized Boolean getBoolean(String key, boolean defValue) {
        if (key == null) {
            return defValue;
        }

        return prefs.getBoolean(key, defValue);
    }

    public synchronized Integer getInt(String key, int defValue) {
        if (key == null) {
            return defValue;
        }

        return prefs.getInt(key, defValue);
    }

    public synchronized Long getLong(String key, long defValue) {
        if (key == null) {
            return defValue;
        }

        return prefs.getLong(key, defValue);
    }

    public synchronized String getString(String key, String defValue) {
        if (key == null) {
            return defValue;
        }

        return prefs.getString(key, defValue);
    }

    /**
     * No null-key check here, unlike the put methods.
     */
    public synchronized void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public synchronized void putBoolean(String key, boolean value) {
        if (key == null) {
            return;
        }

        prefs.edit().putBoolean(key, value).apply();
    }

    public synchronized void putInt(String key, int value) {
        if (key == null) {
            return;
        }

        prefs.edit().putInt(key, value).apply();
    }

    public synchronized void putLong(String key, long value) {
        if (key == null) {
            return;
        }

        prefs.edit().putLong(key, value).apply();
    }

    public synchronized void putString(String key, String value) {
        if (key == null) {
            return;
        }

        prefs.edit().putString(key, value).apply();
    }
}
