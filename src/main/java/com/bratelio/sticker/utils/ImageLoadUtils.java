/*
 * Loads images into views through two libraries. Glide serves plain ImageViews with fit-center,
 * circle or center-crop transforms, and each transform is repeated for GIF frames. Fresco serves
 * SimpleDraweeView: the drawee entry points read the view's layout size and funnel into
 * loadDraweeSizedImageEnableAnim. That method initialises Fresco, swaps network URIs for local
 * copies through transformImageUri, and draws a letter avatar when a fallback is enabled. Fresco
 * also backs the disk-cache file lookups, prefetchImage, which hands a decoded Bitmap copy to a
 * callback, and cache clearing.
 */
package com.bratelio.sticker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.config2.RemoteConfigLoader;
import app.image.BitmapCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.RequestListener;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.common.R;
import com.bratelio.sticker.initializer.ProcessState;

import java.io.File;
import java.util.Objects;

import core.AppContext;
import log.Logger2;

public abstract class ImageLoadUtils
{
    private static final String TAG = "ImageLoader";
    /**
     * Sets fit-center scaling and a placeholder colour; the listener receives Glide's success and
     * failure callbacks for this load.
     */
    public static void loadImageWithListener(ImageView imageView,String imgUrl, RequestListener<Drawable> listener){
        // One FitCenter instance feeds both the static transform and the GIF wrapper, so both
        // kinds of image scale the same way.
        FitCenter fitCenterTransform = new FitCenter();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .transform(fitCenterTransform)
                .placeholder(R.color.placeholder)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(fitCenterTransform))
                .listener(listener)
                .into(imageView);
    }
    /**
     * r goes to RoundedCorners, but the DrawableTranscoder still gets only the fit-center
     * transform.
     */
    public static void loadImageResizedWithListener(ImageView imageView,String imgUrl,
                                                          RequestListener<Drawable> listener,
                                                          int r){
        FitCenter fitCenterTransform = new FitCenter();
        // Transforms run in order: fit-center scaling first, then corners rounded with a radius of
        // r pixels.
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .transform(fitCenterTransform, new RoundedCorners(r))
                .placeholder(R.color.placeholder)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(fitCenterTransform))
                .listener(listener)
                .into(imageView);
    }
    /**
     * Crops the image from uri to a circle, both for still images and for GIF frames.
     */
    public static void loadImageUri(ImageView imageView,Uri uri){
        CircleCrop circleCropTransform = new CircleCrop();
        Glide.with(imageView.getContext())
                .load(uri)
                .transform(circleCropTransform)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(circleCropTransform))
                .into(imageView);
    }

    /**
     * text is handed to Glide as the load source, the same as a URL string; nothing here draws
     * text.
     */
    public static void loadCircleImage(ImageView imageView, String text) {
        CircleCrop circleCropTransform = new CircleCrop();
        Glide.with(imageView.getContext())
                .load(text)
                .transform(circleCropTransform)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(circleCropTransform))
                .into(imageView);
    }

    /**
     * The same placeholder is shown while loading and again if the load fails.
     */
    public static void loadImageWithPlaceholder(ImageView imageView,String imgUrl,int placeholder){
        CircleCrop circleCropTransform = new CircleCrop();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(circleCropTransform)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(circleCropTransform))
                .into(imageView);
    }

    /**
     * Still images are not transformed; GIFs get UnitTransformation, which leaves frames
     * unchanged.
     */
    public static void loadImageWithFallback(ImageView imageView,String imgUrl){
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .placeholder(R.color.placeholder)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(UnitTransformation.get()))
                .into(imageView);
    }

    /**
     * Uses a locally stored copy of a network image when one exists.
     */
    public static Uri transformImageUri(Uri uri){
        try {
            // File, content and resource URIs are returned as they are; only http(s) URIs are
            // checked for a local copy.
            if(!URLUtil.isNetworkUrl(uri.toString()))
                return uri;
            String lastPath = uri.getLastPathSegment();
            String imgUrl;
            // Only the text after the last slash in the segment is kept: a segment "a/b.png"
            // becomes "/b.png" and then "b.png".
            if(StringUtils.containsAny(lastPath,"/"))
                imgUrl = lastPath.substring(lastPath.lastIndexOf("/")).replace("/","");
            else
                imgUrl = lastPath;
            // The bare file name is looked up through FileUtils.getAppFile; a null file or an
            // empty path means no local copy and falls through to the original uri.
            File localFile = FileUtils.getAppFile(imgUrl);
            String localPath = localFile != null ? localFile.getAbsolutePath() : null;
            if(!StringUtils.isEmpty(localPath)){
                Logger2.debug(TAG, "transformImageUri: hit local success");
                return Uri.parse("file://"+localPath);
            }
        }catch (Throwable e){
            Logger2.error(TAG, "transformImageUri: ",e);
            return uri;
        }
        return uri;
    }

    /**
     * 异步清除图片缓存
     */
    public static void clearCacheAsync() {
        // clearCacheNow is handed to ThreadUtils.runAsync so the caller does not wait for the
        // cache to be cleared.
        ThreadUtils.runAsync(() -> clearCacheNow());
    }

    /**
     * 立刻清除图片缓存
     */
    private static void clearCacheNow() {
        // Clears both the memory and the disk caches of Fresco's image pipeline.
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * Fetches and decodes url through Fresco and passes the callback a Bitmap it can keep: the
     * first frame for animated images, a copy for still ones. callback may be null. Before Fresco
     * is initialised, onError is called at once.
     */
    public static void prefetchImage(final String url, final BitmapCallback callback) {
        if (!Fresco.hasBeenInitialized()) {
            if(callback != null) {
                callback.onError();
            }
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // Callbacks run on the UI thread through UiThreadImmediateExecutorService, so a still
        // bitmap reaches onLoaded on the main thread.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if(callback != null) {
                    callback.onError();
                }
            }

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate progressive results are skipped; only the final result is read.
                if (dataSource.isFinished()) {
                    // try-with-resources closes this reference when the block ends, which is why
                    // the animated branch clones it before handing the work to a background task.
                    try (CloseableReference<CloseableImage> imageReference = dataSource.getResult()) {
                        CloseableImage closeableImage = imageReference.get();
                        if(closeableImage instanceof CloseableAnimatedImage){
                            final AnimatedImage image = ((CloseableAnimatedImage) closeableImage).getImage();
                            final CloseableReference<CloseableImage> taskReference = imageReference.clone();
                            // Frame 0 is drawn into a new ARGB_8888 bitmap sized to the animated
                            // image, off the UI thread; the cloned reference keeps the image open
                            // until the finally below closes it.
                            ThreadUtils.runInBackground(()->{
                                try {
                                    Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                                    AnimatedImageFrame frame = image.getFrame(0);
                                    try {
                                        frame.renderFrame(image.getWidth(),image.getHeight(),bitmap);
                                    } finally {
                                        // The frame is disposed even when rendering throws.
                                        frame.dispose();
                                    }
                                    // The result is posted back to the main thread so the callback
                                    // runs there as in the still-image branch.
                                    ThreadUtils.runOnMainThread(()->{
                                        if(callback != null) {
                                            callback.onLoaded(bitmap);
                                        }
                                    });
                                } catch (Throwable e) {
                                    ThreadUtils.runOnMainThread(()->{
                                        if(callback != null) {
                                            callback.onError();
                                        }
                                    });
                                } finally {
                                    CloseableReference.closeSafely(taskReference);
                                }
                            });
                        }else if(closeableImage instanceof CloseableStaticBitmap){
                            // The underlying bitmap belongs to the reference closed at the end of
                            // the try, so the callback gets an immutable copy. The copy uses the
                            // bitmap's own config, or ARGB_8888 when that is null.
                            Bitmap bitmap = ((CloseableStaticBitmap)closeableImage).getUnderlyingBitmap();
                            Objects.requireNonNull(bitmap);
                            if(callback != null) {
                                callback.onLoaded(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
                            }
                        }
                    }catch (Throwable e){
                        if(callback != null) {
                            callback.onError();
                        }
                    }
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Draws a round badge in the colour ActivityUtils.getColorForText picks for text. With size 96
     * the circle has centre (48,48) and radius 48, and the text size is 48. Any exception, such as
     * empty text failing substring or size 0 failing createBitmap, returns the default_avatar
     * drawable instead.
     */
    private static Drawable createTextAvatar(String text, int size) {
        try {
            int color = ActivityUtils.getColorForText(text);

            // A round badge of the given size in the text's colour, with the letter in white.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setFakeBoldText(true);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            String letter = text.substring(0, 1).toUpperCase();
            // Since ascent is negative, subtracting half of descent+ascent moves the baseline down
            // so the glyph sits centred on the vertical midpoint.
            canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
            return new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
        } catch (Exception e) {
            Logger2.error(TAG, "getAvatarFromText", e);
            return ContextCompat.getDrawable(AppContext.getContext(), R.drawable.default_avatar);
        }
    }

    /**
     * These getCachedFile overloads and resolve each delegate to getCachedFileByUrl.
     */
    public static File getCachedFile(Context context, String url) {
        return getCachedFileByUrl(url);
    }

    public static File getCachedFile(String url) {
        return getCachedFileByUrl(url);
    }

    /** The file Fresco's disk cache holds for url, or null. */
    public static File resolve(String url) {
        return getCachedFileByUrl(url);
    }

    /**
     * Empty urls, malformed urls and any lookup error all give null rather than an exception.
     */
    public static File getCachedFileByUrl(String url){
        if(StringUtils.isEmpty(url))
            return null;
        try {
            ImageRequest imageRequest = ImageRequest.fromUri(url);
            return findCachedFile(imageRequest);
        }catch (Throwable e){
            return null;
        }
    }

    /**
     * Builds the encoded-image cache key for the request and checks Fresco's main disk cache, then
     * the small-image disk cache. It returns the file behind the first entry found. A resource
     * that is not file-backed fails the cast and, like any other error, gives null.
     */
    public static File findCachedFile(ImageRequest imageRequest)  {
        try {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(imageRequest, AppContext.getContext());

            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource cacheResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if(cacheResource != null) {
                    FileBinaryResource fileResource = (FileBinaryResource) cacheResource;

                    return fileResource.getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource cacheResource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if(cacheResource != null) {
                    FileBinaryResource fileResource = (FileBinaryResource) cacheResource;

                    return fileResource.getFile();
                }
            }
        }catch (Throwable e){
            return null;
        }
        return null;
    }

    /**
     * Unlike findCachedFile, only the main disk cache is checked and nothing is caught, so a bad
     * url or an uninitialised Fresco throws to the caller. A missing or non-file entry gives null.
     */
    public static File getDiskCachedFile(Context context, String url) {
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest, null);

        BinaryResource cacheResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        File file = null;
        if(cacheResource instanceof FileBinaryResource) {
            FileBinaryResource fileResource = (FileBinaryResource) cacheResource;
            file = fileResource.getFile();
        }

        return file;
    }


    /**
     * Uses the process memory registry from ProcessState, so Fresco trims its caches under memory
     * pressure.
     */
    public static void initFresco(Context context) {
        initFrescoWithConfig(context, ProcessState.getMemoryMonitor());
    }

    /**
     * Runs only while the Fresco.hasBeenInitialized() check is unmet, so repeat calls are cheap. Setup errors are
     * logged and reported, not rethrown.
     */
    public static void initFrescoWithConfig(Context context, MemoryTrimmableRegistry memoryMonitor) {
        if (!Fresco.hasBeenInitialized()) {
            try {
                // 图片缓存配置
                DiskCacheConfig configFactory = DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getCacheDir())
                        .setBaseDirectoryName("freso")
                        .build();

                ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                        .setMainDiskCacheConfig(configFactory)
                        .setDownsampleEnabled(true)
                        .setResizeAndRotateEnabledForNetwork(true);
                // With a null registry, Fresco keeps its default trimming.
                if (memoryMonitor != null) {
                    builder.setMemoryTrimmableRegistry(memoryMonitor);
                }

                // 初始化
                Fresco.initialize(context, builder.build());
            } catch (Exception ex) {
                Logger2.error(TAG, "initFresco: ", ex);
                CrashReporter.recordException(ex);
            }
        }
    }

    public static void loadDraweeImageWithFallback(SimpleDraweeView imageView, String imgUrl, String fallback) {
        // Layout width and height may be MATCH_PARENT (-1) or WRAP_CONTENT (-2); these fail the
        // greater-than-10 check later, so no resize is requested.
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        if (layout != null) {
            // Pair(true, fallback) turns on the letter avatar, built from the first character of
            // fallback.
            loadDraweeUrlWithFallback(imageView, imgUrl, layout.width, layout.height, new Pair<>(true, fallback));
        } else {
            loadDraweeUrlWithFallback(imageView, imgUrl, 0, 0, new Pair<>(true, fallback));
        }
    }

    public static void loadImageFitCenter(ImageView imageView,String imgUrl){
        FitCenter fitCenterTransform = new FitCenter();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .transform(fitCenterTransform)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(fitCenterTransform))
                .into(imageView);
    }

    /**
     * A null uri shows the placeholder colour. With no fallback, a failed load draws no avatar.
     */
    public static void loadDraweeImage(SimpleDraweeView imageView, Uri uri){
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        if (layout != null) {
            loadDraweeImageSized(imageView, uri, layout.width, layout.height, null);
        } else {
            loadDraweeImageSized(imageView, uri, 0, 0, null);
        }
    }

    /**
     * Animation is requested here, but it still also depends on
     * the remote auto_play_anim setting (RemoteConfigLoader.isAutoPlayAnim).
     */
    public static void loadDraweeImageSized(SimpleDraweeView imageView, Uri uri, int width, int height, Pair fallback){
        // Animation is requested here, but whether it plays still depends on RemoteConfigLoader.
        boolean enabledAnimate  = true;
        loadDraweeSizedImageEnableAnim(imageView, uri, width, height, enabledAnimate, fallback);
    }

    public static void loadDraweeSizedImageEnableAnim(SimpleDraweeView imageView, Uri uri, int width, int height
            , boolean enableAnimation, Pair fallback){
        // Fresco must be set up before newDraweeControllerBuilder is called; repeat calls return
        // at the hasBeenInitialized check.
        initFresco(AppContext.getContext());

        if(uri == null) {
            // The avatar is drawn only when fallback.first is true and fallback.second is
            // non-empty. It uses the first character and a size of width/2: width 120 gives a 60px
            // badge, while width 0 or -1 makes createTextAvatar return the default avatar.
            if(fallback != null && (boolean) fallback.first && !StringUtils.isEmpty((String)fallback.second)) {
                imageView.setImageDrawable(createTextAvatar(((String) fallback.second).substring(0, 1), width / 2));
            }else {
                imageView.setImageResource(R.color.placeholder);
            }
        }else {
            ImageRequestBuilder requestBuild = ImageRequestBuilder
                    .newBuilderWithSource(transformImageUri(uri));

            requestBuild.setRequestListener(new BaseRequestListener() {
                @Override
                public void onRequestFailure(ImageRequest imageRequest, String id, Throwable throwable, boolean direct) {
                    if(fallback != null && (boolean) fallback.first && !StringUtils.isEmpty((String)fallback.second)) {
                        // The failure listener may run off the main thread, so the avatar is
                        // posted to it.
                        ThreadUtils.runOnMainThread(()->
                                imageView.setImageDrawable(createTextAvatar(((String) fallback.second).substring(0, 1), width / 2)));
                    }
                }
            });

            // Only sizes above 10 on both sides resize the decode: 200x200 is resized, while 0, -1
            // and -2 leave full size.
            if (width > 10 && height > 10) {
                requestBuild.setResizeOptions(new ResizeOptions(width, height));
            }

            // Animations autoplay only when the caller asks for them and the remote config allows
            // it. Passing the old controller lets Fresco reuse it instead of building a fresh one.
            imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(requestBuild.build())
                    .setAutoPlayAnimations(enableAnimation && RemoteConfigLoader.getInstance().isAutoPlayAnim())
                    .setOldController(imageView.getController())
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
     * An empty url takes the null-uri branch and shows the placeholder colour.
     */
    public static void loadDraweeUrlSized(SimpleDraweeView imageView, String url, int width, int height){
        if(StringUtils.isEmpty(url)){
            loadDraweeImageSized(imageView, null, width, height, null);
        }else {
            loadDraweeImageSized(imageView, UriUtils.parseUri(url), width, height, null);
        }
    }

    /**
     * An empty url still shows the letter avatar when fallback is enabled, since the null-uri
     * branch checks it too.
     */
    public static void loadDraweeUrlWithFallback(SimpleDraweeView imageView, String url, int width, int height, Pair fallback){
        if(StringUtils.isEmpty(url)){
            loadDraweeImageSized(imageView, null, width, height, fallback);
        }else {
            loadDraweeImageSized(imageView, UriUtils.parseUri(url), width, height, fallback);
        }
    }

    public static void loadImageResource(ImageView imageView,int resId){
        Transformation<Bitmap> centerCropTransformation = new CenterCrop();
        loadImageResourceWithTransform(imageView,resId,centerCropTransformation);
    }

    /**
     * The given bitmap transform is also wrapped for GIF frames, so animated resources are
     * transformed the same way.
     */
    public static void loadImageResourceWithTransform(ImageView imageView,
                                                          int resId, Transformation<Bitmap> imageTransformation){
        Glide.with(imageView.getContext())
                .load(resId)
                .transform(imageTransformation)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(imageTransformation))
                .into(imageView);
    }

    /**
     * Uses the uri_placeholder colour while loading; no error image is set.
     */
    public static void loadCenterCropUri(ImageView imageView,Uri uri){
        Transformation<Bitmap> centerCropTransformation = new CenterCrop();
        Glide.with(imageView.getContext())
                .load(uri)
                .placeholder(R.color.uri_placeholder)
                .transform(centerCropTransformation)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(centerCropTransformation))
                .into(imageView);
    }

    public static void loadCenterCropUrl(ImageView imageView,String imgUrl){
        Transformation<Bitmap> centerCropTransformation = new CenterCrop();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .transform(centerCropTransformation)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(centerCropTransformation))
                .into(imageView);
    }

    public static void loadCenterCropUrlWithPlaceholder(ImageView imageView,String imgUrl,int placeholder){
        Transformation<Bitmap> centerCropTransformation = new CenterCrop();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(centerCropTransformation)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(centerCropTransformation))
                .into(imageView);
    }

    /**
     * The corner radius is iconSize in dp, converted to pixels. GIF frames get only the center
     * crop, without rounded corners.
     */
    public static void loadCenterCropUrlWithSize(ImageView imageView,String imgUrl,
                                                          int placeholder,int iconSize){
        Transformation<Bitmap> centerCropTransformation = new CenterCrop();
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(centerCropTransformation, new RoundedCorners(DisplayUtils.dpToPx(iconSize)))
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(centerCropTransformation))
                .into(imageView);
    }

    /**
     * Each of the short overloads from here on forwards unchanged to the method it calls.
     */
    public static void loadImage(ImageView imageView, String imgUrl) {
        loadImageFitCenter(imageView, imgUrl);
    }

    public static void loadImage(SimpleDraweeView imageView, Uri uri) {
        loadDraweeImage(imageView, uri);
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String url) {
        loadDraweeUrl(imageView, url);
    }

    public static void loadResource(ImageView imageView, int resId) {
        loadImageResource(imageView, resId);
    }

    public static Uri resolveImageUri(Uri uri) {
        return transformImageUri(uri);
    }
}
