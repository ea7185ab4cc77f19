/*
 * Two-button message dialog whose title, message, button visibility and button click handlers are
 * set on the views found in initView; callers configure it and then call show().
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calrolin.uikit.R;

public class MessageDialog extends BaseDialog {
	
	private TextView titleView;
	private TextView messageView;
	private TextView positiveButton;

	private TextView negativeButton;
	private View divider;

	public MessageDialog(Context context) {
		super(context, R.style.b);
	}
	
	@Override
	protected void initView() {
		contentView = View.inflate(getContext(), R.layout.i, null);
		titleView = contentView.findViewById(R.id.v);
		messageView = contentView.findViewById(R.id.u);
		positiveButton = contentView.findViewById(R.id.G);
		negativeButton = contentView.findViewById(R.id.J);
		divider = contentView.findViewById(R.id.t);
	}
	
	/**
	 * GONE takes the button out of the layout instead of leaving an empty gap.
	 */
	public void hidePositiveButton(){
		positiveButton.setVisibility(View.GONE);
	}
	
	public void hideNegativeButton(){
		negativeButton.setVisibility(View.GONE);
	}
	
	public void setPositiveClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
	
	public void setNegativeClickListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
	
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
	
	/**
	 * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence); a
	 * String argument lands in the content title view, not the window title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
