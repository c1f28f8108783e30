/*
 * Wraps SharedPreferences reads and Editor writes in static helpers, each of which passes a key
 * and value message to a log method whose body is empty. Enums are stored as their ordinal int, so
 * getEnum and putEnum must be used as a pair for the same key. The put and remove helpers only
 * stage changes on the editor, and the caller must commit or apply them.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.alert.AppUtil;

public final class PreferenceUtils {

    private final static String logTag = "hk.com.vallania.fx.clicktrade.config.c";
    private static void log(String tag, String message) {
        // Logging is a no-op.
    }

    public static final boolean getBoolean(SharedPreferences prefs, String key, boolean defValue) {
        boolean value = prefs.getBoolean(key, defValue);
        log(logTag, "get:" + key + "=" + value);
        return value;
    }

    /**
     * defValue must be non-null because its ordinal is the fallback int. The stored ordinal is
     * then mapped back through AppUtil.enumFromOrdinal, with defValue passed along.
     */
    public static final <E extends Enum<E>> E getEnum(SharedPreferences prefs, String key, E defValue) {
        int ord = getInt(prefs, key, defValue.ordinal());
        E value = AppUtil.enumFromOrdinal(ord, defValue);
        log(logTag, "get:" + key + "=" + value);
        return value;
    }

    public static final int getInt(SharedPreferences prefs, String key, int defValue) {
        int value = prefs.getInt(key, defValue);
        log(logTag, "get:" + key + "=" + value);
        return value;
    }

    public static final String getString(SharedPreferences prefs, String key, String defValue) {
        String value = prefs.getString(key, defValue);
        log(logTag, "get:" + key + "=" + value);
        return value;
    }

    public static final void putBoolean(SharedPreferences.Editor editor, String key, boolean boolVal) {
        log(logTag, "put:" + key + "=" + boolVal);
        editor.putBoolean(key, boolVal);
    }

    /**
     * Stores the ordinal, so reordering or inserting constants in the enum changes which constant
     * an already saved value loads as.
     */
    public static final <E extends Enum<E>> void putEnum(SharedPreferences.Editor editor, String key, E enuVal) {
        log(logTag, "put:" + key + "=" + enuVal);
        editor.putInt(key, enuVal.ordinal());
    }

    public static final void putInt(SharedPreferences.Editor editor, String key, int intVal) {
        log(logTag, "put:" + key + "=" + intVal);
        editor.putInt(key, intVal);
    }

    public static final void putString(SharedPreferences.Editor editor, String key, String strVal) {
        log(logTag, "put:" + key + "=" + strVal);
        editor.putString(key, strVal);
    }

    public static final void remove(SharedPreferences.Editor editor, String key) {
        editor.remove(key);
        log(logTag, "remove:" + key);
    }

}
