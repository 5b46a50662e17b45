/*
 * Typed getters and setters over the default shared preferences, reached through a lazily created
 * single instance. Each call looks the preferences up again through the application context. Every
 * setter uses apply(), which updates memory at once and writes to disk in the background.
 */
package mobi.meldalio.quikpic.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.meldalio.quikpic.GalleryApplication;

/**
 * The app's settings, kept in the default shared preferences, where the preference screens write
 * them too.
 */
public class Pref {
    public static Pref sInstance;

    public static Pref getInstance() {
        // The first call creates the instance; later calls return the same one.
        if (sInstance == null) {
            sInstance = new Pref();
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        // Needs GalleryApplication.getContext() to be available before the first read or write.
        return PreferenceManager.getDefaultSharedPreferences(GalleryApplication.getContext());
    }

    public String getString(String key, String defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // and the same holds for the other getters.
        return getPreferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBool(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
