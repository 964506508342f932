/*
 * All reads and writes go to one private SharedPreferences file. The runtime type of the default
 * (for get) or of the value (for put) picks the typed getter or setter, with String as the
 * fallback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings in one SharedPreferences file, typed by the value (or default) given. */
public class PrefsStore {
    static final String NAME = "UserData";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // Returns the stored value with the boxed type of def, or def when the key is unset.
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        // Any default that is not one of the four boxed types must be a String or null.
        return sp.getString(key, (String) def);
    }

    public static void put(Context context, String key, Object value) {
        // Uses the same type dispatch as get, so a value must be read back with a default of the
        // same type.
        SharedPreferences.Editor ed = prefs(context).edit();
        if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) ed.putFloat(key, (Float) value);
        else if (value instanceof Integer) ed.putInt(key, (Integer) value);
        else if (value instanceof Long) ed.putLong(key, (Long) value);
        else ed.putString(key, (String) value);
        // apply updates memory at once and writes to disk in the background, returning no result.
        ed.apply();
    }
}
