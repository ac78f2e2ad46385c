package smp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.api.SmpResult;
import app.smp.SmpCache;
import app.smp.SmpPreferences;
import app.smp2.ClientsUploadManager;
import app.smp2.DeviceName;
import common.PushSender;

/** The SMP SDK's calls for the app: user id, sync, opt-in and clearing its data. */
public final class Smp {
    private static Handler worker;

    private Smp() {
    }

    /** The opt-in state as stored. */
    public static final class OptIn {
        private final boolean optIn;

        OptIn(boolean optIn) {
            this.optIn = optIn;
        }

        public boolean getOptIn() {
            return optIn;
        }
    }

    private static SmpPreferences prefs(Context context) throws SmpException.Config {
        SmpPreferences prefs = SmpPreferences.getInstance(context.getApplicationContext());
        if (TextUtils.isEmpty(prefs.getAid())) {
            throw new SmpException.Config("not initialised");
        }
        if (prefs.isDeactivated()) {
            throw new SmpException.Config("smp is deactivated");
        }
        return prefs;
    }

    public static void setGuid(Context context, String guid) throws SmpException.Config {
        prefs(context).setUid(guid);
    }

    /** Sends the client data now. */
    public static void sync(Context context) throws SmpException.Config {
        prefs(context);
        ClientsUploadManager.startUpload(context.getApplicationContext(), true);
    }

    public static OptIn setOptIn(Context context, boolean optIn, long time) throws SmpException.Config {
        SmpPreferences prefs = prefs(context);
        prefs.setOptIn(optIn);
        prefs.setOptInTime(time);
        ClientsUploadManager.startUpload(context.getApplicationContext(), true);
        return new OptIn(prefs.isOptIn());
    }

    /**
     * Asks the server to delete this client's (or, user based, this user's) data, then wipes the
     * local database and preferences. The request runs in the background; a failure is reported
     * with PushSender.reportError and leaves the local data.
     */
    public static void clearData(Context context) throws SmpException.Config {
        final SmpPreferences prefs = prefs(context);
        final Context app = context.getApplicationContext();
        final String appId = prefs.getAid();
        final String smpId = prefs.getSmpId();
        final String uid = prefs.getUid();
        final boolean byUser = SmpCache.getInstance().isUserBased(app) && !TextUtils.isEmpty(uid);
        // A client the server never issued an id to has nothing there: only the local data goes.
        final boolean sppClient = TextUtils.isEmpty(smpId);
        worker().post(new Runnable() {
            @Override
            public void run() {
                DeviceName.init(app);
                SmpResult result = ClientsUploadManager.clearAllDataWithResult(app, appId, smpId, uid, byUser, 30,
                        sppClient, DeviceName.getName());
                if (!result.isSuccess()) {
                    PushSender.reportError(app, result.getErrorCode(), result.getErrorMessage());
                }
            }
        });
    }

    private static synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("Smp");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }
}
