/*
 * A clickable text span that reports its fixed position to a callback when tapped, along with a
 * Bundle that carries its span id.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
    private final SpanClickCallback callback;
    private final int spanId;
    private final int position;

    public AccessibleClickableSpan(int spanId, SpanClickCallback callback, int position) {
        this.spanId = spanId;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View widget) {
        // A new Bundle is built on every click, so each callback call receives its own instance.
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.callback.onSpanClick(this.position,bundle);
    }
}
