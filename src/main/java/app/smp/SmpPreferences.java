/*
 * Stores identifiers, server settings, upload and ack timestamps, notification options and
 * per-channel JSON as typed key-value entries, with every read, write and delete override routed
 * to the SmpPrefs singleton. The constructor compares the stored schema version with
 * SMP_PREFERENCE_VERSION and runs upgradePreferences when it is lower. migrateFromPpmt copies a
 * legacy preferences file into these keys and then empties it, while clearSmpData and
 * removePushInfo delete groups of keys. Every other accessor pairs one key with a default that is
 * returned when nothing is stored, and all shared state is reached through a lazily created
 * singleton and synchronized methods.
 */
package app.smp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import model.ChannelType;
import smp.OptInPolicy;
import smp.PushMode;

import java.util.Set;

import common.Logger;

import preference.BasePreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * class for common stored preferences data
 */
public class SmpPreferences extends BasePreferences {
    public static final String TAG = "c";

    /**
     * Raising this makes the constructor call upgradePreferences with the stored version, which
     * must then run every step from that version upward.
     */
    private static final int SMP_PREFERENCE_VERSION = 1;
    /**
     * Stored as an int; when absent it reads as 0 through getPreferenceVersion.
     */
    private static final String SMP_PREFERENCE_VERSION_PARAM = "smp_preference_version";

    private static final String PREF_SMPID = "smpid";
    private static final String PREF_WEBID = "webid";
    private static final String PREF_AID = "aid";
    private static final String PREF_PID = "pid";
    private static final String PREF_PTYPE = "ptype";
    private static final String PREF_PTYPE_CACHE = "ptype_cache";
    private static final String PREF_UID = "uid";
    private static final String PREF_OPTIN = "optin";
    private static final String PREF_OPTINTIME = "optintime";
    private static final String PREF_SMP_FIRST_UPLOAD_TIME = "smp_first_upload_time";
    private static final String PREF_LAST_UPLOAD_TRY_TIME = "last_upload_try_time";
    private static final String PREF_LAST_UPLOAD_COMPLETE_TIME = "last_upload_complete_time";
    private static final String PREF_INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE = "init_complete_time_for_spp_force_activation_feature";
    private static final String PREF_LAST_ACK_COMPLETE_TIME = "last_ack_complete_time";
    private static final String PREF_LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME = "last_set_upload_alarm_for_init_time";
    private static final String PREF_CONFVERSION = "confVersion";
    private static final String PREF_UPLOADDELAY = "uploadDelay";
    private static final String PREF_ACTIVEPERIOD = "activePeriod";
    private static final String PREF_TRACKING = "tracking";
    private static final String PREF_ACKPERIOD = "ackPeriod";
    private static final String PREF_SPP_APP_ID = "spp_app_id";
    private static final String PREF_OPT_IN_POLICY = "opt_in_policy";
    private static final String PREF_DEBUG = "debug";
    private static final String PREF_PUSH_MODE = "push_mode";
    private static final String PREF_NOTI_SOUND_URI = "noti_sound_uri";
    private static final String PREF_NOTI_SOUND_ENABLED = "noti_sound_enabled";
    private static final String PREF_NOTI_VIBRATE_PATTERN = "noti_vibrate_pattern";
    private static final String PREF_NOTI_VIBRATE_ENABLED = "noti_vibrate_enabled";
    private static final String PREF_NOTI_COLOR = "noti_color";
    /**
     * Prefix joined with a channel number, e.g. setChannel(2, json) writes under chan_2.
     */
    private static final String PREF_CHAN = "chan_";
    private static final String PREF_NOTI_GROUP = "noti_group";
    private static final String PREF_UPLOAD_FAIL_COUNT = "upload_fail_count";
    private static final String PREF_PREV_BASIC = "prev_basic";
    private static final String PREF_PREV_APPFILTERS = "prev_appfilters";
    private static final String PREF_PREV_APP_REFERRER_KEYS = "prev_app_referrer_keys";
    private static final String PREF_RANDOM_SMPID_GENERATED = "random_smpid_generated";
    private static final String PREF_NEXT_PUSH_TYPE = "next_push_type";
    private static final String PREF_FCM_SERVICE_RETRY_COUNT = "fcm_service_retry_count";
    private static final String PREF_DEBUGALARM = "debugAlarm";
    private static final String PREF_DEBUGJOB = "debugJob";
    private static final String PREF_BASEURL = "baseUrl";
    private static final String PREF_CONTENTSURL = "contentsType";
    private static final String PREF_USER_OPT_IN_OPTION = "user_opt_in_option";
    private static final String PREF_PPMT_MIGRATED = "ppmt_migr";
    private static final String PREF_DEACTIVATE_SMP = "deactivate_smp";

