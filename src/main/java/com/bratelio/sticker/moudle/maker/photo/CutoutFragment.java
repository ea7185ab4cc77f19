/*
 * Loads the photo named by the "photo_url" argument into a CutoutView and lets the user cut out
 * the subject by hand, by cropping, or automatically. On view creation a worker decodes the photo,
 * rotates and resizes it, and saves it to a temp file whose path becomes photoPath; manual mode
 * then switches on after a short delay. The auto-cut button decodes photoPath in the background
 * and passes it to ThumbnailLoader, waiting up to 10 seconds for a result. A new file path is
 * delivered through CutoutCallback.onComplete; otherwise a failure toast is shown. CutoutView's
 * start, end and save events use the same UI-posted helpers, so the callback's onFinish, onAbort
 * and onComplete calls frame each cut.
 */
package com.bratelio.sticker.moudle.maker.photo;

import app.analytics2.Analytics;
import app.bitmap.ThumbnailLoader;
import app.dialog2.LoadingDialog;
import app.dialog2.MessageDialog;

import core.AppContext;
import events.EventParamsBuilder;
import base.BaseFragment;
import log.ElapsedTimer;
import log.Logger2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ThreadUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.widgets.photoeditor.CutoutView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Cuts the subject out of a photo, either automatically or in manual and crop modes.
 **/
public class CutoutFragment extends BaseFragment {

    private CutoutView cutoutView;
    private CutoutCallback callback;
    private View manualHint;
    private View cropHint;
    private View manualButton;
    private View cropButton;
    /**
     * Path of the saved working copy, null until loadPhotoFromUri succeeds; autoCut also uses it
     * as the failure marker, since a returned path equal to it means no cut was made.
     */
    private String photoPath = null;
    private String photoUrl;

    /**
     * Leaves both manual and crop mode; mode 0 is the value used whenever neither button is
     * active.
     */
    private void resetButtons() {
        manualButton.setActivated(false);
        cropButton.setActivated(false);
        cutoutView.setMode(0);
    }

    /**
     * Switches to manual mode 300 ms later on the UI thread; it is called only after a photo was
     * loaded and saved.
     */
    private void scheduleManualMode() {
        com.calrolin.common.utils.ThreadUtils.runOnUiDelayed(this::activateManualMode, 300L);
    }

    /**
     * Runs ThumbnailLoader on the bitmap and blocks on a one-count latch until the callback
     * answers or 10,000 ms pass, so it is reached only from runInBackground. The holder starts as
     * photoPath and is replaced only when the score (second) is at least 0.15 and the cut bitmap
     * was saved. Returning photoPath therefore covers a null result, a low score, a save error and
     * a timeout. In the scored branches both bitmaps are recycled, so the caller must not reuse
     * them.
     */
    private String autoCut(final Bitmap bitmap) {
        ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder valueHolder = new ThreadUtils.ValueHolder();
        valueHolder.setValue(photoPath);
        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        ThumbnailLoader.load(bitmap, result -> {
            if (result == null) {
                latch.countDown();
                return;
            }

            boolean success = false;
            // A score of 0.1 lands here and the cut is discarded; 0.15 or higher goes on to be
            // saved.
            if (result.second < 0.15f) {
                BitmapUtils.recycleAll(bitmap, result.first);
                latch.countDown();
            } else {
                String note = FileUtils.externalPath + File.separator + "temp";
                FileUtils.makeDirs(note);
                // The file name is fixed, so each successful cut overwrites the previous result
                // file.
                String path = note + File.separator + ".cut_result.webp";
                success = BitmapUtils.saveBitmap(result.first, path);
                BitmapUtils.recycleAll(bitmap, result.first);
                if (success) {
                    valueHolder.setValue(path);
                    latch.countDown();
                } else {
                    // The count-down happens in every branch so that the waiting thread is
                    // released even when saving fails.
                    latch.countDown();
                    Logger2.d("SubjectFragment", "save bitmap failed");
                }
            }
        });

        // Returns after the count-down or after 10,000 ms; after a timeout the holder still holds
        // photoPath, so the attempt is reported as failed.
        latch.awaitTimeout(10000L);
        String detail = StringUtils.equalsText(photoPath, (String) valueHolder.getValue()) ? "Failed" : "Succ";
        // Elapsed time is converted from nanoseconds to milliseconds, e.g. 2,500,000,000 ns /
        // 1,000,000 = 2500.
        Analytics.logEventWithParams("PhotoCut_AutoCut_" + detail, EventParamsBuilder.create()
                .put("timeUsed", EventParamsBuilder.fromLong(timer.elapsedNanos() / 1000000L))
                .build());
        return (String) valueHolder.getValue();
    }

