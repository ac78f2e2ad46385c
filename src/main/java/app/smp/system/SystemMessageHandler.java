package app.smp.system;

import android.content.Context;

import org.json.JSONObject;

import app.smp.SmpPreferences;
import app.smp2.ClientsUploadManager;
import common.Logger;

/**
 * System pushes. "system_gdpr": the user's data must go; the SDK stays deactivated (no uploads,
 * messages or tokens) until its data is set up again, and wipes its data once the message is acked.
 */
public final class SystemMessageHandler {
    private static final String TAG = "SystemMessageHandler";

    private SystemMessageHandler() {
    }

    public static void handle(Context context, JSONObject payload) {
        Logger.info(TAG, "system message " + payload.optString("type"));
        ClientsUploadManager.cancelUploadJob(context);
        SmpPreferences.getInstance(context).setDeactivateSmp(true);
    }

    public static void wipe(Context context) {
        ClientsUploadManager.deactivate(context);
    }
}
