/*
 * Forwards autofill calls on ViewStructure and AutofillValue to the matching platform methods,
 * through one shared instance built in the static initializer. Each method passes its arguments
 * through unchanged and returns whatever the platform returns, so behaviour, exceptions and
 * API-level limits are those of the platform classes.
 */
package app.autofill;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import org.jetbrains.annotations.NotNull;

public final class AutofillCompat {

    public static final AutofillCompat instance;

    private AutofillCompat() {
    }

    public final AutofillId getAutofillId(@NotNull ViewStructure structure) {
        return structure.getAutofillId();
    }

    /**
     * The platform throws IllegalStateException when the value is not text, so check isTextValue
     * first.
     */
    @NotNull
    public final CharSequence getTextValue(@NotNull AutofillValue value) {
        return value.getTextValue();
    }

    public final boolean isDateValue(@NotNull AutofillValue value) {
        return value.isDate();
    }

    public final boolean isListValue(@NotNull AutofillValue value) {
        return value.isList();
    }

    public final boolean isTextValue(@NotNull AutofillValue value) {
        return value.isText();
    }

    public final boolean isToggleValue(@NotNull AutofillValue value) {
        return value.isToggle();
    }

    public final void setAutofillHints(@NotNull ViewStructure structure, @NotNull String[] hints) {
        structure.setAutofillHints(hints);
    }

    /**
     * The platform reads the AutofillId as the parent's id and the int as the virtual id of a
     * child under that parent.
     */
    public final void setAutofillId(@NotNull ViewStructure structure, @NotNull AutofillId id, int parent) {
        structure.setAutofillId(id, parent);
    }

    public final void setAutofillType(@NotNull ViewStructure structure, int type) {
        structure.setAutofillType(type);
    }

    static {
        instance = new AutofillCompat();
    }
}
