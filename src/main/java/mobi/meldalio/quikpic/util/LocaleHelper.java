package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen a context in the language chosen in the settings (LangConfig).
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        Locale locale = LangConfig.getInstance().getLocal();
        // Also changes the process default locale, so formatting that uses Locale.getDefault
        // follows the chosen language too.
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale differs.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
