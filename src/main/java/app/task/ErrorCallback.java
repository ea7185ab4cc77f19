/*
 * Task base that turns any error callback into a single onError notification.
 */
package app.task;

import com.calrolin.common.utils.ThreadUtils;

public abstract class ErrorCallback extends ThreadUtils.Task {
    public abstract void onError();

    @Override
    public void callback(Exception exc) {
        onError();
    }
}
