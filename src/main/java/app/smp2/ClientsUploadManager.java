/*
 * Static entry points that time and start clients uploads, edit the app filter and referrer data
 * in the message store, and wipe all local data. The next due time is the last try time plus the
 * upload period: 60 minutes in short-period mode, otherwise the stored upload delay in minutes.
 * uploadClients either starts at once or schedules an UPLOAD_CLIENTS alarm for the due time.
 * startUpload cancels any pending alarm, triggers it immediately and records the try time.
 * initialUpload does the actual run and chooses SmpIdRequest or WebIdRequest depending on whether
 * uploading is already enabled. The static flags clientsUploading and alarmCanceled are shared by
 * all callers in the process.
 */
package app.smp2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.db.MessageStore;
import app.smp.SmpPreferences;

import smp.SmpException;
import app.api.SmpResult;

import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.network.HttpResponse;
import app.network.HttpResultMapper;
import app.network.HttpSender;

import app.request.UploadRequestStore;

import common.AppInfo;
import common.Logger;

import app.landing.MarketingMessage;
import app.landing.MessageLookup;

import alarm.AlarmScheduler;
import alarm.AlarmType;

import common.TimeConstants;


public class ClientsUploadManager {

    public static final String TAG = "f";
    /**
     * Set for the duration of initialUpload. startUpload reads it to skip a new start when
     * checkUploading is true.
     */
    public static boolean clientsUploading;
    /**
     * Once true, scheduleInitUpload no longer schedules anything.
     */
    public static boolean alarmCanceled;

