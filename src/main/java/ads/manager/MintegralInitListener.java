/*
 * Logs the Mintegral init result; on success it logs the milliseconds since startTime, which
 * initMintegral captures before starting the init.
 */
package ads.manager;

import com.mbridge.msdk.out.SDKInitStatusListener;

import log.Logger2;

class MintegralInitListener implements SDKInitStatusListener {
    final long startTime;

    MintegralInitListener(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onInitFail(String errMsg) {
        Logger2.warn(AdManager.TAG, "Mintegral init error. " + errMsg);
    }

    @Override
    public void onInitSuccess() {
        long endTime = System.currentTimeMillis();
        Logger2.info(AdManager.TAG, "Mintegral init successful in " + (endTime - startTime) + " ms.");
    }
}
