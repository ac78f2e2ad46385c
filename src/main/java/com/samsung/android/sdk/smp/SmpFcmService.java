/*
 * Base Firebase messaging service whose subclasses receive SMP push messages and token refreshes.
 * Incoming messages go to a PushMessageHandler along with a listener. The listener routes general
 * messages to handleNotification and marketing decisions to the overridable shouldDisplay and
 * onCustomData hooks. A refreshed token passes three checks before it is stored: the country must
 * be supported, SMP must be active, and the stored push type must be "fcm". A stored token is then
 * uploaded if uploads are enabled and is also sent on through PushSender.
 */
package com.samsung.android.sdk.smp;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.smp.SmpPreferences;

import app.push.PushMessageHandler;

import common.AppInfo;
import common.Logger;
import common.PushSender;

import app.smp2.ClientsUploadManager;

public abstract class SmpFcmService extends FirebaseMessagingService
{

    static
    {
        TAG = "SmpFcmService";
    }

    public SmpFcmService()
    {
    }

    /**
     * Default hook that lets every marketing message be displayed; subclasses can veto display
     * based on the extra string.
     */
    public boolean shouldDisplay(String extra)
    {
        return true;
    }

    public void onCustomData(String payload, String extra)
    {
    }

    public abstract void handleNotification(RemoteMessage remotemessage);

    @Override
    public final void onMessageReceived(final RemoteMessage message)
    {
        Map<String, String> map = message.getData();
        int priority = message.getPriority();
        (new PushMessageHandler()).onMessageReceived(getApplicationContext(), map, priority, new PushMessageHandler.PushMessageListener() {

            @Override
            public void onGeneralMessage()
            {
                handleNotification(message);
            }

            @Override
            public boolean isMarketingDisplayEnabled(String extra)
            {
                return shouldDisplay(extra);
            }

            @Override
            public void onMarketingMessageHandled(String payload, String extra)
            {
                onCustomData(payload, extra);
            }
        });
    }

    @Override
    public final void onNewToken(String token)
    {
        // Checked first, so an unsupported country skips even the preference lookup.
        if(!AppInfo.isSupportedCountry())
        {
            Logger.warning(TAG, "The current country code is not supported on this sdk. should check the sdk that you are importing.");
            return;
        }
        Context context = getApplicationContext();
        SmpPreferences smppreferences = SmpPreferences.getInstance(context);
        if(smppreferences.isDeactivated())
        {
            Logger.info(TAG, "token refreshed. smp is deactivated. do nothing");
            return;
        }
        String pushType = smppreferences.getPtype();
        // Only an FCM-typed registration adopts the new token; for any other stored type the token
        // is only logged and nothing is saved or sent.
        if("fcm".equals(pushType))
        {
            Logger.info(TAG, "token refreshed");
            smppreferences.setPid(token);
            if(ClientsUploadManager.isUploadEnabled(context))
            {
                // Resets the saved failure counter so that the upload for the new token starts
                // counting from zero.
                smppreferences.setUploadFailCount(0);
                ClientsUploadManager.startUpload(context, false);
            }
            PushSender.sendToken(context, "fcm", token);
            return;
        } else
        {
            Logger.info(TAG, (new StringBuilder()).append("token refreshed but push type is ").append(pushType).append(". skip this").toString());
            Logger.verbose(TAG, (new StringBuilder()).append("new token : ").append(token).toString());
            return;
        }
    }

    /**
     * Assigned in the static initializer above rather than inline.
     */
    public static final String TAG;
}
