/*
 * Describes a POST to <base>/appId/smpid/issue whose JSON body carries the device id as "did" and
 * the SMP id as "smpid". Each is included only when non-empty, so with both empty the body is {}.
 * When no base URI is available, buildUrl returns null.
 */
package app.smp2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.exception.RequestBodyException;

import app.network.BaseRequest;
import app.network.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueRequest extends BaseRequest {
    public final String appId;
    public final String deviceId;
    public final String smpId;

    public IssueRequest(String appId, String deviceId, String smpId) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.smpId = smpId;
    }

    @Override
    public int getCategory() {
        return POST;
    }

    @Override
    public String buildUrl(Context context) {
        Uri baseUri = ServerUrls.getBaseUri(context);

        if (baseUri == null) {
            return null;
        }

        return baseUri.buildUpon()
                .appendPath(appId)
                .appendPath("smpid")
                .appendPath("issue")
                .toString();
    }

    @Override
    public JSONObject getBody() throws RequestBodyException {
        try {
            JSONObject jsonObject = new JSONObject();

            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("did", deviceId);
            }

            if (!TextUtils.isEmpty(smpId)) {
                jsonObject.put("smpid", smpId);
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new RequestBodyException();
        }
    }

    @Override
    public boolean isSilent() {
        return false;
    }
}
