/*
 * Obtains the smpid for this client, and on SPS devices a device id too, before an upload may run,
 * then handles the upload's outcome. canUpload runs first: it returns true at once when a usable
 * id exists, otherwise it sends an IssueRequest and stores the returned ids through
 * parseSmpIdResponse. After the upload, onResponse records the first upload time and config.
 * Failures are reported through PushSender.reportError with an SMP error code and message.
 */
package app.smp2;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import common.AppInfo;
import common.Logger;
import common.PushSender;
import app.network.HttpResponse;
import app.network.HttpSender;
import app.smp.SmpPreferences;

public class SmpIdRequest extends BaseUploader {
    public static final String TAG = "b";

    public SmpIdRequest(Context context) {
        super(context);
    }

    /**
     * Under SPS the device id is stored before the smpid, so a failure there leaves the smpid
     * unset. getString throws on a missing key, which the catch reports as SMP_0502. The smpid is
     * also kept as the uploader's SMP id. webid is optional.
     */
    public final boolean parseSmpIdResponse(String response) {
        String value;
        try {
            JSONObject json = new JSONObject(response);
            if (AppInfo.isSpsEnabled(getContext())) {
                value = json.getString("deviceid");
                if (TextUtils.isEmpty(value)) {
                    Logger.error(TAG, "invalid server response. sps deviceid null");
                    PushSender.reportError(getContext(), "SMP_0502", "Invalid server response");
                    return false;
                } else if (!DeviceIds.setDeviceId(getContext(), value)) {
                    Logger.error(TAG, "fail to set sps deviceid");
                    PushSender.reportError(getContext(), "SMP_0401", "Internal error");
                    return false;
                }
            }
            value = json.getString("smpid");
            if (TextUtils.isEmpty(value)) {
                Logger.error(TAG, "invalid server response. smpid is null");
                PushSender.reportError(getContext(), "SMP_0502", "Invalid server response");
                return false;
            }
            getSettings().setSmpId(value);
            setSmpId(value);
            value = json.optString("webid");
            if (!TextUtils.isEmpty(value)) {
                getSettings().setWebId(value);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "invalid server response. " + e.toString());
            PushSender.reportError(getContext(), "SMP_0502", "Invalid server response");
            return false;
        }
    }

    /**
     * Stores "initsts" from the response only while no first upload time above zero is kept, so
     * the first value stays. A missing or non-numeric initsts returns false, which onResponse
     * turns into an SMP_0502 report.
     */
    public final boolean parseFirstUploadResponse(String response) {
        if (getSettings().getSmpFirstUploadTime() > 0) {
            Logger.debug(TAG, "already have first upload time. skip setting firstUploadTime");
            return true;
        }
        try {
            getSettings().setSmpFirstUploadTime(new JSONObject(response).getLong("initsts"));
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "invalid server response. " + e.toString());
            return false;
        }
    }

    @Override
    public void onFailure(String errorCode, String message) {
        super.onFailure(errorCode, message);
        PushSender.reportError(getContext(), errorCode, message);
    }

    @Override
    public void onServerError(int statusCode, String message) {
        super.onServerError(statusCode, message);
        String errorCode;
        // Codes below 1000, such as the status of a failed response in canUpload, become SMP_0501;
        // for 503 the message reads "Internal server error - 503:" plus the body. Of the larger
        // codes, 1002, 1003 and 1010 map to SMP_0301, 1015 to SMP_0502, and any other to SMP_0401.
        if (statusCode < 1000) {
            errorCode = "SMP_0501";
            message = "Internal server error - " + statusCode + ":" + message;
        } else if (statusCode == 1002 || statusCode == 1003 || statusCode == 1010) {
            errorCode = "SMP_0301";
            message = "Network is not available";
        } else if (statusCode != 1015) {
            errorCode = "SMP_0401";
            message = "Internal error";
        } else {
            errorCode = "SMP_0502";
            message = "Invalid server response";
        }
        PushSender.reportError(getContext(), errorCode, message);
    }

    @Override
    public void onResponse(SmpUploadRequest smpUploadRequest, String response) {
        // Config and success state are applied only after the first upload time is handled; if
        // that fails, nothing is marked successful and SMP_0502 is reported.
        if (parseFirstUploadResponse(response)) {
            parseConfig(response);
            onUploadSuccess(smpUploadRequest);
            PushSender.setUploadSuccess(getContext(), true);
            return;
        }
        PushSender.reportError(getContext(), "SMP_0502", "Invalid server response");
    }

    @Override
    public boolean canUpload() {
        // Without an app id no request can be built, so this fails with SMP_0401 before any id
        // check.
        String clientId = getClientId();
        if (TextUtils.isEmpty(clientId)) {
            Logger.error(TAG, "request fail. appid null");
            PushSender.reportError(getContext(), "SMP_0401", "Internal error");
            return false;
        }
        boolean isSpsEnabled = AppInfo.isSpsEnabled(getContext());
        String smpId = getSmpId();
        // With SPS enabled, a stored smpid is not enough, and generation is skipped only after a
        // random smpid has been made. Without SPS, any smpid already kept as the uploader's SMP id is kept.
        if (isSpsEnabled) {
            if (SmpPreferences.getInstance(getContext()).isRandomSmpIdGenerated()) {
                Logger.debug(TAG, "already have random smpid. skip generation");
                return true;
            }
        } else if (!TextUtils.isEmpty(smpId)) {
            Logger.debug(TAG, "already have smpid. skip generation");
            return true;
        }
        // Without SPS no seed is sent; with SPS an empty seed stops the request with SMP_0102.
        String seed = isSpsEnabled ? DeviceIds.getSeed(getContext()) : null;
        if (isSpsEnabled && TextUtils.isEmpty(seed)) {
            Logger.error(TAG, "request fail. seed null");
            PushSender.reportError(getContext(), "SMP_0102", "Fail to create smp id. Device Id is not available");
            return false;
        }
        // Unlike the webid request, no smpid is passed as the third argument. A successful reply
        // decides the result through parseSmpIdResponse; otherwise the status goes to
        // onServerError, so an HTTP error maps to SMP_0501.
        HttpResponse response = HttpSender.send(getContext(), new IssueRequest(clientId, seed, null), 30);
        if (response.isSuccessful()) {
            return parseSmpIdResponse(response.getBody());
        }
        onServerError(response.getCode(), response.getBody());
        return false;
    }
}
