/*
 * Foreground service that draws a full-screen popup message as an overlay window. onStartCommand
 * has two jobs: clearing the current popup, or validating the popup extras, inflating the template
 * and adding it to the WindowManager. A MessageLayout receives this service as its action, content
 * and result listener. Its callbacks report display, failure and retry results through
 * PopupDisplayer and PushSender, and broadcast clear or click intents. The fields set by the
 * latest start (message id, display id, start id and so on) are shared by every callback. The
 * close button, link selection, failures and the back key all end by calling stopSelf with the
 * stored start id.
 */
package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.exception.ConfigException;
import app.exception.ImageDecodeException;
import app.exception.InvalidMessageException;
import app.exception.NotificationException;

import app.smp.SmpPreferences;

import app.popup.MessageLayout;
import app.popup.PopupDisplayer;
import app.popup.PushNotifier;

import common.ErrorCode;

import java.util.ArrayList;

import common.AppInfo;
import common.Logger;
import common.PushSender;

@TargetApi(29)
public class SmpPopupService extends Service
    implements MessageLayout.ActionListener, MessageLayout.ContentListener, MessageLayout.ResultListener
{

    /**
     * Static accessors that let the anonymous root layout in createRootLayout read this service's
     * state and call dismiss.
     */
    public static String getMessageId(SmpPopupService smppopupservice)
    {
        return smppopupservice.messageId;
    }

    public static int getDisplayId(SmpPopupService smppopupservice)
    {
        return smppopupservice.displayId;
    }

    public static void removePopup(SmpPopupService smppopupservice)
    {
        smppopupservice.dismiss();
    }

    public static int getStartId(SmpPopupService smppopupservice)
    {
        return smppopupservice.startId;
    }

    /**
     * Shared by the clear path in onStartCommand, the back key handler and onDestroy, so it must
     * tolerate being called when nothing was ever shown.
     */
    public final void dismiss()
    {
        Context context = getApplicationContext();
        // Clears the displayed record only if it still holds this popup's id. Only a view that
        // addView gave a parent is removed, and nulling the fields makes a second call do nothing.
        if(displayId == PopupDisplayer.getDisplayedId(context))
            PopupDisplayer.setDisplayedId(context, -1);
        if(windowManager != null && popupView != null && popupView.getParent() != null)
            windowManager.removeView(popupView);
        windowManager = null;
        popupView = null;
    }

    /**
     * Prefers the channel stored under key 2 and falls back to key 1. Returns null when both are
     * missing or blocked; for example, a blocked key-2 channel and a valid key-1 channel yield the
     * key-1 id.
     */
    public final String getNotificationChannelId(Context context)
    {
        SmpPreferences smppreferences = SmpPreferences.getInstance(context);
        String marketingChannelId = smppreferences.getChannel(2);
        if(isChannelAvailable(context, marketingChannelId))
            return marketingChannelId;
        String noticeChannelId = smppreferences.getChannel(1);
        if(isChannelAvailable(context, noticeChannelId))
            return noticeChannelId;
        Logger.error(TAG, "getAvailableNotiChannelId. notification channel is not available");
        return null;
    }

    public final boolean isChannelAvailable(Context context, String channelId)
    {
        if(channelId == null)
            return false;
        // A NotificationException counts as unavailable, the same as a blocked channel.
        try
        {
            return !AppInfo.isChannelBlocked(context, channelId);
        }
        catch(NotificationException notificationexception)
        {
            return false;
        }
    }

    public final void startForegroundNotification(Context context, String channelId)
    {
        // Called on both the clear path and the display path, each time with the same fixed
        // notification id.
        Notification.Builder builder = new Notification.Builder(context, channelId);
        startForeground(9000999, builder.build(), 512);
    }

    @TargetApi(29)
    public final WindowManager.LayoutParams createLayoutParams()
    {
        // The -1 width and height are MATCH_PARENT, so the overlay window covers the whole screen.
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams(-1, -1, 2038, 0x40000, -2);
        layoutparams.gravity = 17;
        return layoutparams;
    }

    public final LinearLayout createRootLayout()
    {
        // Subclassing the root lets the popup react to the back key. inflate attaches the template
        // into this root, so the root is the view the WindowManager holds.
        return new LinearLayout(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent keyevent)
            {
                // Back key: notify the dismissal, remove the popup and stop. Every key event is
                // still passed on.
                if(keyevent.getKeyCode() == 4)
                {
                    Intent intent = PushNotifier.makeClearIntent(SmpPopupService.this, SmpPopupService.getMessageId(SmpPopupService.this), "2", SmpPopupService.getDisplayId(SmpPopupService.this));
                    sendBroadcast(intent);
                    SmpPopupService.removePopup(SmpPopupService.this);
                    // stopSelf(int) stops the service only if no newer start has arrived since the
                    // stored start id.
                    stopSelf(SmpPopupService.getStartId(SmpPopupService.this));
                }
                return super.dispatchKeyEvent(keyevent);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // The layout exists only after a successful display start, so configuration changes before
        // that are ignored.
        if(popupHelper != null)
            popupHelper.refreshSpacers();
    }

    @Override
    public void onContentReady()
    {
        if(popupView != null)
            popupView.setBackgroundColor(Color.argb(99, 0, 0, 0));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Cleared before dismiss so that no later configuration change can reach the released
        // layout.
        popupHelper = null;
        dismiss();
    }

    @Override
    public void onFailed(ErrorCode errorCode, String details)
    {
        // Only a first display reports the failure upstream; a repeated display just stops.
        if(isFirstDisplay)
            PopupDisplayer.sendFailResult(getApplicationContext(), messageId, errorCode, details);
        stopSelf(startId);
    }

    @Override
    public void onShown(Bundle bundle)
    {
        // Records this popup as displayed; dismiss later clears the record only if it still holds
        // this id.
        PopupDisplayer.setDisplayedId(getApplicationContext(), displayId);
        PopupDisplayer.sendSuccessResult(getApplicationContext(), messageId, clearTime, isFirstDisplay);
        CharSequence bodyText = null;
        String[] linkUris = null;
        if(bundle != null)
        {
            linkUris = bundle.getStringArray("link_uris");
            bodyText = bundle.getCharSequence("body_text");
        }
        // A null bundle is allowed and simply sends null body text and links with the display
        // event.
        PushSender.sendEvent(getApplicationContext(), "display", "popup", messageId, isFirstDisplay, null, bodyText, linkUris);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug(TAG, "onStartCommand");
        if(intent == null || intent.getExtras() == null)
        {
            Logger.error(TAG, "fail to display popup. intent null");
            stopSelf(startId);
            // 2 is START_NOT_STICKY, so the system does not restart the service with a null intent
            // after killing it. Every path in this method returns it.
            return 2;
        }
        if(intent.getBooleanExtra("extra_clear", false))
        {
            Logger.debug(TAG, "service is started to clear popup");
            startForegroundNotification(getApplicationContext(), getNotificationChannelId(getApplicationContext()));
            // Reads the fields from an earlier display start on this same instance. In a freshly
            // created service isFirstDisplay is still false, so no result is sent.
            if(isFirstDisplay)
                PopupDisplayer.sendNoActionResult(this, messageId);
            dismiss();
            stopSelf(startId);
            return 2;
        }
        Bundle bundle = intent.getBundleExtra("extra_popup");
        if(bundle == null)
        {
            Logger.error(TAG, "fail to display popup. data not found");
            stopSelf(startId);
            return 2;
        }
        // Kept so that every later stopSelf call and callback refers to this start.
        this.startId = startId;
        isFirstDisplay = intent.getBooleanExtra("extra_is_first_display", true);
        clearTime = intent.getLongExtra("extra_clear_time", -1L);
        messageId = bundle.getString("mid");
        displayId = bundle.getInt("displayid", -1);
        String channelId = intent.getStringExtra("extra_channel_id");
        int templateType = bundle.getInt("template_type");
        isPushLink = bundle.getBoolean("p_link", false);
        Logger.debug(TAG, (new StringBuilder()).append("startId:").append(startId).append(", isFirstDisplay:").append(isFirstDisplay).append(", clearTime:").append(clearTime).append(", mid:").append(messageId).append(", displayId:").append(displayId).append(", channelId:").append(channelId).append(", templateType: ").append(templateType).append(", isPLink:").append(isPushLink).toString());
        // Missing extras fall back to values that fail here. For example, a bundle without
        // "displayid" gives -1, and a missing clear time gives -1L; both are rejected.
        if(messageId == null || clearTime < 0L || displayId <= 0 || channelId == null)
        {
            Logger.error(TAG, "fail to display popup. invalid params");
            onFailed(ErrorCode.CLIENT_INTERNAL_ERROR, null);
            return 2;
        }
        try
        {
            // Foreground is entered before the window work, using the channel passed in the intent
            // rather than the one from getNotificationChannelId.
            startForegroundNotification(getApplicationContext(), channelId);
            windowManager = (WindowManager)getSystemService("window");
            // With a non-null root, inflate attaches the template to it and returns the root, so
            // popupView is the key-intercepting LinearLayout.
            popupView = ((LayoutInflater)getSystemService("layout_inflater")).inflate(PopupDisplayer.getPopupLayoutId(templateType), createRootLayout());
            popupHelper = new MessageLayout(templateType, messageId, windowManager, this, this, this);
            // The view is set up before addView. If anything throws first, no window is added, and
            // dismiss skips removing the parentless view.
            popupHelper.setupView(popupView, bundle);
            windowManager.addView(popupView, createLayoutParams());
        }
        catch(InvalidMessageException invalidmessageexception)
        {
            onFailed(ErrorCode.CLIENT_INTERNAL_ERROR, null);
            return 2;
        }
        catch(ConfigException configexception)
        {
            onFailed(ErrorCode.CLIENT_INTERNAL_ERROR, null);
            return 2;
        }
        catch(ImageDecodeException imagedecodeexception)
        {
            // Image decode failure is the only case that attaches a detail string to the failure
            // result.
            Logger.error(TAG, imagedecodeexception.toString());
            onFailed(ErrorCode.CLIENT_INTERNAL_ERROR, "img_decode_fail");
            return 2;
        }
        catch(Exception exception)
        {
            Logger.error(TAG, exception.toString());
            onFailed(ErrorCode.CLIENT_INTERNAL_ERROR, null);
            return 2;
        }
        return 2;
    }

    @Override
    public void onWebFailed()
    {
        // A failed web load reports a retry result instead of a failure and then stops.
        PopupDisplayer.sendRetryResult(getApplicationContext(), messageId, isFirstDisplay);
        stopSelf(startId);
    }

    @Override
    public void onWebStart()
    {
        // Color 0 is fully transparent, which removes the dim while web content loads;
        // onContentReady restores it.
        if(popupView != null)
            popupView.setBackgroundColor(0);
    }

    @Override
    public void onCloseClicked()
    {
        // Sends the same clear broadcast as the back key. Here the view is removed by onDestroy's
        // dismiss, once stopSelf actually stops the service.
        Intent intent = PushNotifier.makeClearIntent(this, messageId, "2", displayId);
        sendBroadcast(intent);
        stopSelf(startId);
    }

    @Override
    public void onLinksSelected(ArrayList<Bundle> arraylist)
    {
        // The click broadcast carries the selected link bundles and the p_link flag read at start.
        Intent intent = PushNotifier.makeClickIntent(this, messageId, isPushLink, arraylist);
        sendBroadcast(intent);
        stopSelf(startId);
    }

    public static final String TAG;
    public String messageId;
    public int displayId;
    /**
     * -1 when the intent lacks the extra, and such starts are rejected as invalid.
     */
    public long clearTime;
    public int startId;
    /**
     * Only true here do display, no-action and failure results get reported as first-display
     * results.
     */
    public boolean isFirstDisplay;
    public boolean isPushLink;
    public WindowManager windowManager;
    public MessageLayout popupHelper;
    public View popupView;

    static 
    {
        TAG = "SmpPopupService";
    }


}
