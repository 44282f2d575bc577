/*
 * Saves and loads single int, float, boolean and String values. Each call opens a private
 * preference file named by the key and reads or writes the entry of the same name, so every key
 * lives in its own file, and a value must be loaded with the getter of the type it was saved with.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    // int
    public static boolean saveInt(Context context, String key, int value) {
        // The key is both the file name and the entry name, so one key can hold only one value.
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // commit writes synchronously on the calling thread and returns false when the write
        // fails.
        return edit.commit();
    }

    public static int loadInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // Gives defValue when the key has never been saved; an entry saved with another type makes
        // the getter throw ClassCastException.
        return pref.getInt(key, defValue);
    }

    // float
    public static boolean saveFloat(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putFloat(key, value);
        return edit.commit();
    }

    public static float loadFloat(Context context, String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

    // boolean
    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    // String
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static String loadString(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A null defValue means a missing key returns null.
        return pref.getString(key, defValue);
    }
}
