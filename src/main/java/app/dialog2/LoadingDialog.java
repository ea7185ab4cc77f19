/*
 * Shows a single spinner dialog through static calls, tracking the latest one by a weak reference
 * so a new request first dismisses the previous dialog. Showing and dismissing are both handed to
 * ThreadUtils.schedule as ErrorCallback work, and dismissDelayed posts dismissCurrent after a
 * delay. The weak reference does not keep the dialog alive; if it has been collected, get() yields
 * null and nothing is dismissed.
 */
package app.dialog2;

import app.task.ErrorCallback;

import android.content.Context;
import android.view.View;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uikit.R;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.calrolin.uikit.widget.indicators.BallClipRotatePulseIndicator;

import java.lang.ref.WeakReference;

public class LoadingDialog extends BaseDialog {

    public static void dismissCurrent() {
        ThreadUtils.schedule(new ErrorCallback() {
            @Override
            public void onError() {
                LoadingDialog progressDialog = instance != null ? (LoadingDialog) instance.get() : null;
                // Exceptions from isShowing or dismiss are swallowed so a failure there does not
                // reach the caller.
                try {
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 0, 0);


    }

    public static void dismissDelayed(long millis) {
        // Delays below 1 ms are raised to 1, so dismissDelayed(0) or a negative value posts with a
        // 1 ms delay.
        if(millis<1)
            millis = 1;

        ThreadUtils.postDelayed(() -> {
            dismissCurrent();
        }, millis);
    }

    private static WeakReference instance;

    public static void showLoadingDialog(Context context) {
        showLoadingDialogWith(context, false);
    }

    public static void showLoadingDialogWith(Context context, boolean canCancel) {
        ThreadUtils.schedule(new ErrorCallback() {
            @Override
            public void onError() {
                LoadingDialog dialog;
                if(instance != null) {
                    dialog = (LoadingDialog) instance.get();
                } else {
                    dialog = null;
                }

                // Only one dialog is tracked. Any earlier one still reachable is dismissed
                // before its reference is replaced.
                if(dialog != null)  {
                    try {
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
                dialog = new LoadingDialog(context);
                instance = new WeakReference(dialog);
                // Cancelable is set before show so the content-tap dismissal in BaseDialog sees
                // the flag; showLoadingDialog passes false.
                dialog.setCancelable(canCancel);
                dialog.show();
            }
        }, 0, 0);
    }

    /**
     * Private, so instances come only from showLoadingDialogWith.
     */
    private LoadingDialog(Context context) {
        super(context, R.style.b);
    }

    @Override
    protected void initView() {
        contentView = View.inflate(getContext(), R.layout.k, null);

        AVLoadingIndicatorView indicatorView = contentView.findViewById(R.id.E);

        indicatorView.setIndicator(new BallClipRotatePulseIndicator());
        indicatorView.setIndicatorColor(getContext().getResources().getColor(R.color.v));
        indicatorView.show();
    }

}