    /**
     * Posts finishCutout to the UI thread, which calls callback.onAbort and dismisses the loading
     * dialog; used when a cut ends, after auto-cut in either outcome, and when decoding throws.
     */
    private void cancelCutout() {
        com.calrolin.common.utils.ThreadUtils.runOnUi(this::finishCutout);
    }

    private void releaseCallback() {
        if (callback != null) {
            callback.onAbort();
        }
        LoadingDialog.dismissCurrent();
    }

    /**
     * Shows the loading dialog, then a worker decodes the image and writes it to a fixed temp
     * file; the callback part applies the outcome to the view and fragment state.
     */
    private void loadPhotoFromUri(Uri uri) {
        LoadingDialog.showLoadingDialog(getActivity());
        com.calrolin.common.utils.ThreadUtils.execute(new com.calrolin.common.utils.ThreadUtils.TaskBase() {
            // These carry results from execute to callback; they stay null if any step throws, and
            // resultPath also stays null if saving fails.
            String resultPath = null;
            Bitmap result;

            @Override
            public void execute() {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(AppContext.getContext().getContentResolver(), uri);
                    // Rotation and resizing may return the same instance; the earlier bitmap is
                    // recycled only when a new one was produced, so the bitmap passed on is not
                    // recycled.
                    Bitmap rotated = BitmapUtils.rotateByExif(uri, bitmap);
                    if (bitmap != rotated) {
                        BitmapUtils.recycleAll(bitmap);
                    }
                    Bitmap resized = BitmapUtils.resizeBitmap(rotated, DisplayUtils.getScreenWidth(AppContext.getContext()), DisplayUtils.getScreenHeight(AppContext.getContext()), false);
                    if (resized != rotated) {
                        BitmapUtils.recycleAll(rotated);
                    }
                    result = resized;

                    String note = FileUtils.externalPath + File.separator + "temp";
                    FileUtils.makeDirs(note);
                    // Fixed file name, overwritten by every load.
                    String path = note + File.separator + ".cut_original.webp";
                    if (BitmapUtils.saveBitmap(resized, path)) {
                        resultPath = path;
                    } else {
                        Logger2.d("SubjectFragment", "save bitmap failed");
                    }
                } catch (Exception e) {
                    Logger2.printException("SubjectFragment", e);
                }
            }

            @Override
            public void callback(Exception e) {
                LoadingDialog.dismissCurrent();
                if (cutoutView == null) {
                    return;
                }
                // result may be null when decoding threw; only resultPath decides below between
                // the error dialog and manual mode.
                cutoutView.setPhoto(result);
                photoPath = resultPath;
                if (StringUtils.isEmpty(photoPath)) {
                    postErrorDialog();
                } else {
                    scheduleManualMode();
                }
            }
        });
    }

    /**
     * CutoutView's start event goes to showLoading and its end event to cancelCutout; a finished
     * save goes to postResult, the same route a successful auto-cut takes.
     */
    private void initViews(View view) {
        cutoutView = (CutoutView) view.findViewById(R.id.cutoutView);
        manualHint = view.findViewById(R.id.manualHint);
        cropHint = view.findViewById(R.id.cropHint);
        manualButton = view.findViewById(R.id.iv_menu_manual);
        cropButton = view.findViewById(R.id.iv_menu_crop);

        manualButton.setOnClickListener(this::onManualClick);
        cropButton.setOnClickListener(this::onCropClick);
        view.findViewById(R.id.tv_apply).setOnClickListener(this::onAutoCutClick);
        cutoutView.setOnCutoutListener(new CutoutView.OnCutoutListener() {
            @Override
            public void onCutoutEnd() {
                cancelCutout();
            }

            @Override
            public void onCutoutStart() {
                showLoading();
            }
        });
        cutoutView.setOnSaveCompleteListener(path -> postResult(path));
    }

    private void activateManualMode() {
        showManualHint();
        manualButton.setActivated(true);
        cropButton.setActivated(false);
        cutoutView.setMode(1);
    }

    private void finishCutout() {
        releaseCallback();
    }

    /**
     * Any failure, such as missing arguments or an unparsable URL, is only logged: photoPath stays
     * null and no dialog is shown.
     */
    private void loadPhoto() {
        try {
            photoUrl = getArguments().getString("photo_url");
            Uri uri = UriUtils.parseUri(photoUrl);
            loadPhotoFromUri(uri);
        } catch (Exception e) {
            Logger2.e("SubjectFragment", "loadPhoto: ", e);
        }
    }

    /**
     * A toggle: activating manual mode also deactivates crop, so at most one of the two buttons is
     * active, and a second click returns to mode 0.
     */
    private void onManualClick(View view) {
        if (!manualButton.isActivated()) {
            showManualHint();

            manualButton.setActivated(true);
            cropButton.setActivated(false);
            cutoutView.setMode(1);

            Analytics.logEvent("PhotoCut_Manual_Activated");
            return;
        }

        manualButton.setActivated(false);
        cutoutView.setMode(0);

        Analytics.logEvent("PhotoCut_Manual_Cancel");
    }

    private void hideCropHint() {
        // This runs 1000 ms after the hint is shown, so it checks that the fragment is still
        // attached before touching the view.
        if (cropHint != null && getActivity() != null && isAdded()) {
            if (cropHint.getVisibility() == View.VISIBLE) {
                cropHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on a background thread; an exception while decoding or cutting ends the loading state
     * through cancelCutout, with no toast and no result.
     */
    private void decodeAndCut() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            applyCutout(bitmap);
        } catch (Exception e) {
            cancelCutout();
        }
    }

    /**
     * Hides the manual hint and shows the crop hint for about one second.
     */
    private void activateCropMode() {
        if (manualHint.getVisibility() == View.VISIBLE) {
            manualHint.setVisibility(View.GONE);
        }
        cropHint.setVisibility(View.VISIBLE);
        com.calrolin.common.utils.ThreadUtils.runOnUiDelayed(this::hideCropHint, 1000L);
    }

    private void hideManualHint() {
        if (manualHint != null && getActivity() != null && isAdded()) {
            if (manualHint.getVisibility() == View.VISIBLE) {
                manualHint.setVisibility(View.GONE);
            }
        }
    }

    private void finishWithPathPosted(String path) {
        finishWithResult(path);
    }

    /**
     * The dialog cannot be cancelled and has only the negative button, whose click closes the host
     * activity.
     */
    private void showErrorDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(getString(R.string.outof_memory));
        dialog.setMessage(getString(R.string.invalid_photo));
        dialog.setCancelable(false);
        dialog.hidePositiveButton();
        dialog.setNegativeClickListener(view -> onErrorDismiss(dialog, view));
        dialog.show();
        Analytics.logEvent("PhotoCut_Cutout_Error_Dialog_Show");
    }

    private void postErrorDialog() {
        com.calrolin.common.utils.ThreadUtils.runOnUi(this::showErrorDialogPosted);
    }

    /**
     * Calls callback.onFinish and shows the loading dialog; it is reached through showLoading when
     * a cut starts or auto-cut is clicked.
     */
    private void hideLoading() {
        if (callback != null) {
            callback.onFinish();
        }
        LoadingDialog.showLoadingDialog(getActivity());
    }

    private void showErrorDialogPosted() {
        showErrorDialog();
    }

    private void showManualHint() {
        if (cropHint.getVisibility() == View.VISIBLE) {
            cropHint.setVisibility(View.GONE);
        }
        manualHint.setVisibility(View.VISIBLE);
        com.calrolin.common.utils.ThreadUtils.runOnUiDelayed(this::hideManualHint, 1000L);
    }

    /**
     * Posts to the UI thread so that it can be called from CutoutView's listener and from the
     * click handler alike.
     */
    private void showLoading() {
        com.calrolin.common.utils.ThreadUtils.runOnUi(this::hideLoadingPosted);
    }

    /**
     * Ends the loading state first in either outcome, then compares paths: a path equal to
     * photoPath means failure and a toast, while a different path is a new file to deliver.
     */
    private void applyCutout(final Bitmap bitmap) {
        String resultPath = autoCut(bitmap);
        cancelCutout();
        if (StringUtils.equalsText(photoPath, resultPath)) {
            postToast();
        } else {
            postResult(resultPath);
        }
    }

    private void postToast() {
        com.calrolin.common.utils.ThreadUtils.runOnUi(this::showToastPosted);
    }

    private void showToast() {
        if (!isResumed()) {
            return;
        }
        ToastUtils.showLongToastById(AppContext.getContext(), R.string.cutout_failed);
    }

    private void postResult(final String resultPath) {
        com.calrolin.common.utils.ThreadUtils.runOnUi(() -> finishWithPathPosted(resultPath));
    }

    /**
     * The buttons are reset even when the fragment is not resumed; only the callback and the
     * analytics event are skipped in that case.
     */
    private void finishWithResult(String resultPath) {
        resetButtons();
        if (!isResumed()) {
            return;
        }

        if (callback != null) {
            callback.onComplete(UriUtils.parseUri(resultPath));
        }

        Analytics.logEvent("PhotoCut_Cutout_Complete");
    }

    private void onCropClick(View view) {
        if (!cropButton.isActivated()) {
            activateCropMode();

            cropButton.setActivated(true);
            manualButton.setActivated(false);
            cutoutView.setMode(2);

            Analytics.logEvent("PhotoCut_Crop_Activated");
            return;
        }

        cropButton.setActivated(false);
        cutoutView.setMode(0);

        Analytics.logEvent("PhotoCut_Crop_Cancel");
    }

    private void onAutoCutClick(View view) {
        showLoading();
        com.calrolin.common.utils.ThreadUtils.runInBackground(this::decodeAndCut);
        Analytics.logEvent("PhotoCut_AutoCut_Click");
    }

    private void onErrorDismiss(final MessageDialog dialog, View view) {
        dialog.dismiss();
        // The activity may already be gone when the dialog is dismissed, so finish is called only
        // if it is still attached.
        if (getActivity() == null) return;
        getActivity().finish();
    }

    private void hideLoadingPosted() {
        hideLoading();
    }

    private void showToastPosted() {
        showToast();
    }

    /**
     * Uri of the working copy that loadPhotoFromUri saved.
     */
    Uri getPhotoUri() {
        return UriUtils.parseUri(photoPath);
    }

    /**
     * Back first leaves manual or crop mode; true when the press was used for that.
     */
    boolean handleBackPress() {
        if (manualButton != null && cropButton != null && (manualButton.isActivated() || cropButton.isActivated())) {
            resetButtons();
            return true;
        }
        return false;
    }

    void setCallback(CutoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cutout, container, false);
    }

    /**
     * After a successful load, the working copy is decoded into cutoutView again every time the
     * fragment starts; an IOException is ignored and leaves the view unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!StringUtils.isEmpty(photoPath)) {
            try (FileInputStream in = new FileInputStream(new File(photoPath))) {
                cutoutView.setPhoto(BitmapFactory.decodeStream(in));
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadPhoto();
    }

    /**
     * onComplete receives the Uri of the cut file; onFinish runs when a cut starts (via
     * hideLoading) and onAbort when a cut ends or fails.
     */
    interface CutoutCallback {
        void onComplete(Uri result);

        void onFinish();

        void onAbort();
    }
}
