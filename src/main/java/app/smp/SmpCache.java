/*
 * Keeps an in-memory copy of the app id, push mode, opt-in policy and sppAppId. The copy is filled
 * lazily from SmpPreferences, overwritten from a RemoteConfig by update, and written back by
 * persist. A getter reads storage only while its field is null, so a value set by update is served
 * from memory until persist saves it.
 */
package app.smp;

import android.content.Context;
import android.text.TextUtils;

import smp.OptInPolicy;
import smp.PushMode;
import smp.RemoteConfig;

import common.Logger;

/**
 * class for internal data cache
 */
public class SmpCache {
    public String appId;
    public OptInPolicy optInPolicy;
    public String sppAppId;
    public PushMode pushMode;

    /**
     * Set only by update from a RemoteConfig and never loaded or saved, so both stay false in a
     * new process until update gets a non-null config.
     */
    public boolean marketingEnabled;
    public boolean optIn;

    public static SmpCache instance;

    public static synchronized SmpCache getInstance() {
        if (instance == null) {
            instance = new SmpCache();
        }

        return instance;
    }

    public String getAppId(Context context) {
        if (appId == null) {
            appId = SmpPreferences.getInstance(context).getAid();
        }

        return appId;
    }

    public OptInPolicy getOptInPolicy(Context context) {
        if (optInPolicy == null) {
            optInPolicy = SmpPreferences.getInstance(context).getOptInPolicy();
        }

        return optInPolicy;
    }

    public PushMode getPushMode(Context context) {
        if (pushMode == null) {
            pushMode = SmpPreferences.getInstance(context).getPushMode();
        }

        return pushMode;
    }

    public String getSppAppId(Context context) {
        if (sppAppId == null) {
            sppAppId = SmpPreferences.getInstance(context).getSppAppId();
        }

        return sppAppId;
    }

    /**
     * appId and pushMode are assigned even when null, which makes the next getter reload them from
     * preferences. The config-derived fields change only for a non-null remoteConfig, and Logger
     * output is switched to match its opt-in flag.
     */
    public void update(String appId, PushMode pushMode, RemoteConfig remoteConfig) {
        this.appId = appId;
        this.pushMode = pushMode;

        if (remoteConfig != null) {
            this.optIn = remoteConfig.isOptIn();
            Logger.setEnabled(this.optIn);

            this.optInPolicy = remoteConfig.getOptInPolicy();
            this.sppAppId = remoteConfig.getSppAppId();
            this.marketingEnabled = remoteConfig.isMarketingEnabled();
        }
    }

    public boolean isMarketingEnabled() {
        return this.marketingEnabled;
    }

    public boolean isUserBased(Context context) {
        return OptInPolicy.USER_BASED.equals(getOptInPolicy(context));
    }

    /**
     * Writes back only non-null fields, so a field never loaded or set leaves its stored value
     * alone; pushMode must be checked because setPushMode calls name() on it.
     */
    public void persist(Context context) {
        SmpPreferences pref = SmpPreferences.getInstance(context);

        if (appId != null) {
            pref.setAid(getAppId(context));
        }

        if (optInPolicy != null) {
            pref.setOptInPolicy(getOptInPolicy(context));
        }

        if (sppAppId != null) {
            pref.setSppAppId(getSppAppId(context));
        }

        if (pushMode != null) {
            pref.setPushMode(pushMode);
        }
    }

    @Override
    public String toString() {
        // S: reports whether sppAppId is empty, not its value.
        return "D:" + optIn +
                ", O:" + optInPolicy +
                ", S:" + TextUtils.isEmpty(sppAppId) +
                ", M:" + marketingEnabled +
                ", P:" + PushMode.describe(pushMode);
    }
}
