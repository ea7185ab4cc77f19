/*
 * Dialog base whose initView inflates a shared frame layout and exposes its inner FrameLayout as
 * container, for subclasses to fill after calling super.initView.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.calrolin.uikit.R;

public abstract class FrameLayoutDialog extends BaseDialog {

    protected FrameLayout container;
    public FrameLayoutDialog(Context context) {
        super(context, R.style.b);
    }

    @Override
    protected void initView() {
        contentView = View.inflate(getContext(), R.layout.j, null);
        container = contentView.findViewById(R.id.i);
    }


}
