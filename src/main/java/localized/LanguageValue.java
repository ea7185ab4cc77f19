/*
 * Holds a fallback value plus per-language overrides; getValue returns the override for the
 * default locale's language code, and otherwise the fallback.
 */
package localized;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LanguageValue extends DefaultValueHolder {
    private Map valuesByLanguage = new HashMap();

    public LanguageValue(Object value) {
        super(value);
    }

    @Override
    public Object getValue() {
        if (valuesByLanguage == null || valuesByLanguage.isEmpty()){
            return super.getValue();
        }
        String currentLanguage = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(currentLanguage)) {
            return super.getValue();
        }
        // Keys are lowercased both in addValue and here, so addValue("EN", x) matches a locale
        // language of "en"; an override stored as null also falls back.
        Object value = valuesByLanguage.get(currentLanguage.toLowerCase());
        return value != null ? value : super.getValue();
    }

    public LanguageValue addValue(String language, Object value) {
        valuesByLanguage.put(language.toLowerCase(), value);
        return this;
    }
}
