/*
 * Stores the chosen language code through PrefsStore under one key and reads it back, falling back
 * to the device locale's language. applyLanguage writes that code into the context's Resources
 * configuration. Saving alone changes nothing on screen until applyLanguage runs on a context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The app's UI language: a short code stored in the prefs and applied to the resources. */
public class AppLanguage {
    public static final String CHINESE = "zh";
    public static final String SPANISH = "es";
    public static final String RUSSIAN = "ru";
    public static final String TURKISH = "tr";

    static final String KEY = "AppLanguage";

    public static void saveLanguage(Context context, String lang) {
        PrefsStore.put(context, KEY, lang);
    }

    // Until one is saved, the system's language.
    public static String getLanguage(Context context) {
        // The String default makes PrefsStore.get read a string.
        return (String) PrefsStore.get(context, KEY, Locale.getDefault().getLanguage());
    }

    public static boolean isChinese(Context context) {
        return CHINESE.equals(getLanguage(context));
    }

    // Later getString calls on this context resolve in the chosen language.
    public static void applyLanguage(Context context) {
        Resources res = context.getResources();
        // Works on a copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(getLanguage(context)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
