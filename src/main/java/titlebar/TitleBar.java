/*
 * setup builds one horizontal container holding the back button, the left panel, a title that
 * takes the remaining width and the right panel. A separate bottom line is laid over the bottom
 * edge of the frame. The constructors call setup, so setTitle and addButton work before any config
 * is given. setConfig stores a Config and applies its colours, visibility and back icon and
 * listener. It then empties both panels and refills them from the config's items and menu
 * providers, so each call replaces the items of the previous one. Items are ActionView wrappers
 * (Impl for icons, TextAction for text), and each view is removed from any earlier parent before
 * it is added. TitleBarConfigBuilder fills a single TitleBarConfig and returns it from build.
 */
package titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's title bar: a back button (icon, optionally with text), a left panel for extra
 * buttons, the title, and a row of actions on the right, with an optional bottom line. Screens
 * describe it with a Config built by Config.Builder (also reachable as
 * TitleBarConfig.TitleBarConfigBuilder) and hand it to setConfig.
 */
public class TitleBar extends FrameLayout {

    /**
     * Holds everything except the bottom line. It is null until setup runs, which is how setup
     * tells it has already run.
     */
    protected LinearLayout container;
    protected TextView backBtn;
    protected LinearLayout leftPanel;
    protected TextView titleView;
    protected LinearLayout rightPanel;
    protected View bottomLine;
    /**
     * The config last passed to setConfig; null before the first call.
     */
    private Config config;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Building the views here means every other method can rely on them existing.
        setup();
    }

    /** Builds the bar's views; later calls keep the views already built. */
    public void setup() {
        // Makes setup idempotent; setConfig calls it again without duplicating views.
        if (container != null) return;
        Context context = getContext();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        container.setPadding(padding, 0, padding, 0);
        // A 48 dp minimum keeps the bar at full height even when every part is empty or hidden.
        container.setMinimumHeight(dp(48));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        backBtn = new TextView(context);
        backBtn.setGravity(Gravity.CENTER_VERTICAL);
        backBtn.setMinHeight(dp(48));
        backBtn.setPadding(dp(8), 0, dp(8), 0);
        // Hidden until a config with showBack is applied.
        backBtn.setVisibility(GONE);
        container.addView(backBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftPanel = new LinearLayout(context);
        leftPanel.setOrientation(LinearLayout.HORIZONTAL);
        leftPanel.setGravity(Gravity.CENTER_VERTICAL);
        // Screens look the left panel up by this resource id to put their own views in it.
        int leftId = getResources().getIdentifier("left_menu_pannel", "id", context.getPackageName());
        // getIdentifier returns 0 when the app has no such id resource; the panel then keeps no
        // id.
        if (leftId != 0) leftPanel.setId(leftId);
        container.addView(leftPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(dp(8), 0, dp(8), 0);
        // Zero width with weight 1 gives the title whatever space the other parts leave, and long
        // titles end in an ellipsis.
        container.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        rightPanel = new LinearLayout(context);
        rightPanel.setOrientation(LinearLayout.HORIZONTAL);
        rightPanel.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(rightPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE1E1E1);
        bottomLine.setVisibility(GONE);
        // Half a dp rounds to 0 px below density 1 (0.75 gives 0.375, rounded to 0), so the max
        // keeps the line at least one pixel high.
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
        // In the FrameLayout, bottom gravity draws the line over the lower edge of the container
        // rather than below it.
        lineParams.gravity = Gravity.BOTTOM;
        addView(bottomLine, lineParams);
    }

    public void setTitle(CharSequence title) {
        // A later setConfig replaces this text only if its config carries a non-null title.
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** Adds a button at the start of the bar, after the back button. */
    public void addButton(ActionView button) {
        if (button != null) {
            // Detaching first lets a view that already has a parent move here. The next setConfig
            // empties the left panel, so buttons added this way do not survive it.
            leftPanel.addView(detach(button.getView()));
        }
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        // The config must not be null, because its fields are read below without a check.
        this.config = config;
        setup();
        setBackgroundColor(config.backgroundColor);
        if (config.immersive) {
            // The top padding is set to the status bar height, not added to, so repeated immersive
            // configs do not stack.
            container.setPadding(container.getPaddingLeft(), statusBarHeight(), container.getPaddingRight(), 0);
        }

        titleView.setTextColor(config.titleColor);
        // INVISIBLE rather than GONE keeps the title's weighted space, so the right panel stays at
        // the end.
        titleView.setVisibility(config.showTitle ? VISIBLE : INVISIBLE);
        if (config.title != null) titleView.setText(config.title);

        backBtn.setVisibility(config.showBack ? VISIBLE : GONE);
        backBtn.setTextColor(config.titleColor);
        // A backIcon of 0 means no icon.
        Drawable icon = config.backIcon != 0 ? ContextCompat.getDrawable(getContext(), config.backIcon) : null;
        if (icon != null && config.iconColor != 0) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            icon = icon.mutate();
            icon.setTintList(ColorStateList.valueOf(config.iconColor));
        }
        // A null icon clears any icon set by an earlier config.
        backBtn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        backBtn.setOnClickListener(config.backClickListener);

        // Emptying first makes each config replace, not add to, the items shown, including any
        // added through addButton.
        leftPanel.removeAllViews();
        for (ActionView item : config.leftItems) {
            // Items keep the order in which the builder added them. Tinting reaches only
            // ImageView-based items, so TextAction icons keep their own colours.
            leftPanel.addView(detach(tint(item.getView(), config.iconColor)));
        }
        rightPanel.removeAllViews();
        for (ActionView item : config.rightItems) {
            rightPanel.addView(detach(tint(item.getView(), config.iconColor)));
        }
        // Menu views follow the right-hand actions. createView runs on every setConfig, and a null
        // result is skipped.
        for (MenuProvider provider : config.menuProviders) {
            View view = provider.createView();
            if (view != null) rightPanel.addView(detach(view));
        }

        bottomLine.setVisibility(config.showBottomLine ? VISIBLE : GONE);
        // A lineColor of 0 keeps the line's current colour, either the default grey or one set
        // earlier.
        if (config.lineColor != 0) bottomLine.setBackgroundColor(config.lineColor);
    }

    private static View detach(View view) {
        // A view may have only one parent, and addView rejects a view that already has one, so it
        // is removed from its old parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private static View tint(View view, int color) {
        // A colour of 0 means no tint.
        if (color != 0 && view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        }
        return view;
    }

    private int statusBarHeight() {
        Resources res = getResources();
        // Reads the platform's status_bar_height dimension; when the id lookup finds nothing, the
        // padding is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private int dp(float dp) {
        // Rounds to whole pixels. At density 2.75, for example, 8 dp becomes 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ---- items ----

    /** Something the bar shows as a button. */
    public interface ActionView {
        /**
         * The bar detaches and re-adds this view on each setConfig, so the shown implementations
         * return the same view every time.
         */
        View getView();

        void setClickListener(View.OnClickListener listener);
    }

    /** A menu whose view the bar creates when the config is applied. */
    public interface MenuProvider {
        /**
         * Called once per setConfig. The bar adds whatever view comes back, or nothing for null.
         */
        View createView();

        void setClickListener(View.OnClickListener listener);
    }

    /**
     * Adds nothing to MenuProvider; it is a second name for the same contract.
     */
    public interface MenuItemProvider extends MenuProvider {
    }

    /** An icon button. */
    public static class Impl implements ActionView {
        protected final ImageView imageView;

        public Impl(Context context, int iconRes) {
            imageView = new ImageView(context);
            imageView.setImageResource(iconRes);
            // A 48 dp square with a quarter of it as padding on each side leaves 24 dp for the
            // icon. At density 3 that is 144 px with 36 px padding.
            int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
            int padding = size / 4;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }

        @Override
        public View getView() {
            return imageView;
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            imageView.setOnClickListener(listener);
        }

        /**
         * Another name for setClickListener.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            setClickListener(listener);
        }
    }

    /**
     * Behaves exactly like Impl.
     */
    public static class Button extends Impl {
        public Button(Context context, int iconRes) {
            super(context, iconRes);
        }
    }

    /** A text button, or an icon drawn by a TextView when built with a drawable id. */
    public static class TextAction implements ActionView {
        protected final TextView textView;

        public TextAction(Context context, CharSequence text) {
            textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            // 12 dp side padding and a 48 dp minimum height match the icon buttons' touch height.
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, padding, 0);
            textView.setMinHeight(Math.round(48 * context.getResources().getDisplayMetrics().density));
        }

        public TextAction(Context context, int iconRes) {
            // Starts with no text, then puts the icon at the start of the TextView as a compound
            // drawable.
            this(context, (CharSequence) null);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        @Override
        public View getView() {
            return textView;
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            textView.setOnClickListener(listener);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            setClickListener(listener);
        }

        /**
         * setOnClick and setOnMenuClickListener below are also other names for setClickListener.
         */
        public void setOnClick(View.OnClickListener listener) {
            setClickListener(listener);
        }

        public void setOnMenuClickListener(View.OnClickListener listener) {
            setClickListener(listener);
        }
    }

    /**
     * This and the following subclasses add no behaviour to TextAction beyond their constructors.
     */
    public static class Action extends TextAction {
        public Action(Context context, CharSequence text) {
            super(context, text);
        }
    }

    public static class TitleBarAction extends TextAction {
        public TitleBarAction(Context context, CharSequence text) {
            super(context, text);
        }

        public TitleBarAction(Context context, int iconRes) {
            super(context, iconRes);
        }
    }

    public static class TitleButton extends TextAction {
        public TitleButton(Context context, CharSequence text) {
            super(context, text);
        }
    }

    public static class TitleBarMenu extends TextAction {
        public TitleBarMenu(Context context, CharSequence text) {
            super(context, text);
        }
    }

    // ---- config ----

    public static class Config {
        /**
         * Package-private fields, written by the builder and read by setConfig. A background of 0
         * makes the bar transparent.
         */
        int backgroundColor;
        /**
         * Title and back-button text default to opaque black.
         */
        int titleColor = 0xFF000000;
        /**
         * An iconColor of 0 means icons are left untinted.
         */
        int iconColor;
        /**
         * A lineColor of 0 leaves the line's colour as it is.
         */
        int lineColor;
        /**
         * A backIcon of 0 means the back button shows no icon.
         */
        int backIcon;
        boolean showBack;
        /**
         * The title shows unless a config turns it off.
         */
        boolean showTitle = true;
        boolean showBottomLine;
        boolean immersive;
        CharSequence title;
        View.OnClickListener backClickListener;
        /**
         * These lists are final and only appended to by the builder; their order is the display
         * order.
         */
        final List<ActionView> leftItems = new ArrayList<>();
        final List<ActionView> rightItems = new ArrayList<>();
        final List<MenuProvider> menuProviders = new ArrayList<>();

        /**
         * Inherits every builder method, so its build also returns a TitleBarConfig, which is a
         * Config.
         */
        public static class Builder extends TitleBarConfig.TitleBarConfigBuilder {
        }
    }

    /**
     * Adds no fields to Config; it exists as the type the builder fills.
     */
    public static class TitleBarConfig extends Config {

        /** Each setting has the several names the screens use for it. */
        public static class TitleBarConfigBuilder {
            /**
             * Every setter writes into this one instance. build returns the same object each time,
             * so calls made after build still change it.
             */
            private final TitleBarConfig config = new TitleBarConfig();

            public TitleBarConfig build() {
                return config;
            }

            // background
            public TitleBarConfigBuilder setBackgroundColor(int color) {
                config.backgroundColor = color;
                return this;
            }

            public TitleBarConfigBuilder backgroundColor(int color) {
                return setBackgroundColor(color);
            }

            public TitleBarConfigBuilder setBgColor(int color) {
                return setBackgroundColor(color);
            }

            // title
            public TitleBarConfigBuilder setTitleColor(int color) {
                config.titleColor = color;
                return this;
            }

            public TitleBarConfigBuilder titleColor(int color) {
                return setTitleColor(color);
            }

            public TitleBarConfigBuilder setPrimaryColor(int color) {
                return setTitleColor(color);
            }

            public TitleBarConfigBuilder title(CharSequence title) {
                config.title = title;
                return this;
            }

            public TitleBarConfigBuilder setShowTitle(boolean show) {
                config.showTitle = show;
                return this;
            }

            // bottom line
            public TitleBarConfigBuilder setShowBottomLine(boolean show) {
                config.showBottomLine = show;
                return this;
            }

            /** The bottom line's colour; setting it shows the line. */
            public TitleBarConfigBuilder setSecondaryColor(int color) {
                // Order matters here: a later setShowBottomLine(false) hides the line again.
                config.lineColor = color;
                config.showBottomLine = true;
                return this;
            }

            public TitleBarConfigBuilder setIconColor(int color) {
                config.iconColor = color;
                return this;
            }

            /** Leaves room for the status bar above the bar's content. */
            public TitleBarConfigBuilder setImmersive(boolean immersive) {
                // setConfig pads the content down by the status bar height when this is true.
                config.immersive = immersive;
                return this;
            }

            // back button
            public TitleBarConfigBuilder setBackIcon(int iconRes) {
                config.backIcon = iconRes;
                return this;
            }

            public TitleBarConfigBuilder backIcon(int iconRes) {
                return setBackIcon(iconRes);
            }

            /**
             * Unlike setBackIcon and setNavigationIcon, this one also makes the back button
             * visible.
             */
            public TitleBarConfigBuilder setLeftIcon(int iconRes) {
                config.showBack = true;
                return setBackIcon(iconRes);
            }

            public TitleBarConfigBuilder leftIcon(int iconRes) {
                return setLeftIcon(iconRes);
            }

            public TitleBarConfigBuilder setNavigationIcon(int iconRes) {
                return setBackIcon(iconRes);
            }

            /**
             * Every back-visibility name below ends here, so whichever of them is called last
             * decides.
             */
            public TitleBarConfigBuilder setShowBack(boolean show) {
                config.showBack = show;
                return this;
            }

            public TitleBarConfigBuilder showBack(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder showBackIcon(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder backVisible(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder setBackVisible(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder setBackEnabled(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder setTitleBackVisible(boolean show) {
                return setShowBack(show);
            }

            public TitleBarConfigBuilder setActionBackVisible(boolean show) {
                return setShowBack(show);
            }

            /**
             * A null listener leaves the back button with no click handler once applied.
             */
            public TitleBarConfigBuilder setBackListener(View.OnClickListener listener) {
                config.backClickListener = listener;
                return this;
            }

            public TitleBarConfigBuilder setBackClickListener(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder backClickListener(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder onBackClick(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder setOnBackClick(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder setOnBackClickListener(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder setLeftClick(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            public TitleBarConfigBuilder setNavigationClickListener(View.OnClickListener listener) {
                return setBackListener(listener);
            }

            // items
            public TitleBarConfigBuilder leftButton(ActionView item) {
                // Left items follow the back button in the order added; null is ignored.
                if (item != null) config.leftItems.add(item);
                return this;
            }

            /** Adds an item to the right-hand row; null is ignored. */
            public TitleBarConfigBuilder addAction(ActionView item) {
                if (item != null) config.rightItems.add(item);
                return this;
            }

            public TitleBarConfigBuilder addButton(ActionView item) {
                return addAction(item);
            }

            public TitleBarConfigBuilder addActionView(ActionView item) {
                return addAction(item);
            }

            public TitleBarConfigBuilder rightAction(ActionView item) {
                return addAction(item);
            }

            public TitleBarConfigBuilder setRightAction(ActionView item) {
                return addAction(item);
            }

            /**
             * addMenu has two overloads: an ActionView goes to the right-hand items, and a
             * MenuProvider goes to the providers below. The argument's static type picks which one
             * runs.
             */
            public TitleBarConfigBuilder addMenu(ActionView item) {
                return addAction(item);
            }

            public TitleBarConfigBuilder addMenu(MenuProvider provider) {
                // Provider views are created only when setConfig applies the config, and null is
                // ignored.
                if (provider != null) config.menuProviders.add(provider);
                return this;
            }

            public TitleBarConfigBuilder setMenuProvider(MenuProvider provider) {
                return addMenu(provider);
            }
        }
    }
}
