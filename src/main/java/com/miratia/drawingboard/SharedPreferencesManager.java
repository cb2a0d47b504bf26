/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily built singleton.
 * The typed getters return the stored value, or a default of false, 0 or null when the key is
 * absent. Every setter writes through apply(), so the new value can be read at once while the disk
 * write runs in the background.
 */
package com.miratia.drawingboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. Safe to use from any thread.
 */
public class SharedPreferencesManager {
    private static final String PREF_NAME = "com.miratia.drawingboard_preferences";

    private static SharedPreferencesManager sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferencesManager(Context context) {
        // The instance outlives whoever first asks for it, so it holds the application context
        // rather than the Activity or other context passed in.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first callers cannot build two instances; once the instance exists,
     * the context given in later calls is ignored.
     */
    public static synchronized SharedPreferencesManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context);
        }
        return sInstance;
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getStringValue(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setStringValue(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }
}
