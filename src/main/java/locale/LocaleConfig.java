package locale;

import android.content.Context;

/** Where the app's language comes from (set by MainApplication). */
public final class LocaleConfig {

    public interface LanguageProvider {
        String getLanguage(Context context);
    }

    private static LanguageProvider languageProvider;

    private LocaleConfig() {
    }

    public static void setLanguageProvider(LanguageProvider provider) {
        languageProvider = provider;
    }
}
