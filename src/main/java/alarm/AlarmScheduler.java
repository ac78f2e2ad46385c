package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.sdk.smp.SmpJobService;
import com.samsung.android.sdk.smp.SmpReceiver;

import app.smp2.MarketingHelper;
import common.Logger;

/**
 * Runs alarms: now, as work for SmpJobService; or at a time, as an AlarmManager alarm that
 * SmpReceiver receives as TASK_ALARM and passes on as work.
 */
public final class AlarmScheduler {
    private static final String TAG = "AlarmScheduler";
    public static final String ACTION_TASK_ALARM = "com.samsung.android.sdk.smp.TASK_ALARM";

    private AlarmScheduler() {
    }

    /** Runs the alarm's step now, on SmpJobService. */
    public static void schedule(Context context, AlarmType type) {
        if (type == null) {
            return;
        }
        Bundle extras = type.toBundle();
        MarketingHelper.putExecuteTime(extras, System.currentTimeMillis(), true);
        JobScheduler js = context.getSystemService(JobScheduler.class);
        JobInfo job = new JobInfo.Builder(type.jobId(), new ComponentName(context, SmpJobService.class))
                .setOverrideDeadline(0).build();
        Logger.debug(TAG, "enqueue " + type.getAction());
        js.enqueue(job, new JobWorkItem(new Intent().putExtras(extras)));
    }

    public static void trigger(Context context, AlarmType type) {
        schedule(context, type);
    }

    public static void dispatch(Context context, AlarmTask task) {
        schedule(context, task);
    }

    /**
     * Runs the alarm's step at the time (ms since the epoch). Kind 0 (messages) is on time where
     * exact alarms are allowed; kind 1 (uploads) may be batched by the system.
     */
    public static void schedule(Context context, AlarmType type, long triggerAt, int kind) {
        Bundle extras = type.toBundle();
        MarketingHelper.putExecuteTime(extras, System.currentTimeMillis(), false);
        Intent intent = new Intent(context, SmpReceiver.class).setAction(ACTION_TASK_ALARM).putExtras(extras);
        PendingIntent pi = PendingIntent.getBroadcast(context, type.requestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = context.getSystemService(AlarmManager.class);
        boolean exact = kind == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms());
        Logger.debug(TAG, "alarm " + type.getAction() + " at " + triggerAt);
        if (exact) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }

    public static void setAlarm(Context context, AlarmType type, long triggerAt, int kind) {
        schedule(context, type, triggerAt, kind);
    }

    /** Cancels the alarm set for this action (and message). */
    public static void cancel(Context context, AlarmType type) {
        Intent intent = new Intent(context, SmpReceiver.class).setAction(ACTION_TASK_ALARM);
        PendingIntent pi = PendingIntent.getBroadcast(context, type.requestCode(), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            context.getSystemService(AlarmManager.class).cancel(pi);
            pi.cancel();
        }
    }
}
