package app;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Locale wrapping for activities: their resources follow the process's current default locale. */
public final class LocaleWrapper {
    private LocaleWrapper() {
    }

    /** The context itself when it already uses the locale, else a context configured for it. */
    public static Context wrap(Context context) {
        Locale locale = Locale.getDefault();
        Configuration current = context.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return context;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
