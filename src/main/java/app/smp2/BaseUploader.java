/*
 * Builds one client-data upload from device details, preferences and the local message store,
 * decides whether it is worth sending, sends it, and turns the server reply into stored settings.
 * upload() runs the fixed sequence canUpload, buildRequest, shouldUpload, an app-filter refresh
 * when SPS is supported, then HttpSender.send, and hands the result to onResponse or
 * onServerError. Build and filter failures all go through onFailure, which in this base marks the
 * upload session as failed. The shared SmpPreferences instance carries state between runs:
 * onUploadSuccess stamps the completion time that shouldUpload measures against, and parseConfig
 * writes the server's config values back into it.
 */
package app.smp2;

import android.content.Context;
import android.text.TextUtils;

import app.db.MessageStore;
import app.landing.FeedbackReporter;
import app.smp.SmpCache;
import app.smp.SmpPreferences;

import smp.OptInPolicy;

import app.exception.NotificationException;
import app.exception.ServiceException;

import java.util.Map;
import java.util.TimeZone;

import app.network.HttpResponse;
import app.network.HttpSender;

import common.AppInfo;
import util.JsonArrayUtils;
import common.Logger;
import common.PushSender;

import common.TimeConstants;

import app.sps.SpsHelper;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for client uploads. Subclasses decide whether uploading is allowed (canUpload) and how a
 * successful response body is handled (onResponse). Settings, client id and starting SMP id
 * are read once, at construction.
 */
public abstract class BaseUploader {
    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = "e";
    public final Context context;
    public final SmpPreferences settings;
    public final String clientId;
    /**
     * Only field that is not final; buildRequest reads it through getSmpId, so a new value set
     * with setSmpId applies from the next request built.
     */
    public String smpId;

    public BaseUploader(Context context) {
        this.context = context;
        this.settings = SmpPreferences.getInstance(context);
        this.clientId = SmpCache.getInstance().getAppId(context);
        // The SMP id starts as the stored one and changes only through setSmpId.
        this.smpId = this.settings.getSmpId();
    }

    /**
     * Called by upload only when the response reports success, with the raw response body.
     */
    public abstract void onResponse(SmpUploadRequest request, String body);

    /**
     * Checked first in upload; false ends the run before any database access or network call.
     */
    public abstract boolean canUpload();

    /**
     * Resetting the fail count and stamping the completion time comes first, because shouldUpload
     * later measures its active period from that stamp. Persisting the sent data follows.
     */
    public void onUploadSuccess(SmpUploadRequest request) {
        getSettings().setUploadFailCount(0);
        getSettings().setLastUploadCompleteTime(System.currentTimeMillis());
        saveResponseData(request);
        saveServerInfo(request);
    }

    /**
     * The code and message are not used here. Each build or filter failure routes to
     * UploadSession.handleFailure unless a subclass overrides this.
     */
    public void onFailure(String code, String message) {
        UploadSession.handleFailure(getContext());
    }

    /**
     * Code 1002 skips the failure handling but still goes through handleClientError. Because it is
     * outside 400–499, it does not clear the base URL either.
     */
    public void onServerError(int code, String body) {
        if (code != 1002) {
            UploadSession.handleFailure(getContext());
        }
        handleClientError(code);
    }

    /**
     * When SPS is supported, the stored filters must pass SpsHelper.isValidAppFilter, or the build
     * fails with SMP_0401. Otherwise the map is converted as is.
     */
    public final JSONObject buildAppFilterJson(MessageStore db) throws JSONException, ServiceException {
        Map<String, String> appFilters = db.getAppFilters();

        if (AppInfo.isSpsSupported(getContext())) {
            if (!SpsHelper.isValidAppFilter(appFilters)) {
                Logger.error(TAG, "buildAppFilter error. deviceid null");
                throw new ServiceException("SMP_0401", "Internal error");
            }
        }

        return JsonArrayUtils.toJsonObject(appFilters);
    }

