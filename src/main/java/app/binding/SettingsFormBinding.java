/*
 * Gives typed access to the layout_settings_form layout: a FrameLayout root holding form and
 * option layouts, a switch, a caption, a card, a text input, a check box and a custom text view.
 * inflate builds the tree and passes its root to bind. bind looks up nine children by id in a
 * fixed order and returns an instance with every field set, or throws naming the first id it could
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.ITextView;

public final class SettingsFormBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout formLayout;

    @NonNull
    public final SwitchCompat switchToggle;

    /**
     * Filled from the view with id header, which must be a FrameLayout.
     */
    @NonNull
    public final FrameLayout containerFrame;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final LinearLayout optionsLayout;

    /**
     * Last in lookup order, so it is checked only once the other eight views are found.
     */
    @NonNull
    public final ITextView infoView;

    private SettingsFormBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout formLayout,
            @NonNull SwitchCompat switchToggle, @NonNull FrameLayout containerFrame,
            @NonNull TextView captionText, @NonNull CardView cardView,
            @NonNull EditText inputField, @NonNull CheckBox checkBox,
            @NonNull LinearLayout optionsLayout, @NonNull ITextView infoView) {
        this.rootView = rootView;
        this.formLayout = formLayout;
        this.switchToggle = switchToggle;
        this.containerFrame = containerFrame;
        this.captionText = captionText;
        this.cardView = cardView;
        this.inputField = inputField;
        this.checkBox = checkBox;
        this.optionsLayout = optionsLayout;
        this.infoView = infoView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root and lets a non-null parent
        // supply layout params. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_settings_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsFormBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Order: form_layout, switch_toggle, header, caption_text, card_view, input_field,
        // check_box, options_layout, info_view. If card_view and info_view are both absent, only
        // card_view is named. A view present under one of these ids but of another class fails its
        // typed assignment with ClassCastException.
        missingId: {
            id = R.id.form_layout;
            LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
            if (formLayout == null) {
                break missingId;
            }

            id = R.id.switch_toggle;
            SwitchCompat switchToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchToggle == null) {
                break missingId;
            }

            // Unlike its neighbours, this id does not match its field name: header supplies
            // containerFrame.
            id = R.id.header;
            FrameLayout containerFrame = ViewBindings.findChildViewById(rootView, id);
            if (containerFrame == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.input_field;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = R.id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.options_layout;
            LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (optionsLayout == null) {
                break missingId;
            }

            id = R.id.info_view;
            ITextView infoView = ViewBindings.findChildViewById(rootView, id);
            if (infoView == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all nine lookups succeed.
            return new SettingsFormBinding((FrameLayout) rootView, formLayout, switchToggle,
                    containerFrame, captionText, cardView, inputField, checkBox, optionsLayout,
                    infoView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
