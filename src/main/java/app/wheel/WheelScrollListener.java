/*
 * Notifies when a WheelView starts and stops scrolling.
 */
package app.wheel;

import com.bratelio.sticker.widgets.tiger.WheelView;

public interface WheelScrollListener {
    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView wheel);
}