    /**
     * Any error in the mandatory values aborts the whole upload through buildRequest. An empty
     * push type or push token throws SMP_0401. If the device country code and the SIM MCC are both
     * empty, it throws SMP_0103.
     */
    public final JSONObject buildBasicData() throws ServiceException, JSONException {
        Context context = getContext();
        DeviceInfo basic = new DeviceInfo();
        basic.setInitStamp(getSettings().getSmpFirstUploadTime());
        basic.setLocale(AppInfo.getLocale());
        basic.setOsName(AppInfo.getOsName());
        basic.setOsVersion(AppInfo.getOsVersion());

        String pushType = getSettings().getPtype();
        if (TextUtils.isEmpty(pushType)) {
            Logger.error(TAG, "buildBasicData error. push type null");
            throw new ServiceException("SMP_0401", "Internal error");
        }

        basic.setPushType(pushType);

        String pushToken = getSettings().getPid();
        if (TextUtils.isEmpty(pushToken)) {
            Logger.error(TAG, "buildBasicData error. push token null");
            throw new ServiceException("SMP_0401", "Internal error");
        }

        basic.setPushToken(pushToken);

        // Null country and network codes become empty strings, so the emptiness check below and
        // the JSON see "" rather than null. One non-empty code of the two is enough to continue.
        String deviceCountryCode = nullToEmpty(AppInfo.getDeviceCountryCode());
        String mcc = nullToEmpty(AppInfo.getMobileCountryCode(context));

        if (TextUtils.isEmpty(deviceCountryCode) && TextUtils.isEmpty(mcc)) {
            Logger.info(TAG, "buildBasicData error. country code and sim mcc null");
            throw new ServiceException("SMP_0103", "Fail to init. device and sim country code are empty");
        }

        basic.setDeviceCountryCode(deviceCountryCode);
        basic.setMobileCountryCode(mcc);
        basic.setNetworkMcc(nullToEmpty(AppInfo.getNetworkMcc(context)));
        basic.setMobileNetworkCode(nullToEmpty(AppInfo.getMobileNetworkCode(context)));
        basic.setNetworkMnc(nullToEmpty(AppInfo.getNetworkMnc(context)));

        StringBuilder builder = new StringBuilder();
        builder.append(AppInfo.getDeviceModel());

        // Non-user builds get a suffix, so a model "X1" is reported as "X1_eng".
        if (!AppInfo.isUserBuild()) {
            builder.append("_eng");
        }

        basic.setDeviceModel(builder.toString());
        basic.setCarrierCountry(AppInfo.getCarrierCountry());
        basic.setSdkVersion(AppInfo.getSdkVersion(context));
        basic.setAppVersion(AppInfo.getAppVersion(context));
        basic.setTargetSdkLevel(AppInfo.getTargetSdkLevel(context));
        // The consent object goes in as the channel value, built from the blocking state of
        // notification channel levels 1 and 2.
        basic.setChannel(buildConsentJson());

        if (AppInfo.isSpsSupported(context)) {
            basic.setSpsPolicy(SpsHelper.getSpsPolicy(context));
        }

        basic.setConfigVersion(getSettings().getConfVersion());
        basic.setUserId(getSettings().getUid());
        // Sent as true only when the stored opt-in policy equals INTEGRATED_BASED. A null policy
        // gives false.
        basic.setIntegratedOptIn(OptInPolicy.INTEGRATED_BASED.equals(getSettings().getOptInPolicy()));
        basic.setOptIn(getSettings().isOptIn());
        basic.setOptInTime(getSettings().getOptInTime());
        basic.setDataSaver(AppInfo.isDataSaver(context));
        basic.setPowerSaver(AppInfo.isPowerSaver(context));
        basic.setTimeZone(TimeZone.getDefault().getID());
        basic.setBackgroundRestricted(AppInfo.isBackgroundRestricted(context));
        basic.setStandbyBucket(AppInfo.getStandbyBucket(context));
        basic.setSmallestScreenWidth(AppInfo.getSmallestScreenWidth(context));
        basic.setFold(AppInfo.isFold());

        return basic.toJson();
    }