    /**
     * A false result from the delete is turned into a Failure. The database is closed either way.
     */
    public static void clearAppFilterData(Context context, String key) throws SmpException.Failure {
        MessageStore db = getDatabase(context, "clearAppFilterData");

        try {
            if (!db.deleteAppFilter(key)) {
                throw new SmpException.Failure();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Turns a null database into a Failure, so callers never need a null check but must close what
     * they receive.
     */
    public static MessageStore getDatabase(Context context, String methodName) throws SmpException.Failure {
        MessageStore db = MessageStore.getInstance(context);

        if (db == null) {
            Logger.warn(TAG, methodName + " error. db null");
            throw new SmpException.Failure("database open failed");
        }
        return db;
    }

    /**
     * For non-SPP clients the server deletion comes first, and any unsuccessful response returns
     * its mapped result with local data untouched. If the database is null afterwards, the alarm
     * is already cancelled but the preferences are kept, and an SMP_0401 result is returned. A
     * full success returns an empty bundle.
     */
    public static SmpResult clearAllDataWithResult(Context context, String appId, String clientId, String osUserId, boolean useAppUserId, int timeout, boolean isSPPClient, String currentDeviceName) {
        if (!isSPPClient) {
            HttpResponse response = HttpSender.send(context, new DeviceClientRequest(appId, clientId, osUserId, useAppUserId, currentDeviceName), timeout);

            if (!response.isSuccess()) {
                return HttpResultMapper.toResult(response.getCode(), response.getBody());
            }
        }

        cancelUploadJob(context);

        MessageStore db = MessageStore.getInstance(context);

        if (db == null) {
            Logger.warn(TAG, "clear data fail. dbHandler is null");
            Bundle result = new Bundle();
            result.putString("error_code", "SMP_0401");
            result.putString("error_message", "Internal error");
            return new SmpResult(false, result);
        }

        // Delete all data in db
        db.clearAll();
        db.close();

        SmpPreferences smpPrefs = SmpPreferences.getInstance(context);
        smpPrefs.clearSmpData();

        Bundle result = new Bundle();
        return new SmpResult(true, result);
    }

    /**
     * Local-only wipe with no server call and no alarm cancellation. Preferences are cleared
     * before the database is opened, so they are gone even when the database is unavailable.
     */
    public static void deactivate(Context context) {
        SmpPreferences smpPrefs = SmpPreferences.getInstance(context);
        smpPrefs.clearSmpData();
        MessageStore db = MessageStore.getInstance(context);

        if (db == null) {
            Logger.warn(TAG, "deactivate. fail to delete db. dbHandler is null");
            return;
        }

        db.clearAll();
        db.close();
    }

    public static void cancelUploadJob(Context context) {
        AlarmScheduler.cancel(context, new AlarmType(AlarmType.Action.UPLOAD_CLIENTS, null));
    }

    public static String getAppFilterData(Context context, String key) throws SmpException.Failure {
        MessageStore db = getDatabase(context, "getAppFilterData");
        String value = db.getAppFilter(key);
        db.close();
        return value;
    }

    public static String getAppReferrerData(Context context, String key) throws SmpException.Failure {
        MessageStore db = getDatabase(context, "getAppReferrerData");
        String value;
        value = db.getAppReferrer(key);
        db.close();
        return value;
    }

    /**
     * Example: a last try at time T with an upload delay of 30 gives T plus 30 minutes.
     */
    public static long getUploadTime(Context context) {
        long triggerTime = SmpPreferences.getInstance(context).getLastUploadTryTime();
        return triggerTime + getUploadPeriodMillis(context);
    }

    /**
     * Both the short period and the stored delay are in minutes and are converted to milliseconds
     * here.
     */
    public static long getUploadPeriodMillis(Context context) {
        long period = DeviceName.isShortUploadPeriod()
                ? 60
                : SmpPreferences.getInstance(context).getUploadDelay();

        return period * TimeConstants.MINUTE;
    }

    public static void uploadIfDue(Context context) {
        // Does nothing until uploading is enabled. The due check and the in-progress check happen
        // in uploadClients and startUpload.
        if (isUploadEnabled(context)) {
            uploadClients(context, true);
        }
    }

    public static boolean isClientsUploading() {
        return clientsUploading;
    }

    public static boolean isUploadEnabled(Context context) {
        SmpPreferences pref = SmpPreferences.getInstance(context);
        // No first upload time yet (zero or negative) means initialisation has not finished. With
        // SPS support, a randomly generated SMP id is also needed.
        if (pref.getSmpFirstUploadTime() <= 0) {
            return false;
        }

        if (AppInfo.isSpsSupported(context)) {
            return pref.isRandomSmpIdGenerated();
        }

        return true;
    }

    public static boolean isAlarmCanceled() {
        return alarmCanceled;
    }

    /**
     * Does nothing on devices that do not upload clients data, or when the stored upload request
     * has expired. The try time is recorded before the upload, so the next due time counts from
     * this attempt.
     */
    public static void initialUpload(Context context) {
        if (AppInfo.isClientsUploadDisabled(context)) {
            Logger.debug(TAG, "device does not upload clients data");
            return;
        }

        if (UploadRequestStore.getInstance(context).isExpired()) {
            Logger.debug(TAG, "Upload clients request is no more valid. This may because smp data is cleared");
            return;
        }

        ClientsUploadManager.setClientsUploading(true);
        cancelUploadJob(context);
        SmpPreferences.getInstance(context).setLastUploadTryTime(System.currentTimeMillis());
        // Not yet enabled means this is the first upload, which is sent as an SmpIdRequest. Later
        // runs use WebIdRequest.
        boolean isInitialUpload = !ClientsUploadManager.isUploadEnabled(context);
        Logger.log(TAG, "initial upload : " + isInitialUpload);
        BaseUploader uploader = isInitialUpload ? new SmpIdRequest(context) : new WebIdRequest(context);
        uploader.upload();
        ClientsUploadManager.setClientsUploading(false);
    }

    /**
     * An empty or null value deletes the key instead, through clearAppFilterData, which opens and
     * closes its own database instance. A false result from setAppFilter becomes a Failure.
     */
    public static void setAppFilterValue(Context context, MessageStore db, String key, String value) throws SmpException.Failure {
        if (TextUtils.isEmpty(value)) {
            Logger.debug(TAG, "setAppFilterData. value is empty. change to clear appFilter : " + key);
            clearAppFilterData(context, key);
            return;
        }

        if (!db.setAppFilter(key, value)) {
            throw new SmpException.Failure();
        }
    }

    public static void setAppFilterData(Context context, String key, String value) throws SmpException.Failure {
        MessageStore db = getDatabase(context, "setAppFilterData");

        try {
            setAppFilterValue(context, db, key, value);
        } finally {
            db.close();
        }
    }

    /**
     * Entries are applied in map iteration order over one database instance. The first Failure
     * stops the loop and leaves earlier entries written.
     */
    public static void setAppFilterDataMap(Context context, Map<String, String> appFilterDataMap) throws SmpException.Failure {
        MessageStore db = getDatabase(context, "setAppFilterData");

        try {
            Set<Map.Entry<String, String>> entrySet = appFilterDataMap.entrySet();

            for (Map.Entry<String, String> e : entrySet) {
                setAppFilterValue(context, db, e.getKey(), e.getValue());
            }
        } finally {
            db.close();
        }
    }

    public static void setClientsUploading(boolean clientsUploading) {
        ClientsUploadManager.clientsUploading = clientsUploading;
    }

    public static void setAlarmCanceled(boolean alarmCanceled) {
        ClientsUploadManager.alarmCanceled = alarmCanceled;
    }

    public static void scheduleUpload(Context context, long triggerTime) {
        // Every upload alarm uses the same UPLOAD_CLIENTS type with a null extra, which is also
        // what cancelUploadJob cancels.
        AlarmScheduler.schedule(context, new AlarmType(AlarmType.Action.UPLOAD_CLIENTS, null), triggerTime, 1);
    }

    public static void scheduleInitUpload(Context context) {
        if (ClientsUploadManager.isAlarmCanceled()) {
            Logger.log(TAG, "uploadAlarmForInit is already canceled");
            return;
        }

        // The time the alarm was set is stored before scheduling it INIT_UPLOAD_DELAY from now.
        SmpPreferences.getInstance(context).setLastSetUploadAlarmTime(System.currentTimeMillis());
        AlarmScheduler.schedule(context, new AlarmType(AlarmType.Action.UPLOAD_CLIENTS, null), System.currentTimeMillis() + TimeConstants.INIT_UPLOAD_DELAY, 1);
    }

    /**
     * Does nothing in SPP force-activation mode. Otherwise it starts the upload when it is due, or
     * schedules it for the due time.
     */
    public static void uploadClients(Context context, boolean checkUploading) {
        if (AppInfo.isSppForceActivation()) {
            Logger.debug(TAG, "do not proceed upload clients request. spp force activation mode");
            return;
        }

        long uploadTime = getUploadTime(context);

        if (System.currentTimeMillis() >= uploadTime) {
            startUpload(context, checkUploading);
        } else {
            scheduleUpload(context, uploadTime);
        }
    }

    /**
     * Resets the fail count. When an upload is due, it is spread over a random delay in whole
     * minutes. Example: a dispersion of [2, 5] gives 2 to 5 minutes. If the lookup
     * throws, the upper bound becomes 10.
     */
    public static void scheduleFeedbackUpload(Context context, String messageId) {
        SmpPreferences.getInstance(context).setUploadFailCount(0);
        int minValue = 1;
        int maxValue;
        long triggerTime = getUploadTime(context);

        // When the upload is not yet due, the feedback just waits for the regular due time without
        // a random delay.
        if (System.currentTimeMillis() >= triggerTime) {
            try {
                MarketingMessage msg = MessageLookup.findMessage(context, messageId);
                minValue = msg.getFeedbackDispersionMin();
                maxValue = msg.getFeedbackDispersionMax();
            } catch (Exception e) {
                Logger.warn(TAG, e.toString());
                maxValue = 10;
            }

            // Both bounds are inclusive. Example: min 1 and max 10 give nextInt(10), which is 0 to
            // 9, plus 1, so 1 to 10 minutes.
            int randomNum = new Random().nextInt((maxValue - minValue) + 1) + minValue;
            Logger.debug(TAG, "Feedback dispersion - min: " + randomNum);
            scheduleUpload(context, System.currentTimeMillis() + randomNum * TimeConstants.MINUTE);
        } else {
            scheduleUpload(context, triggerTime);
        }
    }

    /**
     * Repeats the force-activation check, so direct callers are covered too. With checkUploading
     * false, an upload already running does not block this one.
     */
    public static void startUpload(Context context, boolean checkUploading) {
        if (AppInfo.isSppForceActivation()) {
            Logger.debug(TAG, "do not proceed upload clients request. spp force activation mode");
            return;
        }

        if (checkUploading && isClientsUploading()) {
            Logger.debug(TAG, "do not proceed upload clients request. isClientsUploading : " + "true");
            return;
        }

        // Cancelling first replaces any scheduled alarm with one triggered now. The stored try
        // time then moves the next due time a full period ahead.
        ClientsUploadManager.cancelUploadJob(context);
        AlarmScheduler.trigger(context, new AlarmType(AlarmType.Action.UPLOAD_CLIENTS, null));
        SmpPreferences.getInstance(context).setLastUploadTryTime(System.currentTimeMillis());
    }
}
