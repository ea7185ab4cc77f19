/*
 * Shows a full-screen popup that previews a sticker and offers delete, keyword, edit and share
 * actions, reporting clicks through StickerPopupListener. showPopup creates the PopupWindow and
 * asks createPopupView for its content, then blurs the activity background, shows the popup
 * centred and logs an analytics event. createPopupView loads the preview and sets which actions
 * appear from the editable flag, debug mode and a page URL stored in PreferenceStore. Every action
 * dismisses the popup before calling the listener. In debug mode, an extra detail action copies a
 * local sticker file to an upload folder on a background thread and registers it through
 * StickerHelper.
 */
package app.sticker.ui3;

import app.config2.RemoteConfigLoader;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.storage.PreferenceStore;
import app.analytics2.Analytics;
import core.AppContext;
import files.FileBytes;
import events.EventParamsBuilder;
import log.Logger2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.R;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.DalveRo;
import com.bratelio.sticker.utils.DebugUtils;
import com.bratelio.sticker.utils.DisplayUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.FingerPrintUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.DebugToast;
import com.bratelio.sticker.utils.UriUtils;
import app.sticker.cloud.StickerHelper;

import java.io.File;

public abstract class StickerPopupHelper {

    public StickerPopupHelper() {
    }

    /**
     * v is both the window's first content view and the anchor whose centre starts the reveal
     * animation; portal only feeds the analytics event, where a null becomes the text "null".
     */
    public static void showPopup(final Activity activity, View parentView, final String portal, final View v, boolean editable, final String uri, final StickerPopupListener listener) {
        // The final true makes the window focusable from creation.
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With clipping disabled, the full-size window is not constrained to the screen's bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.zy_window_background)));

        // The content is built before the blur and show, because the blur call receives this root
        // view.
        final View root = createPopupView(activity, v, uri, editable, popupWindow, listener);
        popupWindow.setContentView(root);
        DisplayUtils.blurActivityBackground(activity, root);
        // A null parent falls back to the activity's decor view, since showAtLocation needs a view
        // attached to a window.
        if (parentView == null) {
            parentView = activity.getWindow().getDecorView();
        }

        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        Analytics.logEvent("StickerPop_Show", EventParamsBuilder.create().put("portal", String.valueOf(portal)).build());
    }


    private static View createPopupView(final Activity activity, final View v, final String uri, boolean editable, final PopupWindow popupWindow, final StickerPopupListener listener) {
        final View root = LayoutInflater.from(activity).inflate(R.layout.layout_sticker_action_popup, null);
        // Network URLs are parsed directly, and any other string is treated as a local sticker
        // path resolved by StickerPackLoader.
        Uri resUri = URLUtil.isNetworkUrl(uri) ? UriUtils.parseUri(uri) : StickerPackLoader.stickerFileUri(uri);
        SimpleDraweeView mSdPreview = (SimpleDraweeView) root.findViewById(R.id.sdv_sticker);
        ViewGroup.LayoutParams layoutParams = mSdPreview.getLayoutParams();
        // Decoding is resized to the preview view's layout-params size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(resUri).setResizeOptions
                (new ResizeOptions(layoutParams.width, layoutParams.height)).build();
        mSdPreview.setController(Fresco.newDraweeControllerBuilder().
                setImageRequest(request).
                setAutoPlayAnimations(RemoteConfigLoader.getInstance().getAutoPlayAnimations()).
                setOldController(mSdPreview.getController()).
                build());

        final View badgeView = root.findViewById(R.id.sticker_type_badge);
        // The badge choice made here can still be overridden below, where a missing page URL on a
        // read-only popup sets the badge to GONE.
        if (StringUtils.contains(uri, "sticker_")) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }

        if (editable) {
            root.findViewById(R.id.sticker_action_delete).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.sticker_action_delete).setVisibility(View.GONE);
        }
        if (DebugUtils.isDebugMode()) {
            root.findViewById(R.id.sticker_action_edit).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.sticker_action_edit).setVisibility(View.GONE);
        }
        // The page URL is read once here and captured by the keyword click handler; it is stored
        // under "page_url_" plus the uri.
        final String pageUrl = PreferenceStore.getInstance().getString("page_url_" + uri);
        if (TextUtils.isEmpty(pageUrl)) {
            root.findViewById(R.id.sticker_action_keyword).setVisibility(View.GONE);
            // For example, a non-editable "sticker_" uri with no page URL ends with the badge
            // gone, not just invisible.
            if (!editable) {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            root.findViewById(R.id.sticker_action_keyword).setVisibility(View.VISIBLE);
        }
        // Each handler dismisses first, then calls the listener only if one was given.
        root.findViewById(R.id.sticker_action_delete).setOnClickListener(v1 -> {
            popupWindow.dismiss();
            if (null != listener) {
                listener.onDeleteClick(uri);
            }
        });
        root.findViewById(R.id.sticker_action_keyword).setOnClickListener(v1 -> {
            popupWindow.dismiss();
            if (null != listener) {
                // The keyword is read at click time from "keyword_" plus the uri, unlike the page
                // URL, which was fixed when the popup was built.
                listener.onKeywordClick(PreferenceStore.getInstance().getString("keyword_" + uri), pageUrl);
            }
        });
        root.findViewById(R.id.sticker_action_edit).setOnClickListener(v1 -> {
            popupWindow.dismiss();
            if (null != listener) {
                listener.onEditClick(uri);
            }
        });
        root.findViewById(R.id.sticker_action_share).setOnClickListener(v1 -> {
            popupWindow.dismiss();
            if (null != listener) {
                listener.onShareClick(uri);
            }
        });
        // A tap on the root outside the action buttons closes the popup.
        root.setOnClickListener(v1 -> popupWindow.dismiss());
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v1) {
                // circular reveal starting from the centre of the anchor view
                int endRadius = Math.max(com.calrolin.common.utils.DisplayUtils.getScreenWidth(activity), com.calrolin.common.utils.DisplayUtils.getScreenHeight(activity));
                // An anchor at window position (100, 500) that is 200 by 200 gives a reveal centre
                // of (200, 600).
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The reveal runs from radius 0 out to the larger screen dimension, such as 2340
                // on a 1080 by 2340 screen.
                Animator anim = ViewAnimationUtils.createCircularReveal(root, location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2, 0, endRadius);
                anim.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // The detail action appears only in debug mode, and its click starts an upload instead of
        // calling the listener.
        if (DebugUtils.isDebugMode()) {
            View wa = root.findViewById(R.id.sticker_action_detail);
            wa.setVisibility(View.VISIBLE);
            wa.setOnClickListener(v1 -> {
                uploadAsync(uri);
            });
        }
        return root;
    }


    /**
     * Same as showPopup with editable set to true, so the delete action is shown.
     */
    public static void showPopupEnabled(final Activity activity, View parentView, final String portal, final View v, final String uri, final StickerPopupListener listener) {
        showPopup(activity, parentView, portal, v, true, uri, listener);
    }

    /**
     * The copy and hashing run on the ThreadUtils executor, away from the calling thread.
     */
    private static void uploadAsync(String uri) {
        ThreadUtils.execute(() -> {
            uploadSticker(uri);
        });
    }

    private static void uploadSticker(String path) {
        // Only local files can be uploaded; for a network URL the method shows a toast and returns
        // before touching the file system.
        if (URLUtil.isNetworkUrl(path)) {
            DebugToast.showShortToast(AppContext.get(), "This is not in sdcard");
            return;
        }
        // The upload folder is created before the copy so the destination path exists.
        String uploadPath = FileUtils.externalPath + File.separator + "stickers" + File.separator + "upload";
        FileUtils.makeDirs(uploadPath);

        String dstPath = uploadPath + File.separator + new File(path).getName();
        Logger2.d("StickerPopWindow", "uploadAsWA: " + dstPath);
        FileUtils.copyFileByPath(path, dstPath);

        // Time, size, md5 and fingerprint are all taken from the copy, not the source file.
        File contentFile = new File(dstPath);
        DalveRo dalveRo = new DalveRo();
        dalveRo.setPath(contentFile.getAbsolutePath());
        dalveRo.setAuthor(UserCenter.getInstance().getUser().getName());
        dalveRo.setCreateTime(contentFile.lastModified());
        dalveRo.setSize(contentFile.length());
        String md5 = com.calrolin.common.utils.DisplayUtils.getFileMd5(contentFile);
        dalveRo.setFingerPrint(FingerPrintUtils.calculateFingerPrint(dalveRo.getPath()));
        dalveRo.setMd5(md5);
        // The internal name is set only after path, author, time, size, fingerprint and md5 are
        // already on dalveRo.
        dalveRo.setInternalFileName("sticker_wa_" + dalveRo.obtainStickerKey() + ".webp");

        // The id is the internal file name with ".webp" removed, so "sticker_wa_abc.webp" gives
        // "sticker_wa_abc".
        String stickerId = FileBytes.from(dalveRo.getInternalFileName()).getName().replace(".webp", "");
        Logger2.d("StickerPopWindow", "uploadAsWA: path=" + dalveRo.getPath() + "; stickerId=" + stickerId);
        StickerHelper.operateSticker(
                dalveRo.getPath(), "",
                stickerId,
                null,
                null,
                null, true, "download", "whatsapp");

        DebugToast.showShortToast(AppContext.get(), "Upload success, id=" + stickerId);
    }

    /**
     * Each callback receives the uri passed to showPopup, except onKeywordClick, which receives
     * the stored keyword and page URL.
     */
    public interface StickerPopupListener {
        void onDeleteClick(String url);

        void onKeywordClick(String keyword, String url);

        void onEditClick(String url);

        void onShareClick(String url);
    }
}
