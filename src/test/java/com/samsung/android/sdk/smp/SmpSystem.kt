package com.samsung.android.sdk.smp

import android.app.AlarmManager
import android.app.job.IJobCallback
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobWorkItem
import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import app.db.MessageStore
import app.smp.SmpCache
import app.smp.SmpPreferences
import app.smp.SmpPrefs
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** JobScheduler as the system has it, keeping the work enqueued so that [SmpSystem] can run it. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        synchronized(queue) { queue.add(job to work) }
        return super.enqueue(job, work)
    }

    companion object {
        val queue = mutableListOf<Pair<JobInfo, JobWorkItem>>()
    }
}

/** Plays the system for the push SDK in tests: runs enqueued jobs on SmpJobService and fires due alarms. */
object SmpSystem {
    /** Forgets the SDK's singletons and queued jobs left by an earlier test's app. */
    fun reset() {
        if (System.getProperty("smp.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        SmpPreferences.instance = null
        SmpPrefs.instance = null
        SmpCache.instance = null
        MessageStore.instance = null
        MessageStore.openCount = 0
        synchronized(RecordingJobScheduler.queue) { RecordingJobScheduler.queue.clear() }
        // As in a new process: Firebase started for this test's app.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication())
    }

    /** The device's Google Play services, as an installed package (FCM registration asks for it). */
    fun installPlayServices(context: Context) {
        val info = android.content.pm.PackageInfo().apply {
            packageName = "com.google.android.gms"
            @Suppress("DEPRECATION")
            versionCode = 244000000
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        }
        shadowOf(context.packageManager).installPackage(info)
    }

    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /** Runs every job enqueued so far (and those they enqueue) on a started SmpJobService. */
    fun runJobs(): Int {
        var ran = 0
        while (true) {
            idle()
            val next = synchronized(RecordingJobScheduler.queue) {
                RecordingJobScheduler.queue.removeFirstOrNull()
            } ?: return ran
            runJob(next.first.id, next.second)
            ran++
        }
    }

    private fun runJob(jobId: Int, work: JobWorkItem) {
        val done = CountDownLatch(1)
        val pending = ArrayDeque(listOf(work))
        val callback = Proxy.newProxyInstance(IJobCallback::class.java.classLoader, arrayOf(IJobCallback::class.java)) { _, m, _ ->
            when (m.name) {
                "dequeueWork" -> synchronized(pending) { pending.removeFirstOrNull() }
                "completeWork" -> true
                "jobFinished" -> { done.countDown(); null }
                "asBinder" -> null
                else -> if (m.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as IJobCallback
        val binder = object : Binder() {
            override fun queryLocalInterface(descriptor: String) = callback
        }
        val ctor = JobParameters::class.java.constructors.first { it.parameterTypes.firstOrNull() == IBinder::class.java }
        val args = ctor.parameterTypes.mapIndexed { i, t ->
            when {
                i == 0 -> binder
                t == Int::class.javaPrimitiveType -> if (i == 2) jobId else 0
                t == Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        val params = ctor.newInstance(*args.toTypedArray()) as JobParameters
        val service = Robolectric.buildService(SmpJobService::class.java).create().get()
        service.onStartJob(params)
        // The job's thread may post to the main thread and wait for it, so the main looper keeps running.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!done.await(10, TimeUnit.MILLISECONDS) && !shadowOf(service).isJobFinished) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.nanoTime() < end) { "job $jobId did not finish" }
        }
        service.onDestroy()
    }

    /**
     * Fires the alarms due by [until] (ms, wall clock), earliest first; returns how many. The wall
     * clock itself cannot be moved here, so an alarm due later fires now.
     */
    fun fireAlarms(context: Context, until: Long = System.currentTimeMillis()): Int {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        var fired = 0
        while (true) {
            val due = alarms.scheduledAlarms.filter { it.triggerAtTime <= until }.minByOrNull { it.triggerAtTime } ?: return fired
            alarms.fireAlarm(due)
            idle()
            fired++
        }
    }

    /** Runs jobs and due alarms until none is left. */
    fun settle(context: Context, until: Long = System.currentTimeMillis()) {
        repeat(50) {
            if (runJobs() + fireAlarms(context, until) == 0) return
        }
    }
}
