/*
 * Binds the layout R.layout.mine_fragment_2, a LinearLayout root with twenty-nine required
 * descendants. They are a CircleAvatarView, a CommonTitleView, nine MineSettingsItemView rows, two
 * constraint Groups, three plain View dividers, seven text views, an image, a switch, a button, a
 * NestedScrollView and two ConstraintLayout containers. Either inflate overload builds the view
 * tree and passes the root to bind. bind looks up each child by id in a fixed order and throws a
 * NullPointerException naming the first one absent. A successful bind yields final references into
 * that single view tree and holds no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.moudle.main.mine.view.MineSettingsItemView;
import com.bratelio.sticker.widgets.CircleAvatarView;
import com.bratelio.sticker.widgets.CommonTitleView;

public final class MineFragmentBinding2 implements ViewBinding {
    public final CircleAvatarView avatarView;

    /**
     * headerDivider, topSeparator and bottomSeparator are typed as plain View, so only View
     * methods are available on them without a cast.
     */
    public final View headerDivider;

    /**
     * guestGroup and memberGroup are ConstraintLayout Group helpers. Setting a Group's visibility
     * applies it to every view the Group references, which can override visibility set directly on
     * those views.
     */
    public final Group guestGroup;

    public final Group memberGroup;

    public final NestedScrollView scrollContainer;

    public final ConstraintLayout contentLayout;

    public final MineSettingsItemView aboutItem;

    public final ConstraintLayout settingsPanel;

    /**
     * The root is private and exposed by getRoot as a LinearLayout. scrollContainer, contentLayout
     * and settingsPanel are descendants of it, not the root.
     */
    private final LinearLayout rootLayout;

    /**
     * nameText is bound as a plain TextView while the other six text fields are AppCompatTextView.
     * The layout must supply these exact classes or the assignments in bind throw
     * ClassCastException.
     */
    public final TextView nameText;

    public final MineSettingsItemView profileItem;

    public final CommonTitleView titleBar;

    public final MineSettingsItemView feedbackItem;

    public final MineSettingsItemView notificationItem;

    public final AppCompatTextView subtitleText;

    public final MineSettingsItemView privacyItem;

    public final AppCompatImageView badgeIcon;

    public final View topSeparator;

    public final AppCompatTextView infoText;

    public final View bottomSeparator;

    public final MineSettingsItemView languageItem;

    public final MineSettingsItemView helpItem;

    public final MineSettingsItemView cacheItem;

    public final SwitchCompat switchToggle;

    public final AppCompatTextView hintText;

    public final AppCompatButton logoutButton;

    public final MineSettingsItemView themeItem;

    public final AppCompatTextView labelText;

    public final AppCompatTextView captionText;

    public final AppCompatTextView valueText;

    /**
     * The parameters follow bind's lookup order rather than field order. Nine MineSettingsItemView
     * and six AppCompatTextView parameters share types, so swapping two arguments in bind's call
     * compiles but attaches the wrong rows or labels to the fields.
     */
    private MineFragmentBinding2(LinearLayout rootLayout, CircleAvatarView avatarView, View headerDivider,
            TextView nameText, MineSettingsItemView profileItem, CommonTitleView titleBar, MineSettingsItemView notificationItem,
            AppCompatTextView subtitleText, MineSettingsItemView privacyItem, Group guestGroup, Group memberGroup,
            AppCompatImageView badgeIcon, View topSeparator, AppCompatTextView infoText, View bottomSeparator,
            MineSettingsItemView languageItem, MineSettingsItemView aboutItem, NestedScrollView scrollContainer,
            ConstraintLayout contentLayout, MineSettingsItemView cacheItem, ConstraintLayout settingsPanel,
            MineSettingsItemView themeItem, SwitchCompat switchToggle, AppCompatTextView labelText,
            AppCompatTextView valueText, AppCompatTextView hintText, AppCompatTextView captionText,
            AppCompatButton logoutButton, MineSettingsItemView feedbackItem, MineSettingsItemView helpItem) {
        // Each field is final and assigned exactly once, so the order of these assignments does
        // not matter.
        this.rootLayout = rootLayout;
        this.avatarView = avatarView;
        this.headerDivider = headerDivider;
        this.nameText = nameText;
        this.profileItem = profileItem;
        this.titleBar = titleBar;
        this.notificationItem = notificationItem;
        this.subtitleText = subtitleText;
        this.privacyItem = privacyItem;
        this.guestGroup = guestGroup;
        this.memberGroup = memberGroup;
        this.badgeIcon = badgeIcon;
        this.topSeparator = topSeparator;
        this.infoText = infoText;
        this.bottomSeparator = bottomSeparator;
        this.languageItem = languageItem;
        this.aboutItem = aboutItem;
        this.scrollContainer = scrollContainer;
        this.contentLayout = contentLayout;
        this.cacheItem = cacheItem;
        this.settingsPanel = settingsPanel;
        this.themeItem = themeItem;
        this.switchToggle = switchToggle;
        this.labelText = labelText;
        this.valueText = valueText;
        this.hintText = hintText;
        this.captionText = captionText;
        this.logoutButton = logoutButton;
        this.feedbackItem = feedbackItem;
        this.helpItem = helpItem;
    }

    /**
     * Returns the same LinearLayout that bind received and cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Passes a null parent and false, so the root gets no layout params from a parent and is never
     * attached; the caller must add the returned root to a container itself.
     */
    @NonNull
    public static MineFragmentBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MineFragmentBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against the parent without attaching lets the parent generate layout params
        // for the root; attaching happens only through the addView call that follows.
        View root = inflater.inflate(R.layout.mine_fragment_2, parent, false);
        // parent is nullable, yet it is dereferenced here, so passing true requires a non-null
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so a missing child throws while the root is already
        // inside parent.
        return bind(root);
    }

    @NonNull
    public static MineFragmentBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child view that is missing.
        int id;
        // Lookups run from avatarView to helpItem. A layout missing both cacheItem, the nineteenth
        // id checked, and helpItem reports cacheItem and never searches for helpItem.
        missingId: {
            id = R.id.avatarView;
            // The type is inferred from the variable, so a view of a different class under this id
            // throws ClassCastException on assignment rather than reaching the null branch.
            CircleAvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.headerDivider;
            View headerDivider = ViewBindings.findChildViewById(rootView, id);
            if (headerDivider == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.profileItem;
            MineSettingsItemView profileItem = ViewBindings.findChildViewById(rootView, id);
            if (profileItem == null) {
                break missingId;
            }

            id = R.id.titleBar;
            CommonTitleView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.notificationItem;
            MineSettingsItemView notificationItem = ViewBindings.findChildViewById(rootView, id);
            if (notificationItem == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.privacyItem;
            MineSettingsItemView privacyItem = ViewBindings.findChildViewById(rootView, id);
            if (privacyItem == null) {
                break missingId;
            }

            id = R.id.guestGroup;
            // Groups are looked up like any drawn child, so a layout that omits either Group fails
            // bind even though Groups draw nothing themselves.
            Group guestGroup = ViewBindings.findChildViewById(rootView, id);
            if (guestGroup == null) {
                break missingId;
            }

            id = R.id.memberGroup;
            Group memberGroup = ViewBindings.findChildViewById(rootView, id);
            if (memberGroup == null) {
                break missingId;
            }

            id = R.id.badgeIcon;
            AppCompatImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
            if (badgeIcon == null) {
                break missingId;
            }

            id = R.id.topSeparator;
            View topSeparator = ViewBindings.findChildViewById(rootView, id);
            if (topSeparator == null) {
                break missingId;
            }

            id = R.id.infoText;
            AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            id = R.id.bottomSeparator;
            View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
            if (bottomSeparator == null) {
                break missingId;
            }

            id = R.id.languageItem;
            MineSettingsItemView languageItem = ViewBindings.findChildViewById(rootView, id);
            if (languageItem == null) {
                break missingId;
            }

            id = R.id.aboutItem;
            MineSettingsItemView aboutItem = ViewBindings.findChildViewById(rootView, id);
            if (aboutItem == null) {
                break missingId;
            }

            id = R.id.scrollContainer;
            NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.cacheItem;
            MineSettingsItemView cacheItem = ViewBindings.findChildViewById(rootView, id);
            if (cacheItem == null) {
                break missingId;
            }

            id = R.id.settingsPanel;
            ConstraintLayout settingsPanel = ViewBindings.findChildViewById(rootView, id);
            if (settingsPanel == null) {
                break missingId;
            }

            id = R.id.themeItem;
            MineSettingsItemView themeItem = ViewBindings.findChildViewById(rootView, id);
            if (themeItem == null) {
                break missingId;
            }

            id = R.id.switchToggle;
            SwitchCompat switchToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchToggle == null) {
                break missingId;
            }

            id = R.id.labelText;
            AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.valueText;
            AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.hintText;
            AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.captionText;
            AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.logoutButton;
            AppCompatButton logoutButton = ViewBindings.findChildViewById(rootView, id);
            if (logoutButton == null) {
                break missingId;
            }

            id = R.id.feedbackItem;
            MineSettingsItemView feedbackItem = ViewBindings.findChildViewById(rootView, id);
            if (feedbackItem == null) {
                break missingId;
            }

            id = R.id.helpItem;
            MineSettingsItemView helpItem = ViewBindings.findChildViewById(rootView, id);
            if (helpItem == null) {
                break missingId;
            }

            // Reached only after all twenty-nine lookups succeed; the cast throws
            // ClassCastException if the root is not a LinearLayout.
            return new MineFragmentBinding2((LinearLayout) rootView, avatarView, headerDivider, nameText,
                    profileItem, titleBar, notificationItem, subtitleText, privacyItem, guestGroup, memberGroup,
                    badgeIcon, topSeparator, infoText, bottomSeparator, languageItem, aboutItem, scrollContainer,
                    contentLayout, cacheItem, settingsPanel, themeItem, switchToggle, labelText, valueText,
                    hintText, captionText, logoutButton, feedbackItem, helpItem);
        }
        // id still holds the first missing view's id; getResourceName reports it as
        // package:type/entry and throws Resources.NotFoundException if the resources do not know
        // the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
