/*
 * Receives registration results from FCM and SPP and keeps the stored push type and token matched
 * to them. One lazily created instance is shared through getInstance. A success is first checked
 * for a repeated token, or for a different type in FCM-primary mode. The token and type are then
 * saved, and the server is told of a new registration or an updated token. Force activation, the
 * unsupported-device state or client upload follows. Failures are ignored once any type is
 * registered.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import app.smp.SmpPreferences;

import app.smp2.ClientsUploadManager;

import common.AppInfo;
import common.Logger;
import common.PushSender;

/**
 * Handles the results of push registration.
 */
public class SppPushRegistrar extends PushRegistrar {

    public static final String TAG = "b";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * creating an instance.
     */
    public static SppPushRegistrar instance;

    public static synchronized SppPushRegistrar getInstance() {
        if (instance == null) {
            instance = new SppPushRegistrar();
        }
        return instance;
    }

    @Override
    synchronized public void onRegistrationFailed(Context context, String type, String errorId, String detailMessage) {
        Logger.warn(TAG, "push registration fail - " + errorId + (TextUtils.isEmpty(detailMessage) ? "" : (", " + detailMessage)));

        if (context == null) {
            Logger.error(TAG, "handlePushRegistrationFail. context is null");
            return;
        }

        // A failure that arrives after any registration exists is dropped, so it neither flips the
        // next push type nor reaches the server.
        if (isRegistered(context)) {
            return;
        }

        super.onRegistrationFailed(context, type, errorId, detailMessage);
        PushSender.sendRegistrationFailed(context, type, errorId, detailMessage);
    }

    public synchronized void handleRegistrationSuccess(Context context, String type, String token) {
        Logger.info(TAG, "push registration success");

        if (context == null) {
            Logger.error(TAG, "handlePushRegistrationSuccess. context is null");
            return;
        }

        if (!shouldAcceptRegistration(context, type, token)) {
            return;
        }

        // Must be read before saveToken, because saving sets the type and would make every success
        // look like a token update.
        boolean wasRegistered = hasAnyRegistration(context);
        saveToken(context, type, token);
        if (wasRegistered) {
            PushSender.sendTokenUpdated(context, type, token);
        } else {
            PushSender.sendRegistrationSucceeded(context, type, token);
        }

        // Runs after every accepted success, including token updates.
        if (AppInfo.isSppForceActivation()) {
            PushSender.sendSppForceActivation(context);
        } else if (AppInfo.isDeviceUnsupported(context)) {
            PushSender.sendPushState(context, false);
        } else {
            ClientsUploadManager.startUpload(context, true);
        }
    }

    public synchronized void onSppDeactivated(Context context) {
        Logger.info(TAG, "SPP is deactivated");

        SmpPreferences prefs = SmpPreferences.getInstance(context);
        // Only an SPP registration is cleared and replaced by FCM registration; any other stored
        // type is left as it is.
        if ("spp".equals(prefs.getPtype())) {
            prefs.removePushInfo();
            switchToFcm(context);
        }
    }

    public synchronized void onDeregistration(Context context) {
        Logger.info(TAG, "push deregistration");

        SmpPreferences prefs = SmpPreferences.getInstance(context);
        if ("spp".equals(prefs.getPtype())) {
            prefs.removePushInfo();
        }
    }

    /**
     * get the state of push type
     *
     * @param context the context
     * @return true if a cached push type is stored.
     */
    public static boolean hasPushToken(Context context) {
        // Reads the cached type rather than getPtype; hasAnyRegistration treats either one as a
        // prior registration.
        return !TextUtils.isEmpty(SmpPreferences.getInstance(context).getPtypeCache());
    }

    /**
     * get the state of push type
     *
     * @param context the context
     * @return true if it is already registered on FCM server or SPP server.
     */
    public synchronized static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(SmpPreferences.getInstance(context).getPtype());
    }

    public final boolean hasAnyRegistration(Context context) {
        return isRegistered(context) || hasPushToken(context);
    }

    public final void saveToken(Context context, String type, String token) {
        SmpPreferences prefs = SmpPreferences.getInstance(context);
        prefs.setPid(token);
        prefs.setPtype(type);
    }

    @Override
    public boolean shouldAcceptRegistration(Context context, String type, String token) {
        synchronized (this) {
            String oldToken = SmpPreferences.getInstance(context).getPid();
            // A null token would throw here; FcmManager rejects empty tokens before calling in.
            if (token.equals(oldToken)) {
                Logger.info(TAG, "push registration success but not valid request : already registered with the same token. ignore it");
                return false;
            }

            // The same-token check runs first, then the parent's FCM-primary type check.
            return super.shouldAcceptRegistration(context, type, token);
        }
    }

}
