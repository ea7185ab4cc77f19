/*
 * Hands ad rendering and cleanup to the first registered presenter that accepts an ad, and
 * prepares native ad layouts before rendering. renderInto picks or inflates a layout from the ad's
 * native style, applies button styling from AdConfig2.getAdStyleConfig, then passes the view to
 * the presenter. render serves ads shown without a host view, and destroy routes release through
 * the same presenter lookup. The presenter list is a static, process-wide registry filled once
 * when the class loads.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.ads.base.AdStyleConfig;

import java.util.ArrayList;
import java.util.List;

import ads.model.AdInfo;
import ads.model.AdType;
import ads.model.AdWrapper;
import ads.model.NativeStyle;
import ads.render.AdmobBannerRender;
import ads.render.AdmobInterstitialRender;
import ads.render.AdmobRewardedRender;
import ads.render.AdmobUnifiedRender;
import ads.render.v2.BannerRendererV2;
import ads.render.v2.InterstitialRendererV2;
import ads.render.v2.RewardedRendererV2;
import ads.render.v3.BannerRendererV3;
import ads.render.v3.InterstitialRendererV3;
import ads.render.v3.NativeRendererV3;
import ads.render.v3.RewardedRendererV3;
import ads.render.v4.BannerRendererV4;
import ads.render.v4.InterstitialRendererV4;
import ads.render.v4.RewardedRendererV4;
import ads3.AdManagerBannerRenderer;
import ads3.AdManagerInterstitialRenderer;
import ads3.NativeAdRenderer;
import ads3.RewardedAdRenderer;
import app.ads5.BannerAdPresenter;
import app.ads5.InterstitialAdPresenter;
import app.ads5.NativeAdPresenter;
import app.ads5.RewardedAdPresenter;

import log.Logger2;

import presenter.AdPresenter;

public abstract class AdRenderer {
    /**
     * Filled only by the static block below. Its order sets lookup priority, because findRenderer
     * stops at the first presenter whose canRender accepts an ad, so an earlier presenter wins
     * over a later one that also accepts it.
     */
    private static List<AdPresenter> renderers = new ArrayList<>();

    static {
        renderers.add(new AdmobBannerRender());
        renderers.add(new AdmobUnifiedRender());
        renderers.add(new AdmobInterstitialRender());
        renderers.add(new AdmobRewardedRender());

        renderers.add(new BannerRendererV2());
        renderers.add(new InterstitialRendererV2());
        renderers.add(new RewardedRendererV2());

        renderers.add(new BannerRendererV3());
        renderers.add(new RewardedRendererV3());
        renderers.add(new InterstitialRendererV3());

        renderers.add(new NativeRendererV3());

        renderers.add(new BannerRendererV4());

        renderers.add(new RewardedRendererV4());

        renderers.add(new InterstitialRendererV4());

        renderers.add(new BannerAdPresenter());
        renderers.add(new InterstitialAdPresenter());
        renderers.add(new RewardedAdPresenter());
        renderers.add(new NativeAdPresenter());

        renderers.add(new AdManagerBannerRenderer());
        renderers.add(new NativeAdRenderer());

        renderers.add(new AdManagerInterstitialRenderer());
        renderers.add(new RewardedAdRenderer());
    }

    /**
     * Linear scan that returns null when no presenter accepts the ad; callers then do nothing.
     */
    private static AdPresenter findRenderer(AdWrapper ad) {
        for (AdPresenter render : renderers) {
            if (render.canRender(ad)) {
                return render;
            }
        }

        return null;
    }

    public static void renderInto(Context ctx, ViewGroup parent, View preView, AdWrapper ad, String placement) {
        try {
            // Wrappers with no loaded ad or no AdInfo return before the parent is touched, so
            // existing content stays in place.
            if (ad == null || ad.getAd() == null) {
                return;
            }

            AdInfo adInfo = ad.getAdInfo();
            if (adInfo == null) {
                return;
            }

            if (parent != null) {
                // The parent is emptied so the new ad replaces what was there. This happens before
                // the presenter lookup, so a parent can be left empty if no presenter is found.
                parent.removeAllViews();
            }

            // Non-native ads pass preView through unchanged. Native ads replace it with a freshly
            // inflated layout for each listed style and keep it only for the default style or a
            // style matching no branch.
            View view = preView;
            if (adInfo.getType() == AdType.NATIVE) {
                // For the default style, a caller-supplied preView is reused, and the icon layout
                // is inflated only when none was given.
                if (adInfo.isNativeDefault()) {
                    if (preView == null) {
                        // default native
                        view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_icon, null);
                    }
                } else if (adInfo.getNativeStyle() == NativeStyle.ICON) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_icon, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.LARGE_ICON) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_large_icon, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.SMART_ICON) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_smart_icon, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.POSTER) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_poster, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.BANNER) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_banner_card, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.CONTENT_1) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_content_1, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.CONTENT_2) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_content_2, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.CONTENT_3) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_content_3, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.CONTENT_4) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_content_4, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.CONTENT_5) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_content_5, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.UP) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_up, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.DOWN) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_down, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.POP) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_pop, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.POP1) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_pop_1, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.POPUP) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_popup, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.POPUP1) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_popup_1, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.QUIT) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_quit, null);
                } else if (adInfo.getNativeStyle() == NativeStyle.QUITUP) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_quit_1, null);
                }

                // fallback
                if (view == null) {
                    // Reached only when preView was null and the native style matched none of the
                    // branches above, null included.
                    view = LayoutInflater.from(ctx).inflate(R.layout.layout_ad_banner_card, null);
                }
            }

            AdPresenter renderer = findRenderer(ad);
            if (renderer != null) {
                // apply button style
                try {
                    // Styling errors, such as an unparseable color string, are swallowed. The
                    // presenter then renders with whatever styling was applied before the failure.
                    applyCardStyle(ad.getPid(), adInfo, view);
                } catch (Exception e) {
                    // do nothing
                }

                renderer.render(ctx, parent, view, ad, placement);
            }
        } catch (Exception e) {
            Logger2.error("AD.AdRender", "render: ", e);
        }
    }

    /**
     * Used for ads that need no host view: the presenter gets null parent and view, with the
     * activity as context.
     */
    public static void render(Activity activity, AdWrapper ad, String placement) {
        try {
            if (ad == null || ad.getAd() == null) {
                return;
            }

            AdPresenter renderer = findRenderer(ad);
            if (renderer != null) {
                renderer.render(activity, null, null, ad, placement);
            }
        } catch (Exception e) {
            Logger2.error("AD.AdRender", "render: ", e);
        }
    }

    /**
     * Release goes through the same presenter lookup used for rendering, so wrappers without a
     * loaded ad are ignored.
     */
    public static void destroy(AdWrapper ad) {
        try {
            if (ad == null || ad.getAd() == null) {
                return;
            }

            AdPresenter renderer = findRenderer(ad);
            if (renderer != null) {
                renderer.destroy(ad);
            }
        } catch (Exception e) {
            Logger2.error("AD.AdRender", "destroy: ", e);
        }
    }


    /**
     * Styling needs both a CardView with id ad_button and an AppCompatButton with id
     * ad_call_to_action. If either is absent, or no style config matches the wrapper's pid, the
     * layout keeps its inflated look.
     */
    private static void applyCardStyle(String adWrapperPid, AdInfo adInfo, View adLayout) {
        if (adLayout == null) {
            return;
        }

        ViewGroup adButtonViewAsViewGroup = adLayout.findViewById(R.id.ad_button);
        TextView adButtonViewAsTextView = adLayout.findViewById(R.id.ad_call_to_action);
        if (!(adButtonViewAsViewGroup instanceof CardView)) {
            return;
        }

        if (!(adButtonViewAsTextView instanceof AppCompatButton)) {
            return;
        }

        CardView cardView = (CardView) adButtonViewAsViewGroup;
        AppCompatButton buttonView = (AppCompatButton) adButtonViewAsTextView;

        AdStyleConfig config = AdConfig2.getAdStyleConfig(adWrapperPid);
        if (config == null) {
            return;
        }

        float btnWidth = 0;
        float btnHeight = 0;
        float corner = 0;
        float elevation = 0;
        String textColor = null;
        float textSize = 0;

        // Primary styles read the primary set of config fields and all others read the regular
        // set. Each value is then applied only if it passes its own check below.
        if (adInfo.getNativeStyle().isPrimaryStyle()) {
            btnWidth = config.getPrimaryButtonWidth();
            btnHeight = config.getPrimaryButtonHeight();
            corner = config.getPrimaryCornerRadius();
            elevation = config.getPrimaryElevation();
            textColor = config.getPrimaryTextColor();
            textSize = config.getPrimaryTextSize();
        } else {
            btnWidth = config.getButtonWidth();
            btnHeight = config.getButtonHeight();
            corner = config.getCornerRadius();
            elevation = config.getElevation();
            textColor = config.getTextColor();
            textSize = config.getTextSize();
        }

        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        if (params != null) {
            // Width and height change only when positive, so 0 keeps the layout's size. Values are
            // in dp and are converted to pixels.
            if (btnWidth > 0) {
                params.width = DisplayUtils.dp2px(btnWidth);
            }

            if (btnHeight > 0) {
                params.height = DisplayUtils.dp2px(btnHeight);
            }

            cardView.setLayoutParams(params);
        }

        // Corner and elevation use >= 0, so an explicit 0 is applied and removes rounding or
        // shadow, while a negative value keeps the layout's own.
        if (corner >= 0) {
            cardView.setRadius(DisplayUtils.dp2px(corner));
        }

        if (elevation >= 0) {
            cardView.setCardElevation(DisplayUtils.dp2px(elevation));
        }

        if (!TextUtils.isEmpty(textColor)) {
            // Color.parseColor throws on a malformed string, which skips every later step, the
            // background included.
            buttonView.setTextColor(Color.parseColor(textColor));
        }

        if (textSize > 0) {
            // Text size is given in sp.
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        applyButtonBackground(config, adInfo, buttonView);
    }

    /**
     * A null or empty color list leaves the background alone. One color sets a flat fill; two or
     * more build a gradient.
     */
    private static void applyButtonBackground(AdStyleConfig config, AdInfo adInfo, AppCompatButton buttonView) {
        List<String> colors = null;
        String direction = null;
        if (adInfo.getNativeStyle().isPrimaryStyle()) {
            colors = config.getPrimaryColors();
            direction = config.getPrimaryGradientDirection();
        } else {
            colors = config.getColors();
            direction = config.getGradientDirection();
        }

        if (colors == null || colors.isEmpty()) {
            return;
        }

        int size = colors.size();
        if (size == 1) {
            buttonView.setBackgroundColor(Color.parseColor(colors.get(0)));
            return;
        }

        // Direction matching ignores case, and a null or unknown direction falls back to
        // left-to-right. Example: colors ["#FF0000", "#0000FF"] with "TL_BR" give a diagonal
        // red-to-blue gradient starting at the top-left.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        if ("top_bottom".equalsIgnoreCase(direction)) {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if ("tl_br".equalsIgnoreCase(direction)) {
            orientation = GradientDrawable.Orientation.TL_BR;
        } else if ("tr_bl".equalsIgnoreCase(direction)) {
            orientation = GradientDrawable.Orientation.TR_BL;
        }

        GradientDrawable gradient = new GradientDrawable();
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = Color.parseColor(colors.get(i));
        }

        gradient.setColors(colorArray);
        gradient.setOrientation(orientation);
        gradient.setCornerRadius(0); // 圆角大小由cardview定制

        // setBackground replaces the button's existing background drawable.
        buttonView.setBackground(gradient);
    }
}