    /**
     * Each pending entry becomes {"mid": key, "feedback": array}. With no pending feedback the
     * result is an empty array, not null.
     */
    public final JSONArray buildFeedbackJson(MessageStore db) throws JSONException {
        JSONArray result = new JSONArray();
        Map<String, JSONArray> feedbacks = db.getPendingFeedbacks();

        if (feedbacks.size() > 0) {
            for (Map.Entry<String, JSONArray> entry : feedbacks.entrySet()) {
                JSONObject feedback = new JSONObject();
                feedback.put("mid", entry.getKey());
                feedback.put("feedback", entry.getValue());
                result.put(feedback);
            }
        }

        return result;
    }

    /**
     * Returns null after reporting through onFailure when the database is unavailable, when JSON
     * building fails (SMP_0401), or when a ServiceException is thrown (its own code and message).
     * Basic data is built before the builder runs, so missing push data stops everything else.
     */
    public final SmpUploadRequest buildRequest() {
        MessageStore db = MessageStore.getInstance(getContext());

        if (db == null) {
            Logger.error(TAG, "build request fail. dbHandler null");
            onFailure("SMP_0401", "Internal error");
            return null;
        }

        SmpUploadRequest request;

        try {
            request = new SmpUploadRequest.Builder(getContext(), getClientId(), getSmpId(), buildBasicData())
                    .setAppFilter(buildAppFilterJson(db))
                    .setAppReferrer(db.getAppReferrerKeys())
                    .setAppStart(db.getAppStarts())
                    .setSession(db.getSessions())
                    .setMarketing(buildFeedbackJson(db))
                    .setTestData(buildDeviceName())
                    .build();

            // The dirty flag mirrors the tracking setting that parseConfig sets from the server's
            // config "session" value.
            request.setDirty(getSettings().isTracking());
        } catch (JSONException e) {
            Logger.error(TAG, "build request fail. JSONError : " + e.toString());
            onFailure("SMP_0401", "Internal error");
            return null;
        } catch (ServiceException e) {
            Logger.error(TAG, "build request fail. " + e.getCode());
            onFailure(e.getCode(), e.getMessage());
            return null;
        } finally {
            // Runs on success and on both failure paths. The null-database case returns before the
            // try, so there is nothing to close there.
            db.close();
        }

        return request;
    }

    /**
     * Returns null when no device name is known, so the request then carries no test data.
     */
    public final JSONObject buildDeviceName() throws JSONException {
        JSONObject testDevice = null;
        DeviceName.init(getContext());
        String deviceName = DeviceName.getName();

        if (!TextUtils.isEmpty(deviceName)) {
            testDevice = new JSONObject();
            testDevice.put("devicename", DeviceName.getName());
        }

        return testDevice;
    }

    /**
     * Only responses from 400 to 499 clear the stored base URL. For example, 404 clears it, while
     * 500 leaves it unchanged.
     */
    public final void handleClientError(int responseCode) {
        if (responseCode >= 400 && responseCode < 500) {
            Logger.trace(TAG, "invalid base url - server client error");
            getSettings().setBaseUrl(null);
        }
    }

    /**
     * A null request is ignored. Otherwise the sent marketing feedback is passed to
     * FeedbackReporter and the session is marked as uploaded.
     */
    public final void saveResponseData(SmpUploadRequest request) {
        if (request != null) {
            FeedbackReporter.sendFeedback(getContext(), request.getMarketing());
            UploadSession.markUploaded(getContext());
        }
    }

