/*
 * Stores, reads and removes typed values in the private "Setting" preferences file. The put or get
 * method is picked from the runtime class's simple name: of the value on writes, of the default on
 * reads. All writes use apply, so changes are visible in memory at once and reach disk in the
 * background.
 */
package com.bellaro.das.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    public static final String FILE_NAME = "Setting";

    public static void setKeyValue(Context context, String key, Object value) {
        // A null value throws here. Types outside the five handled, such as Double, store nothing,
        // but apply still runs.
        String dataType = value.getClass().getSimpleName();
        SharedPreferences prf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        if ("String".equals(dataType)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(dataType)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(dataType)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(dataType)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(dataType)) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public static Object getKeyValue(Context context, String key, Object defaultValue) {
        // The default's type decides which getter is used. A key stored with another type makes
        // SharedPreferences throw ClassCastException, and a default of an unhandled type returns
        // null.
        String dataType = defaultValue.getClass().getSimpleName();
        SharedPreferences prf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(dataType)) {
            return prf.getString(key, (String) defaultValue);
        } else if ("Integer".equals(dataType)) {
            return prf.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(dataType)) {
            return prf.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(dataType)) {
            return prf.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(dataType)) {
            return prf.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public static void clearKey(Context context, String key) {
        SharedPreferences prf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clearAll(Context context) {
        SharedPreferences prf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        prf.edit().clear().apply();
    }
}
