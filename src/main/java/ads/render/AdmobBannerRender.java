/*
 * Shows banner ads by moving the wrapped AdView into a newly built full-width frame inside the
 * caller's container, and tears such banners down again. render first detaches the view from any
 * earlier placement, using the tag it left on the view last time to find the old wrapper. It then
 * sizes the view from the ad size and centers it. destroy also clears popup windows left by
 * collapsible banners before destroying the AdView.
 */
package ads.render;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ads3.AdmobFullScreenAdInfo;
import log.Logger2;
import ads.model.AdWrapper;
import presenter.AdPresenter;

public class AdmobBannerRender extends AdPresenter {

    /**
     * Reads the process-wide list of window root views from the platform's global window manager
     * by reflection. It removes every FrameLayout whose class name contains PopupDecorView, which
     * means any popup window open in the process at that moment, not just the ad's. Every
     * exception is caught and logged, so this never throws.
     */
    public static void removePopupWindows(final Context context) {
        try {
            Class<?> wmgrClass = Class.forName("android.view.WindowManagerGlobal");
            Field f = wmgrClass.getDeclaredField("sDefaultWindowManager");
            f.setAccessible(true);
            // sDefaultWindowManager is a static field, hence the null receiver.
            Object wmgrInst = f.get(null);

            Field ff = wmgrClass.getDeclaredField("mViews");
            ff.setAccessible(true);
            List<View> list = (List<View>) ff.get(wmgrInst);
            // removeViewImmediate shrinks mViews, so walk a copy
            for (View v : new ArrayList<>(list)) {
                if (v instanceof FrameLayout) {
                    if (v.getClass().getName().contains("PopupDecorView")) {
                        // Removal goes through the window service of the given context; if that
                        // service is null, the popup is left in place.
                        WindowManager wmgr = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                        if (wmgr != null) {
                            wmgr.removeViewImmediate(v);
                            Log.d("AD.Render.AdmobBannerAdRender", "PopupWindow forcibly removed");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AD.Render.AdmobBannerAdRender", "Failed to forcibly remove PopupWindow: " + e.getMessage());
        }
    }

    @Override
    public void destroy(AdWrapper ad) {
        Logger2.debug("AD.Render.AdmobBannerAdRender", "destroy [" + ad.getPid() + "]");
        AdView adView = (AdView) ad.getAd();
        // The parent removal is wrapped in a catch-all, so a banner with no parent (a
        // NullPointerException on the cast result) is skipped silently.
        if (adView.isCollapsible()) {
            removePopupWindows(adView.getContext());
            try {
                ((ViewGroup) adView.getParent()).removeView(adView);
            } catch (Exception e) {
            }
        }
        // Runs for every banner, collapsible or not.
        adView.destroy();
    }

    @Override
    public void render(Context context, ViewGroup container, View voidView, AdWrapper ad, String from) {
        AdView adView = (AdView) ad.getAd();
        // This empties the old ads_root frame. It then empties the whole previous caller container
        // that held the tagged wrapper, so any other children of that container are removed too.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
            Object tagView = adView.getTag();
            if (tagView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) tagView;
                if (parent.getParent() != null) {
                    ((ViewGroup) parent.getParent()).removeAllViews();
                }
            }
        }
        // The ad size is given in dp and converted to pixels, so the view gets exactly the ad's
        // dimensions.
        int width = DisplayUtils.dpToPx(adView.getAdSize().getWidth());
        int height = DisplayUtils.dpToPx(adView.getAdSize().getHeight());
        View bannerContainer = createContainer(ad, container.getContext());
        ViewGroup adsroot = bannerContainer.findViewById(R.id.ads_root);
        adsroot.addView(adView, 0, new ViewGroup.LayoutParams(width, height));
        container.addView(bannerContainer);
        // The tag stores the wrapper root so the next render can detach it from this container.
        adView.setTag(bannerContainer);

        // ads_root is the FrameLayout built by createContainer, so adding the view converts its
        // params to FrameLayout.LayoutParams and the first branch is the one taken here.
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }

        // Needed because the gravity changed after the view was added.
        container.requestLayout();
    }

    @Override
    public boolean canRender(AdWrapper ad) {
        // The same wrapper type also carries interstitial and rewarded ads, so the wrapped
        // object's class is what picks this renderer.
        return ad instanceof AdmobFullScreenAdInfo && ad.getAd() instanceof AdView;
    }

    /**
     * The banner's own container: a full-width frame holding the ad view, so a later render can
     * take the ad out of it again.
     */
    private View createContainer(AdWrapper ad, Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(context);
        // This id is how render finds the inner frame with findViewById.
        frame.setId(R.id.ads_root);
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
