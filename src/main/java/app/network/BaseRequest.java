package app.network;

import android.content.Context;

import org.json.JSONObject;

import app.exception.RequestBodyException;

/** A request to the SMP server. Category: 1 POST with a JSON body, 2 GET, 3 DELETE. */
public abstract class BaseRequest {
    public static final int POST = 1;
    public static final int GET = 2;
    public static final int DELETE = 3;

    public abstract int getCategory();

    /** The full URL, null when it cannot be made (no base URL). */
    public abstract String buildUrl(Context context);

    public abstract JSONObject getBody() throws RequestBodyException;

    /** A silent request logs no body. */
    public abstract boolean isSilent();
}
