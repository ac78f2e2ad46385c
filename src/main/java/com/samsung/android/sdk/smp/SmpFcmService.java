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

    public boolean shouldDisplay(String s)
    {
        return true;
    }

    public void onCustomData(String s, String s1)
    {
    }

    public abstract void handleNotification(RemoteMessage remotemessage);

    @Override
    public final void onMessageReceived(final RemoteMessage message)
    {
        Map<String, String> map = message.getData();
        int i = message.getPriority();
        (new PushMessageHandler()).onMessageReceived(getApplicationContext(), map, i, new PushMessageHandler.PushMessageListener() {

            @Override
            public void onGeneralMessage()
            {
                handleNotification(message);
            }

            @Override
            public boolean isMarketingDisplayEnabled(String s1)
            {
                return shouldDisplay(s1);
            }

            @Override
            public void onMarketingMessageHandled(String s1, String s2)
            {
                onCustomData(s1, s2);
            }
        });
    }

    @Override
    public final void onNewToken(String s)
    {
        // Checked in this order: the country check runs before preferences are read, and a
        // deactivated SDK ignores the token entirely.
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
        String s1 = smppreferences.getPtype();
        // The token is stored and sent only when the saved push type is "fcm". Otherwise it is
        // only logged and then dropped.
        if("fcm".equals(s1))
        {
            Logger.info(TAG, "token refreshed");
            smppreferences.setPid(s);
            if(ClientsUploadManager.isUploadEnabled(context))
            {
                // The fail count is reset only when uploads are enabled, and always before the
                // upload starts.
                smppreferences.setUploadFailCount(0);
                ClientsUploadManager.startUpload(context, false);
            }
            PushSender.sendToken(context, "fcm", s);
            return;
        } else
        {
            Logger.info(TAG, (new StringBuilder()).append("token refreshed but push type is ").append(s1).append(". skip this").toString());
            Logger.verbose(TAG, (new StringBuilder()).append("new token : ").append(s).toString());
            return;
        }
    }

    public static final String TAG;
}
