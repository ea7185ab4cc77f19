/*
 * Base for a repeating wake-up alarm. Subclasses implement updateAlarm and tryUpdateAlarm. They
 * share computeDelay to pick the next delay, the volatile fastAlarmActive flag for fast mode, and
 * a PowerManager for screen checks. Status 1 uses the 30-minute default interval and status 2 the
 * 5-minute fast interval.
 */
package app.alarm;

import android.content.Context;
import android.os.PowerManager;

import app.storage.PreferenceStore;

import java.util.Random;

public abstract class AlarmProvider {
    public abstract void updateAlarm(int alarmStatus);

    public abstract void tryUpdateAlarm(int fastTime);

    protected Context context;

    public static long getFastIntervalMillis() {
        return 5 * 60 * 1000;
    }

    public static long getDefaultIntervalMillis() {
        return 30 * 60 * 1000;
    }

    public AlarmProvider(Context context) {
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    protected PowerManager powerManager;
    protected volatile boolean fastAlarmActive;

    /**
     * Status 1 and 2 return their intervals directly; any other status is timed from the stored
     * next-alarm time. Example: with now = 1,000,000 and a stored time of 1,600,000, the gap is
     * 600,000, which is under 30 minutes, so 600,000 is returned. A stored time already past, or
     * more than 30 minutes ahead, falls through to a random delay of 30 to 299 seconds.
     */
    protected long computeDelay(int alarmStatus, long now) {
        long defaultDelayMills = getDefaultIntervalMillis();
        if (alarmStatus == 1) {
            return defaultDelayMills;
        }
        if (alarmStatus == 2) {
            return getFastIntervalMillis();
        }
        long alarmTime = PreferenceStore.getInstance().getLong("alarm_provider_last_time", 0L);
        if (alarmTime == 0) {
            return defaultDelayMills;
        }

        long gap = alarmTime - now;
        // A stored time within five seconds either way counts as due now, so a full default
        // interval is used.
        if (Math.abs(gap) < 5000)
            return defaultDelayMills;

        // next alarm is still ahead and within the default interval
        if (now < alarmTime && gap < getDefaultIntervalMillis()) {
            return gap;
        }

        // 30秒~5分钟；
        Random random = new Random();
        int randomDelay = random.nextInt(270) + 30;
        return randomDelay * 1000;
    }

    protected boolean isAlarmEnabled() {
        return true;
    }

    protected boolean isScreenOn(Context context) {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        if (powerManager != null) {
            return powerManager.isScreenOn();
        } else
            return false;
    }
}