    public final String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Level 1 maps to "notice" and level 2 to "marketing". Each is true unless its channel is
     * blocked or the lookup throws.
     */
    public final JSONObject buildConsentJson() throws JSONException {
        boolean notice = hasConsent(getContext(), 1);
        boolean marketing = hasConsent(getContext(), 2);
        JSONObject consentJson = new JSONObject();
        consentJson.put("notice", notice);
        consentJson.put("marketing", marketing);
        return consentJson;
    }

    public Context getContext() {
        return context;
    }

    public SmpPreferences getSettings() {
        return settings;
    }

    public String getSmpId() {
        return smpId;
    }

    /**
     * A missing "debug" object or a missing key counts as false, so a config without them switches
     * both flags off instead of keeping the old values.
     */
    public final void applyDebugConfig(JSONObject json) {
        boolean alarm = false;
        boolean job = false;

        if (json != null) {
            alarm = json.optBoolean("alarm", false);
            job = json.optBoolean("job", false);
        }

        getSettings().setDebugAlarm(alarm);
        getSettings().setDebugJob(job);
    }

    /**
     * Each config key is optional, and an absent key keeps its stored value. A JSONException, for
     * example from a mistyped value, stops processing but keeps the settings already written. An
     * empty or null payload changes nothing.
     */
    public void parseConfig(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        try {
            JSONObject responseJSON = new JSONObject(payload);

            if (responseJSON.has("config")) {
                JSONObject config = responseJSON.getJSONObject("config");

                if (config.has("session")) {
                    boolean isDirty = config.getBoolean("session");
                    getSettings().setTracking(isDirty);
                }

                if (config.has("uploadperiod")) {
                    long uploadPeriod = config.getLong("uploadperiod");
                    getSettings().setUploadDelay(uploadPeriod);
                }

                if (config.has("activeperiod")) {
                    long activePeriod = config.getLong("activeperiod");
                    getSettings().setActivePeriod(activePeriod);
                }

                if (config.has("version")) {
                    int configVersion = config.getInt("version");
                    getSettings().setConfVersion(configVersion);
                }

                if (config.has("ackperiod")) {
                    long ackPeriod = config.getLong("ackperiod");
                    getSettings().setAckPeriod(ackPeriod);
                }

                if (config.has("baseUrl")) {
                    String baseUrl = config.getString("baseUrl");

                    // An empty baseUrl is ignored, so the server cannot clear the URL this way.
                    // Only handleClientError clears it.
                    if (!TextUtils.isEmpty(baseUrl)) {
                        getSettings().setBaseUrl(baseUrl);
                    }
                }

                // optString returns "" when the key is absent, so the contents type is overwritten
                // on every config even without the key.
                String contentsUrl = config.optString("contentsType");
                getSettings().setContentsType(contentsUrl);

                applyDebugConfig(config.optJSONObject("debug"));
            }

            // The SPS policy is saved only on devices that support SPS, even when the server sends
            // one.
            if (responseJSON.has("spspolicy") && AppInfo.isSpsSupported(getContext())) {
                JSONObject spsPolicy = responseJSON.getJSONObject("spspolicy");
                PushSender.saveSpsPolicy(getContext(), spsPolicy.toString());
            }
        } catch (JSONException e) {
            Logger.warn(TAG, e.toString());
        }
    }

    /**
     * The result is the negation of isChannelBlocked. A NotificationException yields false.
     */
    public final boolean hasConsent(Context context, int channelLevel) {
        // The channel id for this level comes from settings. A blocked channel or a
        // NotificationException counts as no consent.
        String channelId = getSettings().getChannel(channelLevel);

        try {
            return !AppInfo.isChannelBlocked(context, channelId);
        } catch (NotificationException e) {
            return false;
        }
    }