    // keys of the legacy ppmt preferences
    private static final String PPMT_PREF_NAME = "Sppmt";
    private static final String PPMT_ID = "ppmtid";
    private static final String PPMT_UID = "uid";
    private static final String PPMT_NOTI_SOUND_URI = "noti_sound_uri";
    private static final String PPMT_NOTI_SOUND_ENABLED = "noti_sound_enabled";
    private static final String PPMT_NOTI_VIBRATE_PATTERN = "noti_vibrate_pattern";
    private static final String PPMT_NOTI_VIBRATE_ENABLED = "noti_vibrate_enabled";
    private static final String PPMT_NOTI_COLOR = "noti_color";
    private static final String PPMT_B_AGREEMENT_DATE = "bAgreementDate";
    /**
     * migrateFromPpmt copies these into chan_N keys, where N is the ChannelType ordinal plus one.
     */
    private static final String PPMT_CHANEL_NOTICE = "chan_1";
    private static final String PPMT_CHANEL_MARKETING = "chan_2";

    /**
     * Created once by getInstance with the first Context passed; Context arguments on later calls
     * are ignored.
     */
    public static SmpPreferences instance;

    /**
     * Runs the upgrade check on each construction, which getInstance limits to once per process. A
     * fresh install has no stored version, reads 0 and so also runs the version-0 step.
     */
    public SmpPreferences(Context applicationContext) {
        super(applicationContext);

        int oldVersion = getPreferenceVersion();
        if (oldVersion < SMP_PREFERENCE_VERSION) {
            upgradePreferences(oldVersion);
        }
    }

