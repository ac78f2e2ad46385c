/*
 * Registers the device with Firebase Cloud Messaging and keeps the stored token matched to the one
 * Firebase reports. register checks Google Play services, asks Firebase for a token through
 * fetchToken, and passes the outcome asynchronously to the shared SppPushRegistrar singleton,
 * which records success or failure. switchToFcm runs enabling and registration when the stored
 * push type is not "fcm". refreshToken compares a fresh token with the stored pid and reports a
 * change. fetchToken tries getToken once more, after initializing the Firebase app, if the first
 * call throws.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.firebase.FirebaseSetup;
import app.smp.SmpPreferences;
import common.Logger;
import common.PushSender;

public class FcmManager {
    public static final String TAG = "a";

    public static String getTag() {
        return TAG;
    }

    /**
     * Error is caught as well as Exception, so a missing or broken Firebase setup is logged and
     * does not crash the caller.
     */
    public static void enableFcm() {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } catch (Exception | Error e) {
            Logger.error(TAG, "Fail to enable fcm. " + e.toString());
        }
    }

    public static void register(final Context context) {
        Logger.debug(TAG, "type : fcm");

        final String type = "fcm";
        final SppPushRegistrar sppRegistrar = SppPushRegistrar.getInstance();
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Logger.info(TAG, "google service status : " + status);

        // Only SERVICE_MISSING stops registration here; every other status still goes on to
        // request a token.
        if (ConnectionResult.SERVICE_MISSING == status) {
            Logger.info(TAG, "google service is missing on this device");
            sppRegistrar.onRegistrationFailed(context, type, "SMP_0002", "Google play service is missing on this device");
            return;
        }

        try {
            // Both listeners run later, when the task completes, so register returns before
            // success or failure is reported.
            Task<String> result = fetchToken(context);
            result.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    // A null or empty token is a failure with its own code, SMP_0003, separate
                    // from a failed task.
                    if (TextUtils.isEmpty(token)) {
                        sppRegistrar.onRegistrationFailed(context, type, "SMP_0003", "FCM error. " + "FCM token is empty");
                        return;
                    }

                    sppRegistrar.handleRegistrationSuccess(context, type, token);
                }
            });
            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    sppRegistrar.onRegistrationFailed(context, type, "SMP_0001", e.getClass().getSimpleName() + ":" + e.getMessage());
                }
            });

        } catch (Exception | Error e) {
            // Covers synchronous throws, such as one from the retry in fetchToken, and reports
            // them with the same code as an asynchronous task failure.
            sppRegistrar.onRegistrationFailed(context, type, "SMP_0001", e.getClass().getSimpleName() + ":" + e.getMessage());
        }
    }

    /**
     * Returns true when a switch was started, not when registration finished; false means the
     * stored type is already "fcm" and nothing is done.
     */
    public static boolean switchToFcm(Context context) {
        String type = SmpPreferences.getInstance(context).getPtype();
        if (!"fcm".equals(type)) {
            Logger.info(TAG, "switch " + type + " to FCM");
            enableFcm();
            register(context);
            return true;
        }
        return false;
    }

    public static Task<String> fetchToken(final Context context) {
        try {
            return FirebaseMessaging.getInstance().getToken();
        } catch (Exception | Error e) {
            Logger.notice(TAG, "getToken Error : " + e.toString());
            Logger.notice(TAG, "initialize FirebaseApp and re-try getToken");
            // If getToken still throws after initialization, the exception leaves this method;
            // register and refreshToken both catch it.
            FirebaseSetup.initialize(context);
            return FirebaseMessaging.getInstance().getToken();
        }
    }

    public static void refreshToken(final Context context) {
        final SmpPreferences prefs = SmpPreferences.getInstance(context);
        if ("fcm".equals(prefs.getPtype())) {
            // A null stored pid makes the callback below do nothing, so only a change from an
            // existing token is saved and sent. No failure listener is attached, so a failed fetch
            // leaves the stored token unchanged.
            final String oldToken = prefs.getPid();
            try {
                fetchToken(context).addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String newToken) {
                        if (oldToken != null && !oldToken.equals(newToken) && context != null ) {
                            Logger.debug(getTag(), "fcm token is changed");
                            SmpPreferences.getInstance(context).setPid(newToken);
                            PushSender.sendTokenUpdated(context, "fcm", newToken);
                        }
                    }
                });
            } catch (Exception | Error e) {
                Logger.error(TAG, "update token error. "+ e.toString());
            }
        }
    }
}