    /**
     * Changed data always uploads. Otherwise an upload is allowed once the active period has
     * passed since the last completed upload, or when the request carries test data.
     */
    public final boolean shouldUpload(SmpUploadRequest uploadRequest) {
        if (uploadRequest.hasChanged()) {
            Logger.debug(TAG, "UPLOAD_CLIENTS available : data changed");
            return true;
        }

        long timestamp = getSettings().getLastUploadCompleteTime();
        long activePeriod = getSettings().getActivePeriod();
        // The active period is in minutes. Example: last completion at T with activePeriod 60
        // allows an unchanged upload only after T plus 60 minutes.
        long lastActiveTime = timestamp + activePeriod * TimeConstants.MINUTE;

        long now = System.currentTimeMillis();

        if (now > lastActiveTime) {
            Logger.debug(TAG, "UPLOAD_CLIENTS available : active period");
            return true;
        }

        if (uploadRequest.hasTestData()) {
            Logger.debug(TAG, "UPLOAD_CLIENTS available : test device");
            return true;
        }

        // Remaining time until the window opens, logged in whole minutes (integer division drops
        // the remainder).
        long nextActivePeriod = lastActiveTime - System.currentTimeMillis();
        Logger.debug(TAG, "data not changed. next active period will be after " + nextActivePeriod / (TimeConstants.MINUTE) + " minutes");
        return false;
    }

    /**
     * Requires SPS state 1, or it reports SMP_0401 and returns false. It then sets the app filter
     * again from a fresh database instance, because buildRequest already closed its own, and
     * closes that instance on every path.
     */
    public final boolean updateAppFilters(SmpUploadRequest request) {
        int spsState = SpsHelper.getSpsState(getContext());

        if (spsState != 1) {
            Logger.error(TAG, "notifyInitAndUpdateAppFilterForSps. notify fail");
            onFailure("SMP_0401", "Internal error");
            return false;
        }

        MessageStore db = MessageStore.getInstance(getContext());

        if (db == null) {
            Logger.error(TAG, "notifyInitAndUpdateAppFilterForSps fail. db null");
            onFailure("SMP_0401", "Internal error");
            return false;
        }

        try {
            request.setAppFilter(buildAppFilterJson(db));
        } catch (JSONException e) {
            Logger.error(TAG, "notifyInitAndUpdateAppFilterForSps JSON error. " + e.toString());
            onFailure("SMP_0401", "Internal error");
            return false;
        } catch (ServiceException e) {
            Logger.error(TAG, "notifyInitAndUpdateAppFilterForSps fail. update app filters error");
            onFailure(e.getCode(), e.getMessage());
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Returns silently when canUpload is false or shouldUpload declines. Build and filter failures
     * have already been reported through onFailure before it returns.
     */
    public void upload() {
        if (!canUpload()) {
            return;
        }

        SmpUploadRequest uploadRequest = buildRequest();

        if (uploadRequest == null) {
            Logger.warn(TAG, "request fail. fail to build request");
            return;
        }

        if (!shouldUpload(uploadRequest)) {
            return;
        }

        if (AppInfo.isSpsSupported(getContext()) && !updateAppFilters(uploadRequest)) {
            return;
        }

        // The request is sent with 30 as the timeout argument. The result is split only by
        // isSuccess.
        HttpResponse response = HttpSender.send(getContext(), uploadRequest, 30);

        if (response.isSuccess()) {
            onResponse(uploadRequest, response.getBody());
        } else {
            onServerError(response.getCode(), response.getBody());
        }
    }

    /**
     * Stores the string form of each part that was sent. A null part leaves its previously stored
     * value unchanged.
     */
    public final void saveServerInfo(SmpUploadRequest request) {
        if (request.getBasicData() != null) {
            getSettings().setPrevBasic(request.getBasicData().toString());
        }

        if (request.getAppFilter() != null) {
            getSettings().setPrevAppFilters(request.getAppFilter().toString());
        }

        if (request.getAppReferrer() != null) {
            getSettings().setPrevAppReferrerKeys(request.getAppReferrer().toString());
        }
    }

    /**
     * Changes the id only for requests built after this call.
     */
    public void setSmpId(String smpId) {
        this.smpId = smpId;
    }
}
