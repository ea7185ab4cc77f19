package com.bratelio.sticker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.threading.ImagePipelineConfig;
import app.threading.ImagePipelineFactory;

import app.sticker5.ServiceLocator;

import com.bumptech.glide.Glide;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.common.R;
import com.bratelio.sticker.initializer.ProcessState;

import java.io.File;
import java.util.Objects;

import c4.DrawableResourceType;
import c4.DrawableTranscoder;
import d4.ImageTransformation;
import D8.AppContext;
import L8.DeepLinkService;
import V3.AvatarGenerator;
import V5.AnimatedImage;
import Ve.BitmapCallback;
import a6.ImagePipelineHolder;
import b6.ResizeOptions;
import e5.CacheKey;
import f5.DiskCacheConfig;
import h5.ExecutorSupplier;
import h6.CloseableAnimatedImage;
import h6.CloseableImage;
import h6.CloseableStaticBitmap;
import j6.RequestErrorListener;
import l4.ImageLoadSignatures;
import z8.Logger2;
import m4.CenterCropTransform;
import m4.CircleCropTransform;
import m4.FitCenterTransform;
import m4.RoundedCornersTransform;
import m5.MemoryMonitor;
import m6.ImageRequest;
import m6.ImageRequestBuilder;
import n5.CloseableReference;
import v4.ImageLoadListener;
import v5.Fresco;

/**
 * Static helpers that load images with Glide into ImageView or with Fresco into SimpleDraweeView,
 * and look up files in Fresco's disk caches.
 */
public abstract class ImageLoadUtils
{
    private static final String TAG = "ImageLoader";
    public static void loadImageWithListener(ImageView imageView,String imgUrl, ImageLoadListener listener){
        FitCenterTransform fitCenterTransform = new FitCenterTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .Y(fitCenterTransform)
                .c0(R.color.placeholder)
                .Z(DrawableResourceType.class, new DrawableTranscoder(fitCenterTransform))
                .L0(listener)
                .into(imageView);
    }
    /**
     * r goes to RoundedCornersTransform, but the DrawableTranscoder still gets only the fit-center
     * transform.
     */
    public static void loadImageResizedWithListener(ImageView imageView,String imgUrl,
                                                          ImageLoadListener listener,
                                                          int r){
        FitCenterTransform fitCenterTransform = new FitCenterTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .Y(fitCenterTransform)
                .c0(R.color.placeholder)
                .Z(DrawableResourceType.class, new DrawableTranscoder(fitCenterTransform))
                .Y(new RoundedCornersTransform(r))
                .L0(listener)
                .into(imageView);
    }
    public static void loadImageUri(ImageView imageView,Uri uri){
        CircleCropTransform circleCropTransform = new CircleCropTransform();
        Glide.with(imageView.getContext())
                .load(uri)
                .Y(circleCropTransform)
                .Z(DrawableResourceType.class, new DrawableTranscoder(circleCropTransform))
                .into(imageView);
    }

    /**
     * text is handed to Glide as the load model, the same way a URL string is.
     */
    public static void loadCircleImage(ImageView imageView, String text) {
        CircleCropTransform circleCropTransform = new CircleCropTransform();
        Glide.with(imageView.getContext())
                .load(text)
                .Y(circleCropTransform)
                .Z(DrawableResourceType.class, new DrawableTranscoder(circleCropTransform))
                .into(imageView);
    }

    public static void loadImageWithPlaceholder(ImageView imageView,String imgUrl,int placeholder){
        CircleCropTransform circleCropTransform = new CircleCropTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .c0(placeholder)
                .k(placeholder)
                .Y(circleCropTransform)
                .Z(DrawableResourceType.class, new DrawableTranscoder(circleCropTransform))
                .into(imageView);
    }

    public static void loadImageWithFallback(ImageView imageView,String imgUrl){
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .c0(R.color.placeholder)
                .Z(DrawableResourceType.class, new DrawableTranscoder(ImageLoadSignatures.c()))
                .into(imageView);
    }

    /**
     * Uses a locally stored copy of a network image when one exists.
     */
    public static Uri transformImageUri(Uri uri){
        // Only http(s) URLs are rewritten. File, content and resource URIs come back unchanged.
        try {
            if(!URLUtil.isNetworkUrl(uri.toString()))
                return uri;
            String lastPath = uri.getLastPathSegment();
            String imgUrl;
            // Keeps only the text after the last slash and strips the slashes, so a segment
            // "a/b.png" becomes "b.png".
            if(StringUtils.containsAny(lastPath,"/"))
                imgUrl = lastPath.substring(lastPath.lastIndexOf("/")).replace("/","");
            else
                imgUrl = lastPath;
            // The lookup is keyed on the file name alone, so two URLs that end in the same name
            // map to the same local copy.
            String localPath = ((DeepLinkService) ServiceLocator.get(DeepLinkService.class)).getLocalPath(imgUrl);
            if(!StringUtils.isEmpty(localPath)){
                Logger2.debug(TAG, "transformImageUri: hit local success");
                return Uri.parse("file://"+localPath);
            }
        }catch (Throwable e){
            // Any failure, including the service lookup, falls back to the uri that was passed in.
            Logger2.error(TAG, "transformImageUri: ",e);
            return uri;
        }
        return uri;
    }

