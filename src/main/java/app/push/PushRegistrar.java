/*
 * Chooses between FCM and SPP for this device and applies the choice. The choice depends on
 * AppInfo flags for SPP-only builds and SPP force activation, and on the country ISO code. Hong
 * Kong and Macau use a push mode from SmpCache. In FCM-primary mode they also use a stored next
 * push type, which is flipped after each failed registration. Methods that start registration or
 * handle results are synchronized on the instance, so they run one at a time.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import app.smp.SmpCache;
import app.smp.SmpPreferences;

import smp.PushMode;

import common.AppInfo;
import common.Logger;

/**
 * Handle the application requests for FCM or SPP service.
 */
public class PushRegistrar {

    public static final String TAG = "c";

    synchronized public void onInitialize(Context context) {
    }

    synchronized public void register(Context context) {
        if ("spp".equals(getPushType(context))) {
            SppManager.startSpp(context);
        } else {
            FcmManager.register(context);
        }
    }

    synchronized public void switchToFcm(Context context) {
        FcmManager.switchToFcm(context);
    }

    /**
     * A failure flips the next push type only in FCM-primary mode, so the following register call
     * tries the other service. In other modes the stored choice is left alone.
     */
    synchronized public void onRegistrationFailed(Context context, String type, String errorId, String detailMessage) {
        if (isFcmPrimary(context)) {
            toggleNextPushType(context, type);
        }
    }

    synchronized public void enableFcmIfNeeded(Context context) {
        if (shouldEnableFcm(context)) {
            FcmManager.enableFcm();
        }
    }

    /**
     * In FCM-primary mode with an existing registration, a success from the other service is
     * rejected, so the stored type is not replaced by a second registration.
     */
    public boolean shouldAcceptRegistration(Context context, String type, String token) {
        synchronized (this) {
            if (isFcmPrimary(context)) {
                if (SppPushRegistrar.isRegistered(context)) {
                    String oldType = SmpPreferences.getInstance(context).getPtype();
                    if (!type.equals(oldType)) {
                        Logger.info(TAG, "push registration success but not valid request : already registered to " + oldType + ". keep the current");
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * True means isPushEnabled started a switch. False means no switch was started; the FCM token
     * is then refreshed, which has no effect unless the stored type is "fcm".
     */
    public boolean ensurePushRegistered(final Context context) {
        synchronized (this) {
            if (!isPushEnabled(context)) {
                FcmManager.refreshToken(context);
                return false;
            }

            return true;
        }
    }

    /**
     * Returns true when this call started a switch. In Hong Kong and Macau, a mode other than
     * FCM-only or SPP-only switches nothing and returns false.
     */
    public final boolean isPushEnabled(Context context) {
        boolean success;

        if (AppInfo.isSppOnly()) {
            success = SppManager.switchToSpp(context);
        } else if (isHkMacau()) {
            PushMode mode = SmpCache.getInstance().getPushMode(context);
            if (PushMode.FCM_ONLY_MODE.equals(mode)) {
                success = FcmManager.switchToFcm(context);
            } else if (PushMode.SPP_ONLY_MODE.equals(mode)) {
                success = SppManager.switchToSpp(context);
            } else {
                success = false;
            }
        } else {
            success = FcmManager.switchToFcm(context);
        }

        return success;
    }

    public final boolean shouldEnableFcm(Context context) {
        if (AppInfo.isSppForceActivation()) {
            return false;
        }

        PushMode mode = SmpCache.getInstance().getPushMode(context);
        if (isHkMacau() && PushMode.SPP_ONLY_MODE == mode) {
            return false;
        }

        if (AppInfo.isSppOnly()) {
            return false;
        }

        return true;
    }

    /**
     * Accepts both two-letter and three-letter codes. An empty code counts as neither region.
     */
    public final boolean isHkMacau() {
        String isoCode = AppInfo.getCountryIsoCode();

        if (TextUtils.isEmpty(isoCode)) {
            Logger.notice(TAG, "country iso code is empty");
            return false;
        }

        switch (isoCode) {
            case "HK":
            case "MO":
            case "HKG":
            case "MAC":
                return true;
            default:
                return false;
        }
    }

    /**
     * For example, outside Hong Kong and Macau with neither SPP flag set the result is "fcm";
     * either flag forces "spp" in every region.
     */
    public final String getPushType(Context context) {
        if (!AppInfo.isSppOnly() && !AppInfo.isSppForceActivation()) {
            if (isHkMacau()) {
                return getRegionalPushType(context);
            } else {
                return "fcm";
            }
        } else {
            return "spp";
        }
    }

    // Push type for Hong Kong and Macau: from the push mode, else from the stored next push type.
    public final String getRegionalPushType(Context context) {
        PushMode mode = SmpCache.getInstance().getPushMode(context);
        if (PushMode.SPP_ONLY_MODE.equals(mode)) {
            return "spp";
        }

        if (PushMode.FCM_ONLY_MODE.equals(mode)) {
            return "fcm";
        }

        // With no fixed mode, the value written by toggleNextPushType decides. Anything other than
        // "spp", including null, gives "fcm".
        String lastType = SmpPreferences.getInstance(context).getNextPushType();

        if ("spp".equals(lastType)) {
            return "spp";
        } else {
            return "fcm";
        }
    }

    public final boolean isFcmPrimary(Context context) {
        return isHkMacau() && PushMode.FCM_PRIMARY_MODE.equals(SmpCache.getInstance().getPushMode(context));
    }

    /**
     * Any type other than "fcm", including null, sets the next type to "fcm".
     */
    public final void toggleNextPushType(Context context, String type) {
        String next;
        if ("fcm".equals(type)) {
            next = "spp";
        } else {
            next = "fcm";
        }

        Logger.debug(TAG, "toggle next push type : " + next);
        SmpPreferences.getInstance(context).setNextPushType(next);
    }

}