    public static synchronized SmpPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SmpPreferences(context);
        }
        return instance;
    }

    /**
     * True only after setDeactivateSmp(true) has been called; clearSmpData does not remove this
     * flag.
     */
    public synchronized boolean isDeactivated() {
        return getBoolean(PREF_DEACTIVATE_SMP, false);
    }

    @Override
    public String getExtraKey() {
        return null;
    }

    /**
     * Each typed prefix is getBasePath() followed by its own folder name, so booleans, strings,
     * ints, longs and deletions sit under separate paths.
     */
    @Override
    public String getBooleanPrefix() {
        return getBasePath() + "pref_boolean/";
    }

    @Override
    public String getStringPrefix() {
        return getBasePath() + "pref_string/";
    }

    @Override
    public String getIntPrefix() {
        return getBasePath() + "pref_integer/";
    }

    @Override
    public String getLongPrefix() {
        return getBasePath() + "pref_long/";
    }

    @Override
    public String getDeletePrefix() {
        return getBasePath() + "pref_delete/";
    }

    @Override
    public String getExtraPrefix() {
        return null;
    }

    /**
     * The read and write overrides pass the key unchanged to SmpPrefs, which returns defValue for
     * a null key and skips writes with a null key.
     */
    @Override
    public boolean readBoolean(Context context, String key, boolean defValue) {
        return SmpPrefs.getInstance(context).getBoolean(key, defValue);
    }

    @Override
    public int readInt(Context context, String key, int defValue) {
        return SmpPrefs.getInstance(context).getInt(key, defValue);
    }

    @Override
    public long readLong(Context context, String key, long defValue) {
        return SmpPrefs.getInstance(context).getLong(key, defValue);
    }

    @Override
    public String readString(Context context, String key, String defValue) {
        return SmpPrefs.getInstance(context).getString(key, defValue);
    }

    /**
     * String sets are not supported here; always returns null.
     */
    @Override
    public Set<String> getStringSet(Context context, String key) {
        return null;
    }

    @Override
    public void writeBoolean(Context context, String key, boolean value) {
        SmpPrefs.getInstance(context).putBoolean(key, value);
    }

    @Override
    public void writeInt(Context context, String key, int value) {
        SmpPrefs.getInstance(context).putInt(key, value);
    }

    @Override
    public void writeLong(Context context, String key, long value) {
        SmpPrefs.getInstance(context).putLong(key, value);
    }

    @Override
    public void writeStringValue(Context context, String key, String value) {
        SmpPrefs.getInstance(context).putString(key, value);
    }

    @Override
    public void deleteKey(Context context, String key) {
        SmpPrefs.getInstance(context).remove(key);
    }

    /**
     * Both change hooks are no-ops.
     */
    @Override
    public void onPrefStringChanged(Context context, String key, String value) {

    }

    @Override
    public void onPrefStringWritten(Context context, String key, String value) {

    }

    // migration start
    public synchronized void migrateFromPpmt(Context context) {
        // Copies legacy data only when the legacy file has entries and no smp id is stored yet, so
        // an existing identity is not overwritten.
        Logger.d(TAG, "migrate ppmt data");

        // A separate file from the SmpPref file that SmpPrefs uses.
        SharedPreferences prefs = context.getSharedPreferences(PPMT_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getAll().size() > 0 && getSmpId() == null) {
            // Legacy strings default to null and are copied only when non-empty, so a missing
            // legacy value leaves the current one in place.
            String smpId = prefs.getString(PPMT_ID, null);
            String uId = prefs.getString(PPMT_UID, null);
            String notiSoundUri = prefs.getString(PPMT_NOTI_SOUND_URI, null);
            boolean notiSoundEnabled = prefs.getBoolean(PPMT_NOTI_SOUND_ENABLED, false);
            String notiPattern = prefs.getString(PPMT_NOTI_VIBRATE_PATTERN, null);
            boolean notiVibEnabled = prefs.getBoolean(PPMT_NOTI_VIBRATE_ENABLED, false);
            int notiColor = prefs.getInt(PPMT_NOTI_COLOR, 0);
            String bAgreementDate = prefs.getString(PPMT_B_AGREEMENT_DATE, null);
            String notice = prefs.getString(PPMT_CHANEL_NOTICE, null);
            String marketing = prefs.getString(PPMT_CHANEL_MARKETING, null);

            if(!TextUtils.isEmpty(smpId)) { setSmpId(smpId); }
            if(!TextUtils.isEmpty(uId)) { setUid(uId); }
            if(!TextUtils.isEmpty(notiSoundUri)) { setNotiSoundUri(notiSoundUri); }
            if(!TextUtils.isEmpty(notiPattern)) { putString(PREF_NOTI_VIBRATE_PATTERN, notiPattern); }

            // The two booleans and the colour are written unconditionally, so a legacy file that
            // lacks them stores false, false and 0.
            setNotiSoundEnabled(notiSoundEnabled);
            setNotiVibrateEnabled(notiVibEnabled);
            setNotiColor(notiColor);

            // The legacy agreement date is a string holding a long. If parsing fails, the
            // exception is swallowed and the opt-in time stays as it was.
            if(!TextUtils.isEmpty(bAgreementDate)) {
                try {
                    setOptInTime(Long.parseLong(bAgreementDate));
                } catch (Exception e) {
                    /* ignored */
                }
            }

            // Channel numbers are the ordinal plus one, the same numbering clearSmpData uses to
            // remove chan_N keys.
            if (!TextUtils.isEmpty(notice)) {
                setChannel(ChannelType.Notice.ordinal() + 1, notice);
            }

            if (!TextUtils.isEmpty(marketing)) {
                setChannel(ChannelType.Marketing.ordinal() + 1, marketing);
            }

            // Clearing the legacy file makes getAll() empty on later calls, so the copy is not
            // repeated; apply() writes to disk in the background.
            prefs.edit().clear().apply();
        }
    }
    // migration end

    public final void upgradePreferences(int oldVersion) {
        // Final, so no subclass override can run from the constructor. Example: at stored version
        // 0, user_opt_in_option true stores USER_BASED, while false or absent stores DEVICE_BASED.
        Logger.i(TAG, "upgrade preference. oldVersion: " + oldVersion + ", newVersion: " + SMP_PREFERENCE_VERSION);

        if (oldVersion < 1) {
            OptInPolicy oldOptInPolicy = isUserOptInOption() ? OptInPolicy.USER_BASED : OptInPolicy.DEVICE_BASED;
            setOptInPolicy(oldOptInPolicy);
        }

        // Stamped after the steps have run; without it the upgrade would repeat on every
        // construction.
        setPreferenceVersion(SMP_PREFERENCE_VERSION);
    }

    // clear smp data
    public synchronized void clearSmpData() {
        // Removes identifiers, opt-in state, most timestamps, server settings, notification
        // options and cached upload data. It keeps debugAlarm, debugJob, baseUrl, contentsType,
        // user_opt_in_option, ppmt_migr, deactivate_smp, the FCM retry count, the upload-alarm
        // time and the schema version.
        remove(PREF_SMPID);
        remove(PREF_WEBID);
        remove(PREF_AID);
        remove(PREF_PID);
        remove(PREF_PTYPE);
        remove(PREF_PTYPE_CACHE);
        remove(PREF_UID);

        remove(PREF_OPTIN);
        remove(PREF_OPTINTIME);

        remove(PREF_SMP_FIRST_UPLOAD_TIME);
        remove(PREF_LAST_UPLOAD_TRY_TIME);
        remove(PREF_LAST_UPLOAD_COMPLETE_TIME);
        remove(PREF_INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE);
        remove(PREF_LAST_ACK_COMPLETE_TIME);

        remove(PREF_CONFVERSION);
        remove(PREF_UPLOADDELAY);
        remove(PREF_ACTIVEPERIOD);
        remove(PREF_TRACKING);
        remove(PREF_ACKPERIOD);
        remove(PREF_SPP_APP_ID);
        remove(PREF_OPT_IN_POLICY);
        remove(PREF_DEBUG);
        remove(PREF_PUSH_MODE);

        remove(PREF_NOTI_SOUND_URI);
        remove(PREF_NOTI_SOUND_ENABLED);
        remove(PREF_NOTI_VIBRATE_PATTERN);
        remove(PREF_NOTI_VIBRATE_ENABLED);
        remove(PREF_NOTI_COLOR);
        // Removes the bare prefix key, then chan_1 up to chan_N for N channel types.
        remove(PREF_CHAN);
        for (ChannelType type : ChannelType.values()) {
            remove(PREF_CHAN + (type.ordinal() + 1));
        }
        remove(PREF_NOTI_GROUP);

        remove(PREF_UPLOAD_FAIL_COUNT);
        remove(PREF_PREV_BASIC);
        remove(PREF_PREV_APPFILTERS);
        remove(PREF_RANDOM_SMPID_GENERATED);

        remove(PREF_NEXT_PUSH_TYPE);
        remove(PREF_PREV_APP_REFERRER_KEYS);
    }

    // remove push info
    public synchronized void removePushInfo() {
        // Copies a non-empty push type into ptype_cache before pid and ptype are removed, so the
        // cache holds the last known type. An empty or absent type leaves the cache untouched.
        String type = getPtype();

        Logger.i(TAG, "remove push info. type : " + type);
        if (!TextUtils.isEmpty(type)) {
            setPtypeCache(getPtype());
        }

        remove(PREF_PID);
        remove(PREF_PTYPE);
    }

    /**
     * Null when none is stored; migrateFromPpmt uses this null to decide whether to copy legacy
     * data.
     */
    public synchronized String getSmpId() {
        return getString(PREF_SMPID, null);
    }

    public synchronized void setSmpId(String smpId) {
        putString(PREF_SMPID, smpId);
    }

    public synchronized long getSmpFirstUploadTime() {
        return getLong(PREF_SMP_FIRST_UPLOAD_TIME, 0L);
    }

    public synchronized void setSmpFirstUploadTime(long time) {
        putLong(PREF_SMP_FIRST_UPLOAD_TIME, time);
    }

    public synchronized String getWebId() {
        return getString(PREF_WEBID, null);
    }

    public synchronized void setWebId(String webId) {
        putString(PREF_WEBID, webId);
    }

    public synchronized String getAid() {
        return getString(PREF_AID, null);
    }

    public synchronized void setAid(String aid) {
        putString(PREF_AID, aid);
    }

    public synchronized String getPid() {
        return getString(PREF_PID, null);
    }

    public synchronized void setPid(String pid) {
        putString(PREF_PID, pid);
    }

    public synchronized String getPtype() {
        return getString(PREF_PTYPE, null);
    }

    public synchronized void setPtype(String ptype) {
        putString(PREF_PTYPE, ptype);
    }

    public synchronized String getPtypeCache() {
        return getString(PREF_PTYPE_CACHE, null);
    }

    public final synchronized void setPtypeCache(String ptype_cache) {
        putString(PREF_PTYPE_CACHE, ptype_cache);
    }

    /**
     * Defaults to an empty string rather than null, unlike getAid or getPid.
     */
    public synchronized String getUid() {
        return getString(PREF_UID, "");
    }

    public synchronized void setUid(String uid) {
        putString(PREF_UID, uid);
    }

    /**
     * Returns -1 when no config version has been stored.
     */
    public synchronized int getConfVersion() {
        return getInt(PREF_CONFVERSION, -1);
    }

    public synchronized void setConfVersion(int confVersion) {
        putInt(PREF_CONFVERSION, confVersion);
    }

    /**
     * This getter and the next two return 60, 10080 and 360 when nothing is stored.
     */
    public synchronized long getUploadDelay() {
        return getLong(PREF_UPLOADDELAY, 60L);
    }

    public synchronized void setUploadDelay(long uploadDelay) {
        putLong(PREF_UPLOADDELAY, uploadDelay);
    }

    public synchronized long getActivePeriod() {
        return getLong(PREF_ACTIVEPERIOD, 10080L);
    }

    public synchronized void setActivePeriod(long activePeriod) {
        putLong(PREF_ACTIVEPERIOD, activePeriod);
    }

    public synchronized long getAckPeriod() {
        return getLong(PREF_ACKPERIOD, 360L);
    }

    public synchronized void setAckPeriod(long ackPeriod) {
        putLong(PREF_ACKPERIOD, ackPeriod);
    }

    public synchronized int getFcmServiceRetryCount() {
        return getInt(PREF_FCM_SERVICE_RETRY_COUNT, 0);
    }

    public synchronized void setFcmServiceRetryCount(int fcmServiceRetryCount) {
        putInt(PREF_FCM_SERVICE_RETRY_COUNT, fcmServiceRetryCount);
    }

    public synchronized boolean isTracking() {
        return getBoolean(PREF_TRACKING, false);
    }

    public synchronized void setTracking(boolean tracking) {
        putBoolean(PREF_TRACKING, tracking);
    }

    public synchronized boolean isDebugAlarm() {
        return getBoolean(PREF_DEBUGALARM, false);
    }

    public synchronized void setDebugAlarm(boolean debugAlarm) {
        putBoolean(PREF_DEBUGALARM, debugAlarm);
    }

    public synchronized boolean isDebugJob() {
        return getBoolean(PREF_DEBUGJOB, false);
    }

    public synchronized void setDebugJob(boolean debugJob2) {
        putBoolean(PREF_DEBUGJOB, debugJob2);
    }

    public synchronized boolean isOptIn() {
        return getBoolean(PREF_OPTIN, false);
    }

    public synchronized void setOptIn(boolean optIn) {
        putBoolean(PREF_OPTIN, optIn);
    }

    public synchronized long getOptInTime() {
        return getLong(PREF_OPTINTIME, 0L);
    }

    public synchronized void setOptInTime(long optInTime) {
        putLong(PREF_OPTINTIME, optInTime);
    }

    public synchronized String getBaseUrl() {
        return getString(PREF_BASEURL, null);
    }

    public synchronized void setBaseUrl(String baseUrl) {
        putString(PREF_BASEURL, baseUrl);
    }

    public synchronized String getContentsType() {
        return getString(PREF_CONTENTSURL, null);
    }

    public synchronized void setContentsType(String contentsUrl) {
        putString(PREF_CONTENTSURL, contentsUrl);
    }

    /**
     * The prev_* strings default to empty and are removed by clearSmpData.
     */
    public synchronized void setPrevBasic(String prevDeviceInfo) {
        putString(PREF_PREV_BASIC, prevDeviceInfo);
    }

    public synchronized String getPrevBasic() {
        return getString(PREF_PREV_BASIC, "");
    }

    public synchronized void setPrevAppFilters(String previousAppFilters) {
        putString(PREF_PREV_APPFILTERS, previousAppFilters);
    }

    public synchronized String getPrevAppFilters() {
        return getString(PREF_PREV_APPFILTERS, "");
    }

    public synchronized void setPrevAppReferrerKeys(String value) {
        putString(PREF_PREV_APP_REFERRER_KEYS, value);
    }

    public synchronized String getPrevAppReferrerKeys() {
        return getString(PREF_PREV_APP_REFERRER_KEYS, "");
    }

    public synchronized String getSppAppId() {
        return getString(PREF_SPP_APP_ID, null);
    }

    public synchronized void setSppAppId(String appId) {
        putString(PREF_SPP_APP_ID, appId);
    }

    /**
     * A missing entry reads as DEVICE_BASED's name before it goes through fromName.
     */
    public synchronized OptInPolicy getOptInPolicy() {
        return OptInPolicy.fromName(getString(PREF_OPT_IN_POLICY, OptInPolicy.DEVICE_BASED.name()));
    }

    /**
     * A null policy is stored as DEVICE_BASED, the same as the read default.
     */
    public synchronized void setOptInPolicy(OptInPolicy optInPolicy) {
        if (optInPolicy == null) {
            optInPolicy = OptInPolicy.DEVICE_BASED;
        }

        putString(PREF_OPT_IN_POLICY, optInPolicy.name());
    }

    /**
     * pushMode must be non-null, because name() is called on it without a check.
     */
    public synchronized void setPushMode(PushMode pushMode) {
        putString(PREF_PUSH_MODE, pushMode.name());
    }

    /**
     * A missing entry reads as FCM_PRIMARY_MODE.
     */
    public synchronized PushMode getPushMode() {
        return PushMode.fromName(getString(PREF_PUSH_MODE, PushMode.FCM_PRIMARY_MODE.name()));
    }

    public synchronized int getUploadFailCount() {
        return getInt(PREF_UPLOAD_FAIL_COUNT, 0);
    }

    public synchronized void setUploadFailCount(int uploadFailCount) {
        putInt(PREF_UPLOAD_FAIL_COUNT, uploadFailCount);
    }

    public synchronized String getNotiSoundUri() {
        return getString(PREF_NOTI_SOUND_URI, "");
    }

    public synchronized void setNotiSoundUri(String notiSoundUri) {
        putString(PREF_NOTI_SOUND_URI, notiSoundUri);
    }

    public synchronized boolean isNotiSoundEnabled() {
        return getBoolean(PREF_NOTI_SOUND_ENABLED, false);
    }

    public synchronized void setNotiSoundEnabled(boolean notiSoundEnabled) {
        putBoolean(PREF_NOTI_SOUND_ENABLED, notiSoundEnabled);
    }

    public synchronized boolean isNotiVibrateEnabled() {
        return getBoolean(PREF_NOTI_VIBRATE_ENABLED, false);
    }

    public synchronized void setNotiVibrateEnabled(boolean notiVibrateEnabled) {
        putBoolean(PREF_NOTI_VIBRATE_ENABLED, notiVibrateEnabled);
    }

    /**
     * Parses a stored JSON array of numbers, e.g. "[0,200,100]" gives {0, 200, 100}. The empty
     * default is not valid JSON, so with nothing stored the exception is printed and null is
     * returned.
     */
    public synchronized long[] getNotiVibratePattern() {
        String pattern = getString(PREF_NOTI_VIBRATE_PATTERN, "");
        long[] longPattern = null;
        try {
            JSONArray jsonArray = new JSONArray(pattern);
            longPattern = new long[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                longPattern[i] = jsonArray.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return longPattern;
    }

    public synchronized int getNotiColor() {
        return getInt(PREF_NOTI_COLOR, 0);
    }

    public synchronized void setNotiColor(int notiColor) {
        putInt(PREF_NOTI_COLOR, notiColor);
    }

    /**
     * channel is appended in decimal, e.g. 1 gives key chan_1.
     */
    public synchronized void setChannel(int channel, String json) {
        putString(PREF_CHAN + channel, json);
    }

    public synchronized String getChannel(int channel) {
        return getString(PREF_CHAN + channel, null);
    }

    public synchronized String getNotiGroup() {
        return getString(PREF_NOTI_GROUP, null);
    }

    /**
     * Read by upgradePreferences at version 0 to choose the stored opt-in policy.
     */
    public synchronized boolean isUserOptInOption() {
        return getBoolean(PREF_USER_OPT_IN_OPTION, false);
    }

    /**
     * Set by markPpmtMigrated and not removed by clearSmpData.
     */
    public synchronized boolean isPpmtMigrated() {
        return getBoolean(PREF_PPMT_MIGRATED, false);
    }

    public synchronized void markPpmtMigrated() {
        putBoolean(PREF_PPMT_MIGRATED, true);
    }

    /**
     * Returns "fcm" when nothing is stored.
     */
    public synchronized String getNextPushType() {
        return getString(PREF_NEXT_PUSH_TYPE, "fcm");
    }

    public synchronized void setNextPushType(String pushType) {
        putString(PREF_NEXT_PUSH_TYPE, pushType);
    }

    /**
     * Timestamp setters store plain longs, and their getters below return 0 when nothing is
     * stored.
     */
    public synchronized void setLastUploadTryTime(long lastUploadTryTime) {
        putLong(PREF_LAST_UPLOAD_TRY_TIME, lastUploadTryTime);
    }

    public synchronized void setLastUploadCompleteTime(long lastUploadCompleteTime) {
        putLong(PREF_LAST_UPLOAD_COMPLETE_TIME, lastUploadCompleteTime);
    }

    public synchronized void setLastAckCompleteTime(long lastAckCompleteTime) {
        putLong(PREF_LAST_ACK_COMPLETE_TIME, lastAckCompleteTime);
    }

    public synchronized void setInitCompleteTime(long initCompleteTime) {
        putLong(PREF_INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE, initCompleteTime);
    }

    public synchronized void setLastSetUploadAlarmTime(long lastSetUploadAlarmTime) {
        putLong(PREF_LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME, lastSetUploadAlarmTime);
    }

    public synchronized void setPreferenceVersion(int preferenceVersion) {
        putInt(SMP_PREFERENCE_VERSION_PARAM, preferenceVersion);
    }

    public synchronized long getLastUploadTryTime() {
        return getLong(PREF_LAST_UPLOAD_TRY_TIME, 0L);
    }

    public synchronized long getLastUploadCompleteTime() {
        return getLong(PREF_LAST_UPLOAD_COMPLETE_TIME, 0L);
    }

    public synchronized long getLastAckCompleteTime() {
        return getLong(PREF_LAST_ACK_COMPLETE_TIME, 0L);
    }

    public synchronized long getInitCompleteTime() {
        return getLong(PREF_INIT_COMPLETE_TIME_FOR_SPP_FORCE_ACTIVATION_FEATURE, 0L);
    }

    public synchronized long getLastSetUploadAlarmTime() {
        return getLong(PREF_LAST_SET_UPLOAD_ALARM_FOR_INIT_TIME, 0L);
    }

    /**
     * An absent version reads as 0, which the constructor treats as needing every upgrade step.
     */
    public synchronized int getPreferenceVersion() {
        return getInt(SMP_PREFERENCE_VERSION_PARAM, 0);
    }

    public synchronized void setRandomSmpIdGenerated(boolean randomSmpIdGenerated) {
        putBoolean(PREF_RANDOM_SMPID_GENERATED, randomSmpIdGenerated);
    }

    public synchronized boolean isRandomSmpIdGenerated() {
        return getBoolean(PREF_RANDOM_SMPID_GENERATED, false);
    }

    /**
     * Stores the flag that isDeactivated reads.
     */
    public synchronized void setDeactivateSmp(boolean deactivateSmp) {
        putBoolean(PREF_DEACTIVATE_SMP, deactivateSmp);
    }
}