    /**
     * 异步清除图片缓存
     */
    public static void clearCacheAsync() {
        // Runs through ThreadUtils.runAsync so the calling thread doesn't block on the clear.
        ThreadUtils.runAsync(() -> clearCacheNow());
    }

    /**
     * 立刻清除图片缓存
     */
    private static void clearCacheNow() {
        Fresco.a().c();
    }

    public static void prefetchImage(final String url, final BitmapCallback callback) {
        // initFrescoWithConfig uses the same check to decide whether to set up Fresco. When it
        // fails here, the callback fails at once and no request is made.
        if (!Fresco.c()) {
            if(callback != null) {
                callback.onFailure();
            }
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.z(Uri.parse(url))
                .L(true)
                .a();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.a().e(imageRequest, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if(callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Callbacks may be null. For an image that is neither animated nor a static
                // bitmap, neither callback fires.
                if (dataSource.c()) {
                    try (CloseableReference<CloseableImage> imageReference = dataSource.a()) {
                        CloseableImage closeableImage = imageReference.t();
                        // Animated images are drawn into a new ARGB_8888 bitmap of the image's
                        // full size, off the subscriber's executor. A 512x512 image takes
                        // 512*512*4 = 1,048,576 bytes. The result is posted to the main thread.
                        if(closeableImage instanceof CloseableAnimatedImage){
                            final AnimatedImage image = ((CloseableAnimatedImage) closeableImage).C();
                            ThreadUtils.runInBackground(()->{
                                try {
                                    Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                                    image.z(0).a(image.getWidth(),image.getHeight(),bitmap);
                                    ThreadUtils.runOnMainThread(()->{
                                        if(callback != null) {
                                            callback.onSuccess(bitmap);
                                        }
                                    });
                                } catch (Throwable e) {
                                    ThreadUtils.runOnMainThread(()->{
                                        if(callback != null) {
                                            callback.onFailure();
                                        }
                                    });
                                }
                            });
                        }else if(closeableImage instanceof CloseableStaticBitmap){
                            Bitmap bitmap = ((CloseableStaticBitmap)closeableImage).z0();
                            // A null bitmap throws here and ends up as onFailure in the catch
                            // below.
                            Objects.requireNonNull(bitmap);
                            if(callback != null) {
                                callback.onSuccess(bitmap);
                            }
                        }
                    }catch (Throwable e){
                        if(callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
        }, ExecutorSupplier.h());
    }

    /**
     * An empty text makes substring throw. That exception is caught, and the default avatar
     * drawable is returned instead.
     */
    private static Drawable createTextAvatar(String text, int size) {
        try {
            int color = ViewUtils.getColorForText(text);

            return AvatarGenerator.a()
                    .e()
                    .b()
                    .g()
                    .a()
                    .d(text.substring(0, 1), color, size);
        } catch (Exception e) {
            Logger2.error(TAG, "getAvatarFromText", e);
            return ContextCompat.getDrawable(AppContext.getContext(), R.drawable.default_avatar);
        }
    }

    /**
     * context is ignored; this only forwards to getCachedFileByUrl.
     */
    public static File getCachedFile(Context context, String url) {
        return getCachedFileByUrl(url);
    }

    /**
     * Returns null for an empty url or for any failure while building the request or searching the
     * caches.
     */
    public static File getCachedFileByUrl(String url){
        if(StringUtils.isEmpty(url))
            return null;
        try {
            ImageRequest imageRequest = ImageRequest.b(url);
            return findCachedFile(imageRequest);
        }catch (Throwable e){
            return null;
        }
    }

    /**
     * Checks two disk caches in order and returns the file from the first one that reports the
     * key. If that one reports the key but returns no resource, the second is not tried. A
     * resource that is not a FileBinaryResource fails the cast and yields null.
     */
    public static File findCachedFile(ImageRequest imageRequest)  {
        try {
            CacheKey cacheKey = ImagePipelineHolder.f()
                    .a(imageRequest, AppContext.getContext());

            if (ImagePipelineFactory.m().g().get().e().b(cacheKey)) {
                BinaryResource cacheResource = ImagePipelineFactory.m().g().get().e().e(cacheKey);
                if(cacheResource != null) {
                    FileBinaryResource fileResource = (FileBinaryResource) cacheResource;

                    return fileResource.d();
                }
            } else if (ImagePipelineFactory.m().g().get().a().b(cacheKey)) {
                BinaryResource cacheResource = ImagePipelineFactory.m().g().get().a().e(cacheKey);
                if(cacheResource != null) {
                    FileBinaryResource fileResource = (FileBinaryResource) cacheResource;

                    return fileResource.d();
                }
            }
        }catch (Throwable e){
            return null;
        }
        return null;
    }

    /**
     * Unlike getCachedFileByUrl, exceptions reach the caller, an empty url is not checked, and
     * only the first cache is consulted. The key is built with null instead of the app context.
     */
    public static File getDiskCachedFile(Context context, String url) {
        ImageRequest imageRequest = ImageRequest.b(url);
        CacheKey cacheKey = ImagePipelineHolder.f()
                .a(imageRequest, null);

        BinaryResource cacheResource = ImagePipelineFactory.m().g().get().e().e(cacheKey);
        File file = null;
        if(cacheResource instanceof FileBinaryResource) {
            FileBinaryResource fileResource = (FileBinaryResource) cacheResource;
            file = fileResource.d();
        }

        return file;
    }


    public static void initFresco(Context context) {
        initFrescoWithConfig(context, ProcessState.getMemoryMonitor());
    }

    /**
     * Runs only while the Fresco.c() check is unmet, so repeat calls are cheap. Setup errors are
     * logged and reported, not rethrown.
     */
    public static void initFrescoWithConfig(Context context, MemoryMonitor memoryMonitor) {
        if (!Fresco.c()) {
            try {
                // 图片缓存配置
                DiskCacheConfig configFactory = DiskCacheConfig.m(context)
                        .p(context.getCacheDir())
                        .o("freso")
                        .n();

                ImagePipelineConfig.Builder builder = ImagePipelineConfig.J(context)
                        .S(configFactory)
                        .Q(true)
                        .U(true);
                // A null monitor leaves the builder's default in place.
                if (memoryMonitor != null) {
                    builder.T(memoryMonitor);
                }

                // 初始化
                Fresco.d(context, builder.a());
            } catch (Exception ex) {
                Logger2.error(TAG, "initFresco: ", ex);
                CrashReportUtils.report(ex);
            }
        }
    }

    /**
     * Pair(true, fallback) turns on the text-avatar fallback built from the first character of
     * fallback.
     */
    public static void loadDraweeImageWithFallback(SimpleDraweeView imageView, String imgUrl, String fallback) {
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        if (layout != null) {
            loadDraweeUrlWithFallback(imageView, imgUrl, layout.width, layout.height, new Pair<>(true, fallback));
        } else {
            loadDraweeUrlWithFallback(imageView, imgUrl, 0, 0, new Pair<>(true, fallback));
        }
    }

    public static void loadImageFitCenter(ImageView imageView,String imgUrl){
        FitCenterTransform fitCenterTransform = new FitCenterTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .Y(fitCenterTransform)
                .Z(DrawableResourceType.class, new DrawableTranscoder(fitCenterTransform))
                .into(imageView);
    }

    public static void loadDraweeImage(SimpleDraweeView imageView, Uri uri){
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        // Layout sizes can be MATCH_PARENT (-1) or WRAP_CONTENT (-2). Like the 0 used when there
        // are no params, these fail the >10 check later, so no resize is applied.
        if (layout != null) {
            loadDraweeImageSized(imageView, uri, layout.width, layout.height, null);
        } else {
            loadDraweeImageSized(imageView, uri, 0, 0, null);
        }
    }

    /**
     * Animation is requested here, but it still also depends on
     * DeepLinkService.isAnimationEnabled.
     */
    public static void loadDraweeImageSized(SimpleDraweeView imageView, Uri uri, int width, int height, Pair fallback){
        boolean enabledAnimate  = true;
        loadDraweeSizedImageEnableAnim(imageView, uri, width, height, enabledAnimate, fallback);
    }

    /**
     * In fallback, first is a Boolean that enables the avatar and second is the source String.
     * Only the first character of second is used. The avatar size is width / 2, so a width of 120
     * gives 60.
     */
    public static void loadDraweeSizedImageEnableAnim(SimpleDraweeView imageView, Uri uri, int width, int height
            , boolean enableAnimation, Pair fallback){
        // Called on every load. After the first successful init it returns straight away.
        initFresco(AppContext.getContext());

        // A null uri never starts a request. The view shows either the text avatar or the
        // placeholder color.
        if(uri == null) {
            if(fallback != null && (boolean) fallback.first && !StringUtils.isEmpty((String)fallback.second)) {
                imageView.setImageDrawable(createTextAvatar(((String) fallback.second).substring(0, 1), width / 2));
            }else {
                imageView.setImageResource(R.color.placeholder);
            }
        }else {
            ImageRequestBuilder requestBuild = ImageRequestBuilder
                    .z(transformImageUri(uri));

            // On load error the avatar is shown only when the fallback is enabled. Otherwise the
            // view is left as the controller leaves it.
            requestBuild.M(new RequestErrorListener() {
                @Override
                public void b(ImageRequest imageRequest, String id, Throwable throwable, boolean direct) {
                    if(fallback != null && (boolean) fallback.first && !StringUtils.isEmpty((String)fallback.second)) {
                        imageView.setImageDrawable(createTextAvatar(((String) fallback.second).substring(0, 1), width / 2));
                    }
                }
            });

            // Resizes only when both sides exceed 10px. Zero or negative layout sizes load at the
            // decoded size.
            if (width > 10 && height > 10) {
                requestBuild.O(new ResizeOptions(width, height));
            }

            imageView.setController(Fresco.h().C(requestBuild.a())
                    .z(enableAnimation && ((DeepLinkService) ServiceLocator.get(DeepLinkService.class)).isAnimationEnabled())
                    .b(imageView.getController())
                    .build());
        }
    }

    public static void loadDraweeUrl(SimpleDraweeView imageView, String url){
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        if (layout != null) {
            loadDraweeUrlWithFallback(imageView, url, layout.width, layout.height, null);
        } else {
            loadDraweeUrlWithFallback(imageView, url, 0, 0, null);
        }
    }

    /**
     * An empty url takes the null-uri path and shows the placeholder color.
     */
    public static void loadDraweeUrlSized(SimpleDraweeView imageView, String url, int width, int height){
        if(StringUtils.isEmpty(url)){
            loadDraweeImageSized(imageView, null, width, height, null);
        }else {
            loadDraweeImageSized(imageView, UriUtils.parseUri(url), width, height, null);
        }
    }

    /**
     * An empty url takes the null-uri path, so an enabled fallback still shows the text avatar.
     */
    public static void loadDraweeUrlWithFallback(SimpleDraweeView imageView, String url, int width, int height, Pair fallback){
        if(StringUtils.isEmpty(url)){
            loadDraweeImageSized(imageView, null, width, height, fallback);
        }else {
            loadDraweeImageSized(imageView, UriUtils.parseUri(url), width, height, fallback);
        }
    }

    /**
     * Uses center crop by default.
     */
    public static void loadImageResource(ImageView imageView,int resId){
        ImageTransformation centerCropTransformation = new CenterCropTransform();
        loadImageResourceWithTransform(imageView,resId,centerCropTransformation);
    }

    public static void loadImageResourceWithTransform(ImageView imageView,
                                                          int resId, ImageTransformation imageTransformation){
        Glide.with(imageView.getContext())
                .load(resId)
                .Y(imageTransformation)
                .Z(DrawableResourceType.class, new DrawableTranscoder(imageTransformation))
                .into(imageView);
    }

    public static void loadCenterCropUri(ImageView imageView,Uri uri){
        ImageTransformation centerCropTransformation = new CenterCropTransform();
        Glide.with(imageView.getContext())
                .load(uri)
                .c0(R.color.uri_placeholder)
                .Y(centerCropTransformation)
                .Z(DrawableResourceType.class, new DrawableTranscoder(centerCropTransformation))
                .into(imageView);
    }

    public static void loadCenterCropUrl(ImageView imageView,String imgUrl){
        ImageTransformation centerCropTransformation = new CenterCropTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .Y(centerCropTransformation)
                .Z(DrawableResourceType.class, new DrawableTranscoder(centerCropTransformation))
                .into(imageView);
    }

    public static void loadCenterCropUrlWithPlaceholder(ImageView imageView,String imgUrl,int placeholder){
        ImageTransformation centerCropTransformation = new CenterCropTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .c0(placeholder)
                .k(placeholder)
                .Y(centerCropTransformation)
                .Z(DrawableResourceType.class, new DrawableTranscoder(centerCropTransformation))
                .into(imageView);
    }

    /**
     * iconSize is in dp and becomes the corner radius in px. The DrawableTranscoder gets only the
     * center-crop transform.
     */
    public static void loadCenterCropUrlWithSize(ImageView imageView,String imgUrl,
                                                          int placeholder,int iconSize){
        ImageTransformation centerCropTransformation = new CenterCropTransform();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .c0(placeholder)
                .k(placeholder)
                .Y(centerCropTransformation)
                .Y(new RoundedCornersTransform(DisplayUtils.dpToPx(iconSize)))
                .Z(DrawableResourceType.class, new DrawableTranscoder(centerCropTransformation))
                .into(imageView);
    }
}
