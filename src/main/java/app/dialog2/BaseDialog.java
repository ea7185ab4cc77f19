/*
 * Base for full-width dialogs whose content view is built by a subclass in initView during
 * construction and attached on each show(). Any number of dismiss listeners are kept in a set and
 * called in turn from the one listener registered with the platform, and a tap on the content view
 * dismisses the dialog only while it is cancelable.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import java.util.HashSet;
import java.util.Set;

import log.ViewUtils;

abstract public class BaseDialog extends AppCompatDialog {

	protected View contentView;
	private Set<DialogInterface.OnDismissListener> dismissListeners = new HashSet<>();

	protected boolean cancelable = true;

	public BaseDialog(Context context, int theme) {
		super(context, theme);

		// Runs inside the base constructor, before subclass field initializers, so subclasses must
		// build their views here without relying on initialized fields.
		initView();
		
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

        // fan the single dismiss callback out to every registered listener
        super.setOnDismissListener(dialog -> {
            for(OnDismissListener listener : dismissListeners) {
                // Catching here keeps one failing listener from stopping the rest.
                try {
                    listener.onDismiss(dialog);
                } catch(Exception e) {}
            }
        });
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		this.cancelable = flag;
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListeners.add(listener);
	}
	
	protected abstract void initView();
	
	@Override
	public void show() {
		// Detached first so setContentView does not fail when the view still has a parent from an
		// earlier show.
		ViewUtils.removeFromParent(contentView);
		contentView.setOnClickListener(v -> {if(cancelable) dismiss();});
		setContentView(contentView);
        super.show();
	}
}
