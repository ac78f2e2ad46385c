/*
 * Base receiver for SPP push broadcasts. A registration-change action goes to
 * handleRegistrationResult, which checks the country, SMP activation and the app id. It then maps
 * the error and status extras to a SppPushRegistrar outcome: deactivation, success, failure or
 * deregistration. Any other action is treated as a push message and passed to PushMessageHandler.
 * The handler's listener calls back into the abstract onRegistrationResult and the overridable
 * shouldHandle and onCustomData hooks.
 */
package com.samsung.android.sdk.smp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.smp.SmpCache;
import app.smp.SmpPreferences;

import app.push.PushMessageHandler;
import app.push.SppPushRegistrar;

import common.AppInfo;
import common.Logger;

public abstract class SmpSppReceiver extends BroadcastReceiver
{
	public static final String TAG = "SmpSppReceiver";

	public boolean shouldHandle(String extra)
	{
		return true;
	}

	public void onCustomData(String payload, String extra)
	{
	}

	public abstract void onRegistrationResult(Context context, Intent data);

	public final void handleRegistrationResult(Context context, Intent intent)
	{
		if(!AppInfo.isSupportedCountry())
		{
			Logger.warning(TAG, "The current country code is not supported on this sdk. should check the sdk that you are importing.");
			return;
		}
		SmpPreferences sharedPref = SmpPreferences.getInstance(context);
		if(sharedPref.isDeactivated())
		{
			Logger.info(TAG, "onPushRegResult. smp is deactivated. do nothing");
			return;
		}

		String oldAppId = SmpCache.getInstance().getSppAppId(context);
		String appId = intent.getStringExtra("appId");

		// The broadcast must carry the cached SPP app id; with no cached id, every result is
		// rejected.
		if(oldAppId == null || !oldAppId.equals(appId))
		{
			Logger.fault(TAG, "onPushRegResult. appid not matched");
			return;
		}

		// Defaults used when the extras are missing: error 1000 and status 1. A bare intent
		// therefore follows the failure branch and reports "1000".
		int errorType = intent.getIntExtra("Error", 1000);

		int status = intent.getIntExtra("com.sec.spp.Status", 1);

		SppPushRegistrar registrar = SppPushRegistrar.getInstance();

		// Error 4017 takes precedence, so status 0 with error 4017 counts as deactivation, not
		// success.
		if(errorType == 4017 && (status == 0 || status == 2))
		{
			registrar.onSppDeactivated(context);
		}
		else if(status == 0)
		{
			String token = intent.getStringExtra("RegistrationID");
			// A success status without a token is turned into the SMP_5003 failure.
			if(TextUtils.isEmpty(token))
			{
				registrar.onRegistrationFailed(context, "spp", "SMP_5003", "SPP error. SPP Token is empty");
			}
			else
			{
				registrar.handleRegistrationSuccess(context, "spp", token);
			}
		}
		else if(status == 1)
		{
			// The numeric error code is reported as a string with an empty message. Status values
			// other than 0, 1 and 2 trigger no registrar call.
			registrar.onRegistrationFailed(context, "spp", "" + errorType, "");
		}
		else if(status == 2)
		{
			registrar.onDeregistration(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(context == null)
		{
			Logger.error(TAG, "context is null");
			return;
		}
		if(intent == null)
		{
			Logger.error(TAG, "intent is null");
			return;
		}

		// Everything downstream receives the application context; it is final so the anonymous
		// listener can capture it.
		final Context appContext = context.getApplicationContext();
		boolean registrationChanged = "com.sec.spp.RegistrationChangedAction".equals(intent.getAction());
		if(registrationChanged)
		{
			handleRegistrationResult(appContext, intent);
		}
		else
		{
			new PushMessageHandler().onSppMessageReceived(appContext, intent.getExtras(), new PushMessageHandler.PushMessageListener()
			{
				@Override
				public void onGeneralMessage()
				{
					// A general push message is passed on to the subclass together with the
					// original intent.
					onRegistrationResult(appContext, intent);
				}

				@Override
				public boolean isMarketingDisplayEnabled(String extra)
				{
					return shouldHandle(extra);
				}

				@Override
				public void onMarketingMessageHandled(String payload, String extra)
				{
					onCustomData(payload, extra);
				}
			});
		}
	}
}
