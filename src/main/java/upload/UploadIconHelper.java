package upload;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bratelio.sticker.R;

import drawable.UploadSpinnerDrawable;

/**
 * Puts the upload state of a pack on its status icon: a turning spinner while uploading, a check
 * when done, an alert on failure.
 */
public class UploadIconHelper {

    public enum Type {
        UPLOAD
    }

    /** The upload has just begun: the spinner is put in and, when animate is true, starts turning. */
    public static void startUpload(ImageView view, boolean animate, Type type) {
        showUploading(view, animate, type);
    }

    /** Shows the spinner for an upload in progress; it turns only when animate is true. */
    public static void showUploading(ImageView view, boolean animate, Type type) {
        float density = view.getResources().getDisplayMetrics().density;
        UploadSpinnerDrawable spinner = new UploadSpinnerDrawable(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray), 2f * density);
        setIcon(view, spinner);
        if (animate) {
            spinner.start();
        }
    }

    public static void showUploadFinished(ImageView view) {
        setIcon(view, ContextCompat.getDrawable(view.getContext(), R.drawable.icon_check));
    }

    /** Shows the failure icon; with animate it fades in. */
    public static void showUploadError(ImageView view, boolean animate, Type type) {
        setIcon(view, ContextCompat.getDrawable(view.getContext(), android.R.drawable.stat_notify_error));
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200L).start();
        }
    }

    /** Stops a spinner being replaced, so it does not keep animating off screen. */
    private static void setIcon(ImageView view, Drawable icon) {
        Drawable old = view.getDrawable();
        if (old instanceof Animatable) {
            ((Animatable) old).stop();
        }
        view.setImageDrawable(icon);
    }
}
