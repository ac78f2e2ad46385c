/*
 * Describes a DELETE request with no body that removes either a user or a client record under an
 * app id. The path is <base>/appId/users/userId when isUserRequest is true, otherwise
 * <base>/appId/clients/clientId. A non-empty device name is added as the deviceName query
 * parameter. When no base URI is available, buildUrl returns null.
 */
package app.smp2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.exception.RequestBodyException;

import app.network.BaseRequest;
import app.network.ServerUrls;

import org.json.JSONObject;

public class DeviceClientRequest extends BaseRequest {
    public final String appId;
    public final String clientId;
    public final String userId;
    public final boolean isUserRequest;
    public final String deviceName;

    /**
     * userId is used only when isUserRequest is true, and clientId only when it is false.
     */
    public DeviceClientRequest(String appId, String clientId, String userId, boolean isUserRequest, String deviceName) {
        this.appId = appId;
        this.clientId = clientId;
        this.userId = userId;
        this.isUserRequest = isUserRequest;
        this.deviceName = deviceName;
    }

    @Override
    public int getCategory() {
        return DELETE;
    }

    @Override
    public String buildUrl(Context context) {
        Uri baseUri = ServerUrls.getBaseUri(context);

        if (baseUri == null) {
            return null;
        }

        Uri.Builder builder = baseUri.buildUpon()
                .appendPath(appId);

        if (isUserRequest) {
            builder.appendPath("users")
                    .appendPath(userId);
        } else {
            builder.appendPath("clients")
                    .appendPath(clientId);
        }

        // An empty or null device name adds no query parameter.
        if (!TextUtils.isEmpty(deviceName)) {
            builder.appendQueryParameter("deviceName", deviceName);
        }

        return builder.toString();
    }

    @Override
    public JSONObject getBody() throws RequestBodyException {
        return null;
    }

    @Override
    public boolean isSilent() {
        return false;
    }
}
