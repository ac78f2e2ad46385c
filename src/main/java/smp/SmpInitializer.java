package smp;

import android.content.Context;
import android.text.TextUtils;

import app.db.MessageStore;
import app.exception.NotificationException;
import app.popup.PushNotifier;
import app.push.SppPushRegistrar;
import app.smp.SmpCache;
import app.smp.SmpPreferences;
import app.smp2.ClientsUploadManager;
import common.Logger;

/** Starts the SMP SDK for an app id: settings, legacy data, push registration, first upload. */
public final class SmpInitializer {
    private static final String TAG = "SmpInitializer";

    private SmpInitializer() {
    }

    public static void initialise(Context context, String appId, PushMode pushMode, RemoteConfig remoteConfig)
            throws SmpException.Config {
        if (TextUtils.isEmpty(appId)) {
            throw new SmpException.Config("app id is empty");
        }
        Context app = context.getApplicationContext();
        SmpPreferences prefs = SmpPreferences.getInstance(app);
        if (prefs.isDeactivated()) {
            throw new SmpException.Config("smp is deactivated");
        }
        SmpCache cache = SmpCache.getInstance();
        cache.update(appId, pushMode, remoteConfig);
        cache.persist(app);
        Logger.info(TAG, "init " + cache);

        if (!prefs.isPpmtMigrated()) {
            prefs.migrateFromPpmt(app);
            MessageStore db = MessageStore.getInstance(app);
            if (db != null) {
                db.migrateLegacyDatabase(app);
                db.close();
            }
            prefs.markPpmtMigrated();
        }

        // The notice and marketing channels, which messages are checked against before they are shown.
        try {
            PushNotifier notifier = PushNotifier.createNotifier("1");
            notifier.getChannelId(app, 1);
            notifier.getChannelId(app, 2);
        } catch (NotificationException e) {
            Logger.error(TAG, "fail to create notification channels");
        }

        // A registration that starts uploads when it succeeds; a device already registered
        // refreshes its token and uploads after the init delay.
        SppPushRegistrar registrar = SppPushRegistrar.getInstance();
        registrar.onInitialize(app);
        registrar.enableFcmIfNeeded(app);
        if (!registrar.ensurePushRegistered(app) && SppPushRegistrar.isRegistered(app)) {
            ClientsUploadManager.scheduleInitUpload(app);
        }
    }
}
