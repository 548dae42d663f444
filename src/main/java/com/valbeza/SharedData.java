/*
 * Wraps one private SharedPreferences file named "prefs" behind a process-wide singleton with
 * typed getters and setters for int, String, boolean and long values. init must run before
 * getInstance, otherwise getInstance returns null; NewsCenterApp.onCreate calls it. Each setter
 * writes through one shared Editor and then applies or commits at once, depending on the API
 * level. isFirstRun builds a one-shot flag on top of the boolean accessors.
 */
package com.valbeza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class SharedData {
    private static final String PREFS_NAME = "prefs";

    static void init(Context context) {
        // Calling this again replaces the singleton with a new one.
        instance = new SharedData(context);
    }

    private static SharedData instance;
    private SharedPreferences appSharedPrefs;
    /**
     * One editor reused by every write; each put is applied or committed right away, so edits do
     * not pile up.
     */
    private SharedPreferences.Editor prefsEditor;

    public static SharedData getInstance() {
        return instance;
    }

    private SharedData(Context context) {

        appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

    } //private constructor cuz this is a singleton

    ///////////////////////////////////////////////////
    //                INT in prefs                   //
    ///////////////////////////////////////////////////
    public int getPrefInt(String key, int defaultValue) {
        return appSharedPrefs.getInt(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        prefsEditor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background without a result;
        // commit writes synchronously and returns success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
            prefsEditor.apply();
        else
            prefsEditor.commit();
    }

    ///////////////////////////////////////////////////
    //               String in prefs                 //
    ///////////////////////////////////////////////////
    public String getPrefString(String key, String defaultValue) {
        return appSharedPrefs.getString(key, defaultValue);
    }

    ///////////////////////////////////////////////////
    //               boolean in prefs                //
    ///////////////////////////////////////////////////
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return appSharedPrefs.getBoolean(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        prefsEditor.putString(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
            prefsEditor.apply();
        else
            prefsEditor.commit();
    }

    public void setPrefBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
            prefsEditor.apply();
        else
            prefsEditor.commit();
    }

    ///////////////////////////////////////////////////
    //                Long in prefs                  //
    ///////////////////////////////////////////////////
    public long getPrefLong(String key, Long defaultValue) {
        return appSharedPrefs.getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        prefsEditor.putLong(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
            prefsEditor.apply();
        else
            prefsEditor.commit();
    }

    public void printSharedPrefToLog() {
        // Logs the whole key-value map under the tag "prefs".
        Log.d(PREFS_NAME, "all shared data = " + appSharedPrefs.getAll().toString());
    }

    public boolean isFirstRun() {
        String pref_id = "FIRST_RUN";
        // The first call returns true and stores false, so every later call, across restarts too,
        // returns false until clearAllData wipes the flag.
        if (this.getPrefBoolean(pref_id, true)) {
            this.setPrefBoolean(pref_id, false);
            return true;
        }
        return false;
    }

    public void clearAllData() {
        // Removes every key in the file, FIRST_RUN included, and writes synchronously.
        prefsEditor.clear().commit();
    }


}
