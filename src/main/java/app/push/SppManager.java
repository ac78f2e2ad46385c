/*
 * Starts registration with the SPP push client by sending a service intent to its package. Each
 * failed precondition is reported to the SppPushRegistrar singleton with its own error code.
 * switchToSpp starts this only when the stored push type is not already "spp", and returns whether
 * it did.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.smp.SmpCache;
import app.smp.SmpPreferences;

import common.Logger;
import util.PackageInfoUtil;

public class SppManager {
    public static final String TAG = "e";

    /**
     * Any exception from the package lookup, including a package-not-found error, counts as not
     * installed.
     */
    public static boolean isSppInstalled(Context context) {
        try {
            PackageInfoUtil.getPackageInfo(context, "com.sec.spp.push", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void startSpp(Context context) {
        Logger.debug(TAG, "type : spp");

        if (!isSppInstalled(context)) {
            SppPushRegistrar.getInstance().onRegistrationFailed(context, "spp", "SMP_5002", "SPP is not installed");
            return;
        }

        String sppAppId = SmpCache.getInstance().getSppAppId(context);
        if (TextUtils.isEmpty(sppAppId)) {
            SppPushRegistrar.getInstance().onRegistrationFailed(context, "spp", "SMP_5001", "Spp AppId is not set. Should set SmpInitOptions.Option.SPP_APPID");
            return;
        }

        Intent intent = new Intent("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION");
        intent.putExtra("reqType", 1);
        intent.putExtra("appId", sppAppId);
        intent.putExtra("userdata", context.getPackageName());
        // Makes the intent explicit, so only the service in the SPP client package can receive it.
        intent.setPackage("com.sec.spp.push");

        try {
            // startService can throw, for example when the platform refuses a background service
            // start. Such failures are reported as SMP_5004.
            context.startService(intent);
        } catch (Exception e) {
            Logger.warn(TAG, "error while starting SPP. " + e);
            SppPushRegistrar.getInstance().onRegistrationFailed(context, "spp", "SMP_5004", "Error while starting SPP");
        }
    }

    public static boolean switchToSpp(Context context) {
        String type = SmpPreferences.getInstance(context).getPtype();
        if (!"spp".equals(type)) {
            Logger.info(TAG, "switch " + type + " to SPP");
            startSpp(context);
            return true;
        }
        return false;
    }
}
