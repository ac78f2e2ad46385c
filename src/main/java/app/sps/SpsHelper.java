package app.sps;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** SPS (the server-side device id service): its stored policy, its state, the app filter it needs. */
public final class SpsHelper {
    private SpsHelper() {
    }

    public static JSONObject getSpsPolicy(Context context) {
        String policy = context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE).getString("sps_policy", null);
        try {
            return policy == null ? new JSONObject() : new JSONObject(policy);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** 1 when SPS is ready; this device has no SPS service. */
    public static int getSpsState(Context context) {
        return 0;
    }

    /** An SPS app filter must carry the device id. */
    public static boolean isValidAppFilter(Map<String, String> appFilter) {
        return appFilter != null && appFilter.get("deviceid") != null;
    }
}
