/*
 * Shows a single progress dialog with a spinner, an optional message and an optional delayed close
 * button, through static entry points or a Builder. The simpler show methods each fill in defaults
 * and pass down the chain to showInternal, which runs its work through ThreadUtils.schedule: it
 * dismisses the dialog held by the weak reference, builds a new one, applies message and colors,
 * arms the close-button timer, stores the new reference and shows it. dismissCurrent and
 * dismissDelayed act on whatever that reference still holds, following the same rules as
 * LoadingDialog.
 */
package app.dialog2;

import app.task.ErrorCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uikit.R;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.calrolin.uikit.widget.indicators.BallClipRotatePulseIndicator;

import java.lang.ref.WeakReference;

public class ProgressDialog2 extends FrameLayoutDialog {
    /**
     * Last message passed to setMessage; kept so updateMessage can reapply it.
     */
    private String message;

    private AVLoadingIndicatorView indicatorView;
    private TextView messageView;

    private View closeButton;

    /**
     * Weak link to the newest dialog so tracking never keeps it alive; a collected dialog reads as
     * null and is skipped.
     */
    private static WeakReference currentInstance;

    public static void dismissCurrent(Context context) {
        ThreadUtils.schedule(new ErrorCallback() {
            @Override
            public void onError() {
                ProgressDialog2 progressDialog = currentInstance != null ? (ProgressDialog2) currentInstance.get() : null;
                try {
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 0, 0);


    }

    public static void dismissDelayed(Context context, long millis) {
        // Values under 1 are clamped, so a delay of 0 posts after 1 ms.
        if(millis<1)
            millis = 1;

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissCurrent(context);
            }
        }, millis);
    }

    public static void showProgress(Context context) {
        showWithCancelable(context, false);
    }

    public static void showWithCancelable(Context context, boolean canCancel) {
        showWithMessage(context, null, canCancel);
    }

    /**
     * Passes a close-button delay of 0, which is not above the 1000 ms threshold, so no close
     * button is ever armed from here.
     */
    public static void showWithMessage(Context context, String message, boolean canCancel) {
        showWithListener(context, message, canCancel, 0L, null);
    }

    private static void showInternal(Context context, String message, boolean canCancel, long closeButtonDelayMillis,
                                     Integer indicatorColor, Integer indicatorColorRes,
                                     Integer textColor, Integer textColorRes,
                                     OnCloseListener closeListener) {
        ThreadUtils.schedule(new ErrorCallback() {
            @Override
            public void onError() {
                Log.d("ProgressDialog", "showInThread: " + Thread.currentThread().getName());

                ProgressDialog2 progressDialog = currentInstance!=null ? (ProgressDialog2) currentInstance.get() : null;
                // Only one dialog is tracked. An earlier reachable one is dismissed here
                // before the reference moves to the new dialog.
                if(progressDialog!=null)  {
                    try {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
                progressDialog = new ProgressDialog2(context);


                // A null or empty message hides the message view through updateMessage.
                progressDialog.setMessage(message);

                // A color resource id wins over a raw color value when both are set; with neither,
                // the defaults from initView stay.
                if(indicatorColorRes!=null){
                    progressDialog.setIndicatorColor(context.getResources().getColor(indicatorColorRes));
                } else if(indicatorColor!=null) {
                    progressDialog.setIndicatorColor(indicatorColor);
                }

                if(textColorRes!=null){
                    progressDialog.setMessageColor(context.getResources().getColor(textColorRes));
                } else if(textColor!=null) {
                    progressDialog.setMessageColor(textColor);
                }

                // the close button only becomes visible once the delay has passed
                if(closeButtonDelayMillis > 1000) {
                    final ProgressDialog2 shownDialog = progressDialog;
                    // The delay goes in as the last argument; when the callback fires, the
                    // visibility change is handed off through a second schedule call.
                    ThreadUtils.schedule(new ThreadUtils.ExceptionCallback() {
                        @Override
                        public void callback(Exception exception) {
                            ThreadUtils.schedule(new ErrorCallback() {
                                @Override
                                public void onError() {
                                    try {
                                        // The dialog created with this timer is the one whose
                                        // close button is shown, even if another dialog
                                        // replaced it meanwhile.
                                        if(shownDialog != null) {
                                            shownDialog.closeButton.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e2) {}
                                }
                            }, 0, 0);
                        }
                    }, 0, closeButtonDelayMillis);

                    // A null closeListener makes the click a no-op; this handler does not dismiss
                    // the dialog itself.
                    progressDialog.closeButton.setOnClickListener(v -> {
                        if(closeListener != null) {
                            closeListener.onClose();
                        }
                    });
                }

                // Stored before show, so a later dismissCurrent finds this dialog.
                currentInstance = new WeakReference(progressDialog);

                // Cancelable is set before show so the content-tap check in BaseDialog reads the
                // final flag.
                progressDialog.setCancelable(canCancel);
                progressDialog.show();
            }
        }, 0, 0);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static void showWithListener(Context context, String message, boolean canCancel, long closeButtonDelayMillis, OnCloseListener closeListener) {
        showInternal(context, message, canCancel, closeButtonDelayMillis, null, null, null, null, closeListener);
    }

	public ProgressDialog2(Context context) {
		super(context);

	}

    /**
     * Null-guarded because it runs from initView as well as setMessage; TextUtils.isEmpty treats
     * null and zero-length text alike and collapses the view.
     */
    private void updateMessage(String msg) {
	    if(messageView==null) return;

        if(TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
			messageView.setText(msg);
			messageView.setVisibility(View.VISIBLE);
        }
    }

    private void setIndicatorColor(int color) {
	    if(indicatorView!=null) {
	        indicatorView.setIndicatorColor(color);
        }
    }

    private void setMessageColor(int color) {
        if(messageView!=null) {
            messageView.setTextColor(color);
        }
    }

    private void setMessage(String message) {
        this.message = message;
        updateMessage(message);
    }

	@Override
	protected void initView() {
        // Must come first: it inflates the frame and sets container, which the lines below read.
        super.initView();

        LayoutInflater inflater = LayoutInflater.from(this.container.getContext());
        // Inflating with container as root attaches the progress layout inside it, so the lookups
        // below search the container.
        inflater.inflate(R.layout.l, this.container);

        indicatorView = this.container.findViewById(R.id.E);
        indicatorView.setIndicator(new BallClipRotatePulseIndicator());
        indicatorView.setIndicatorColor(getContext().getResources().getColor(R.color.j));
        indicatorView.show();

        messageView = this.container.findViewById(R.id.R);
        messageView.setTextColor(getContext().getResources().getColor(R.color.k));

        closeButton = this.container.findViewById(R.id.g);
        // Applies the message field, which is still null at construction time, so the message view
        // starts hidden until setMessage runs.
        updateMessage(message);
	}

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Collects settings for showInternal; color fields stay null to mean keep the defaults, and
     * cancelable starts false.
     */
    public static final class Builder {
        private Context context;
        private String message;
        private boolean cancelable;
        private long delayMillis;

        private Integer indicatorColorValue = null;
        private Integer indicatorColorRes = null;
        private Integer textColorValue = null;
        private Integer textColorRes = null;

        private OnCloseListener closeListener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIndicatorColorRes(int indicatorColor) {
            this.indicatorColorRes = indicatorColor;
            return this;
        }

        /**
         * Passes the fields as they stand; any left at their defaults behave like the plain static
         * show calls.
         */
        public void show() {
            showInternal(context, message, cancelable, delayMillis, indicatorColorValue, indicatorColorRes,
                    textColorValue, textColorRes,
                    closeListener);
        }
    }
}
