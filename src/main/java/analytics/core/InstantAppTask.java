/*
 * When the provider's schedule runs it, this task logs that instant app data arrived and stores it
 * on the provider. It replaces any earlier value, so later session events carry it.
 */
package analytics.core;

final class InstantAppTask extends QueuedTask {
    final InstantAppListener listener;
    final InstantAppData data;

    InstantAppTask(InstantAppListener instantAppListener, InstantAppData instantAppData) {
        this.listener = instantAppListener;
        this.data = instantAppData;
    }

    @Override
    public final void doRun() {
        LogUtil.log(3, "SessionPropertyProvider", "Receive instant app data");
        this.listener.provider.instantAppData = this.data;
    }
}
