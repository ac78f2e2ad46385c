/*
 * Runs scheduled alarm work on Android 8.0+ through JobScheduler, off the main thread. onStartJob
 * packs the JobParameters into a Message for a JobHandler that runs on a HandlerThread created in
 * onCreate. The handler drains the job's queued work items and dispatches the AlarmType in each
 * item's intent extras through MessageDispatcher. It then finishes the job. onDestroy turns off
 * the handler's reschedule flag and quits the looper, so queued work is not finished after the
 * service is gone.
 */
package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import common.Logger;

import alarm.AlarmTask;
import alarm.AlarmType;

import dispatch.MessageDispatcher;

@TargetApi(26)
public class SmpJobService extends JobService
{
    /**
     * Runs on the service's HandlerThread looper, so dispatching and completing work never blocks
     * the main thread.
     */
    public class JobHandler extends Handler
    {

        /**
         * Although named reschedule, this flag gates every jobFinished call. It starts true and is
         * set false only by onDestroy.
         */
        public boolean reschedule = true;

        public static void applyReschedule(JobHandler jobhandler, boolean flag)
        {
            jobhandler.setReschedule(flag);
        }

        public final void setReschedule(boolean flag)
        {
            reschedule = flag;
        }

        public JobHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
            JobParameters jobparameters = null;
            try
            {
                // onStartJob puts the parameters under this key. Without them there is nothing to
                // dequeue or finish, so the message is dropped.
                jobparameters = message.getData().getParcelable("JOBPARAMS");
                if(jobparameters == null)
                    return;
                JobWorkItem jobworkitem;
                Bundle bundle;
                AlarmType alarmtype;
                do
                {
                    // dequeueWork returns null once the queue is empty, which ends the loop. An
                    // item without an intent is still completed, so it is not delivered again.
                    jobworkitem = jobparameters.dequeueWork();
                    if(jobworkitem == null)
                        break;
                    if(jobworkitem.getIntent() != null)
                    {
                        bundle = jobworkitem.getIntent().getExtras();
                        alarmtype = AlarmType.fromBundle(bundle);
                        MessageDispatcher.dispatch(getApplicationContext(), alarmtype);
                    }
                    jobparameters.completeWork(jobworkitem);
                } while(true);
                // The false argument asks JobScheduler not to reschedule this run once all work
                // items are complete.
                if(reschedule)
                    jobFinished(jobparameters, false);
            }
            catch(Exception exception)
            {
                // After an exception the job is finished unless the service was destroyed, and any
                // remaining work items stay queued.
                Logger.fault(getTag(), (new StringBuilder()).append("Error while handling job. ").append(exception.toString()).toString());
                if(jobparameters != null && reschedule)
                    jobFinished(jobparameters, false);
            }
        }
    }


    public SmpJobService()
    {
    }

    public static String getTag()
    {
        return TAG;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // Each service instance gets its own thread, and onDestroy quits its looper.
        HandlerThread handlerthread = new HandlerThread("SmpJobService");
        handlerthread.start();
        looper = handlerthread.getLooper();
        handler = new JobHandler(looper);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        if(handler != null)
        {
            // Prevents a handler that is still draining work from calling jobFinished after
            // destruction. Nulling the field makes later onStartJob calls log "already destroyed".
            JobHandler.applyReschedule(handler, false);
            handler = null;
        }
        if(looper != null)
        {
            looper.quit();
            looper = null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobparameters)
    {
        if(handler == null)
            Logger.fault(TAG, "already destroyed");
        else
        {
            Message message = handler.obtainMessage();
            message.what = jobparameters.getJobId();
            Bundle bundle = new Bundle();
            bundle.putParcelable("JOBPARAMS", jobparameters);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        // Returning true tells JobScheduler that the work continues asynchronously, to be ended by
        // jobFinished on the handler thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobparameters)
    {
        Logger.verbose(TAG, (new StringBuilder()).append("onStopJob - ").append(jobparameters.getJobId()).toString());
        int jobId = jobparameters.getJobId();
        // Returning true from onStopJob asks JobScheduler to run the job again later; AlarmTask
        // decides this per job id.
        if(AlarmTask.shouldReschedule(jobId))
        {
            Logger.verbose(TAG, (new StringBuilder()).append("[").append(jobId).append("] reschedule marketing job").toString());
            return true;
        } else
        {
            return false;
        }
    }

    public static final String TAG;
    /**
     * Set in onCreate and cleared in onDestroy; volatile makes the cleared value visible to any
     * thread that reads it.
     */
    public volatile Looper looper;
    public volatile JobHandler handler;

    static 
    {
        TAG = "SmpJobService";
    }
}
