/*
 * Schedules the alarm through the platform JobScheduler, giving each status its own job id, all
 * run by JobSchedulerService: 1000 is a one-shot delayed job, 1001 a 30-minute periodic job and
 * 1002 a 5-minute periodic job. updateAlarm reads which ids are pending and returns early if the
 * wanted job is already there. Otherwise it cancels the jobs that job replaces and calls
 * scheduleJob. tryUpdateAlarm moves to the fast job when status 1 is asked with the screen on, and
 * back to status 1 once the screen is off, using fastAlarmActive to remember which mode is
 * running.
 */
package app.alarm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.bratelio.sticker.longevity.alarm.provider.JobSchedulerService;

import app.storage.PreferenceStore;
import log.Logger2;

import java.util.List;

public class JobSchedulerProvider extends AlarmProvider {


    public JobSchedulerProvider(Context context) {
        super(context);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs are persisted, so cancelAll at construction drops any left from before and the
        // pending mask starts at zero; a failure here is ignored.
        if (jobScheduler != null) {
            try {
                jobScheduler.cancelAll();
            } catch (Exception e) {
            }
        }
    }

    private JobScheduler jobScheduler;

    // bit 1: job 1000, bit 2: job 1001, bit 4: job 1002
    private int getPendingJobMask() {
        int result = 0;
        try {
            if (jobScheduler != null) {
                List<JobInfo> infos = jobScheduler.getAllPendingJobs();
                if (infos != null) {
                    for (JobInfo job : infos) {
                        Logger2.debug("JobSchedulerProvider", "getStartStatus " + job.getId());
                        if (job.getId() == 1000)
                            result |= 1;
                        if (job.getId() == 1001)
                            result |= 2;
                        if (job.getId() == 1002)
                            result |= 4;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private void scheduleJob(int alarmStatus) {
        Logger2.debug("JobSchedulerProvider", "scheduleJob " + alarmStatus);

        // status 0: one-shot job 1000, status 2: fast periodic job 1002, otherwise periodic job 1001
        int jobId = alarmStatus == 0 ? 1000 :
                (alarmStatus == 2 ? 1002 : 1001);
        long now = System.currentTimeMillis();
        long defaultDelay = getDefaultIntervalMillis();

        JobInfo.Builder build = new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class));
        build.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        build.setPersisted(true);
        build.setRequiresCharging(false);
        build.setRequiresDeviceIdle(false);

        // The one-shot latency is capped at the default interval, and the deadline is that
        // interval too. The stored time uses the uncapped delay, and the next status 0 call to
        // computeDelay measures against it.
        if (alarmStatus == 0) {
            long delayTime = computeDelay(alarmStatus, now);
            build.setMinimumLatency(delayTime > defaultDelay ? defaultDelay : delayTime);
            build.setOverrideDeadline(defaultDelay);

            //计算下次时间
            PreferenceStore.getInstance().putLong("alarm_provider_last_time", now + delayTime);
        } else if (alarmStatus == 1) {
            build.setPeriodic(defaultDelay);
        } else if (alarmStatus == 2) {
            build.setPeriodic(getFastIntervalMillis());
        }


        // An IllegalArgumentException from schedule is dropped, leaving no job scheduled for this
        // call.
        try {
            if (jobScheduler != null) {
                jobScheduler.schedule(build.build());
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void tryUpdateAlarm(int alarmStatus) {
        if (isAlarmEnabled()) {
            // Only a status 1 request with the screen on and fast mode off enters fast mode. Fast
            // mode with the screen off cancels everything and restores the 30-minute job. Every
            // other combination does nothing.
            if (!fastAlarmActive && isScreenOn(context) && alarmStatus == 1) {
                fastAlarmActive = true;
                Logger2.debug("JobSchedulerProvider", "tryUpdateOrCloseFastAlarm updateAlarm");
                updateAlarm(2);
            } else if (fastAlarmActive && !isScreenOn(context)) {
                Logger2.debug("JobSchedulerProvider", "tryUpdateOrCloFseFastAlarm cancel");
                fastAlarmActive = false;
                if (jobScheduler != null) {
                    jobScheduler.cancelAll();
                }

                //恢复
                updateAlarm(1);
            }
        }
    }

    @Override
    public void updateAlarm(int alarmStatus) {
        Logger2.debug("JobSchedulerProvider", "updateAlarm  alarmStatus = " + alarmStatus);
        if (jobScheduler != null) {
            int jobBit = getPendingJobMask();
            // Status 0 schedules only when none of the three ids is pending; cancelAll then clears
            // any other job this scheduler holds before the one-shot is added.
            if (alarmStatus == 0) {
                if (jobBit != 0) {
                    return;
                } else {
                    jobScheduler.cancelAll();
                }
            } else if (alarmStatus == 2) {
                if ((jobBit & 4) != 0) {
                    Logger2.debug("JobSchedulerProvider", "updateAlarm FAST_ALARM_START");
                    return;
                }
                jobScheduler.cancel(1000);
                jobScheduler.cancel(1002);
            } else {
                // Status 1 and any unknown status land here: a pending 1001 is kept, otherwise
                // 1000 and 1001 are cancelled, and 1002 is left in place.
                if ((jobBit & 2) != 0) {
                    Logger2.debug("JobSchedulerProvider", "updateAlarm UPDATE_ALARM_START");
                    return;
                }
                jobScheduler.cancel(1000);
                jobScheduler.cancel(1001);
            }

            scheduleJob(alarmStatus);
        }
    }
}
