/*
 * Builds a GET request for a marketing message's status from the server base URI plus the app id,
 * "marketing", the message id and "status". A uid query parameter is added only when uid is
 * non-empty. The request has no body.
 */
package app.landing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import app.exception.RequestBodyException;
import app.network.BaseRequest;
import app.network.ServerUrls;

/** The status of a marketing message: GET {base}/{appId}/marketing/{mid}/status[?uid=]. */
public class UploadRequest extends BaseRequest {
    private final String mid;
    private final String appId;
    private final String uid;

    public UploadRequest(String mid, String appId, String uid) {
        this.mid = mid;
        this.appId = appId;
        this.uid = uid;
    }

    @Override
    public int getCategory() {
        return GET;
    }

    @Override
    public String buildUrl(Context context) {
        Uri base = ServerUrls.getBaseUri(context);
        if (base == null) {
            // A null URL makes HttpSender.send return code 1004 without opening a connection.
            return null;
        }
        // appendPath encodes each segment. For example, appId a1, mid m9 and an empty uid give
        // {base}/a1/marketing/m9/status with no query string.
        Uri.Builder b = base.buildUpon().appendPath(appId).appendPath("marketing").appendPath(mid).appendPath("status");
        if (!TextUtils.isEmpty(uid)) {
            b.appendQueryParameter("uid", uid);
        }
        return b.toString();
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
