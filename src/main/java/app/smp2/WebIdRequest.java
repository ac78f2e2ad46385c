/*
 * Makes sure a webid is stored before upload, asking for one with an IssueRequest that carries the
 * smpid when it is missing. Failures of that request or of the upload bump a persisted fail count
 * through nextRetryCount, and scheduleRetry turns the count into a delay for ClientsUploadManager.
 */
package app.smp2;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import common.AppInfo;
import common.Logger;
import common.TimeConstants;
import app.landing.FeedbackReporter;
import app.network.HttpResponse;
import app.network.HttpSender;
import app.smp.SmpPreferences;

public class WebIdRequest extends BaseUploader {
    public static final String TAG = "c";

    public WebIdRequest(Context context) {
        super(context);
    }

    /**
     * A reply without webid still counts as success; only unparsable text fails, and it goes
     * through onServerError with 1015 so it is counted and retried.
     */
    public final boolean parseWebIdResponse(String response) {
        try {
            String webId = new JSONObject(response).optString("webid");
            if (!TextUtils.isEmpty(webId)) {
                getSettings().setWebId(webId);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "invalid server response. " + e.toString());
            onServerError(1015, "server response error");
            return false;
        }
    }

    /**
     * Increments and saves the stored fail count before returning it, so the first failure yields
     * 1.
     */
    public final int nextRetryCount() {
        SmpPreferences settings = getSettings();
        int uploadFailCount = settings.getUploadFailCount() + 1;
        settings.setUploadFailCount(uploadFailCount);
        return uploadFailCount;
    }

    public final void scheduleRetry(int failCount) {
        long retryAt;
        // With feedback enabled there is no retry limit: failure 1 waits one day, 7 waits seven, 8
        // starts again at one. Otherwise only the first three failures schedule a retry, after
        // RETRY_DELAY_MILLIS.
        if (FeedbackReporter.isFeedbackEnabled(getContext())) {
            // Back off by one more day per failure, cycling through a week.
            retryAt = System.currentTimeMillis() + ((failCount - 1) % 7 + 1) * TimeConstants.DAY_MILLIS;
            ClientsUploadManager.scheduleUpload(getContext(), retryAt);
        } else if (failCount <= 3) {
            retryAt = System.currentTimeMillis() + TimeConstants.RETRY_DELAY_MILLIS;
            ClientsUploadManager.scheduleUpload(getContext(), retryAt);
        }
    }

    @Override
    public void onFailure(String errorCode, String message) {
        super.onFailure(errorCode, message);
        scheduleRetry(nextRetryCount());
    }

    @Override
    public void onServerError(int statusCode, String message) {
        super.onServerError(statusCode, message);
        Logger.verbose(TAG, "response code : " + statusCode + ", msg : " + message);
        // The count grows even for 4xx statuses, which get no retry here; codes such as 1008 and
        // 1015 are retried.
        int nextRetryCount = nextRetryCount();
        if (statusCode >= 400 && statusCode < 500) {
            return;
        }
        scheduleRetry(nextRetryCount);
    }

    @Override
    public void onResponse(SmpUploadRequest smpUploadRequest, String response) {
        parseConfig(response);
        onUploadSuccess(smpUploadRequest);
    }

    @Override
    public boolean canUpload() {
        if (!TextUtils.isEmpty(getSettings().getWebId())) {
            return true;
        }
        Logger.debug(TAG, "webid is empty. request to issue");
        String clientId = getClientId();
        String smpId = getSmpId();
        // Both ids are needed because the smpid goes into the request.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(smpId)) {
            // Missing ids go through onServerError with 1008, which counts the failure and may
            // schedule a retry.
            onServerError(1008, "webid request fail. appid/smpid is empty");
            return false;
        }
        boolean isSpsEnabled = AppInfo.isSpsEnabled(getContext());
        String seed = isSpsEnabled ? DeviceIds.getSeed(getContext()) : null;
        if (isSpsEnabled && TextUtils.isEmpty(seed)) {
            onServerError(1008, "webid request fail. sps seed is empty");
            return false;
        }
        IssueRequest issueRequest = new IssueRequest(clientId, seed, smpId);
        HttpResponse response = HttpSender.send(getContext(), issueRequest, 30);
        if (response.isSuccessful()) {
            return parseWebIdResponse(response.getBody());
        }
        onServerError(response.getCode(), response.getBody());
        return false;
    }
}
