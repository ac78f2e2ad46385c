/*
 * Reacts to account-change broadcasts by looking up the signed-in user id and comparing it with
 * the id the app last stored. Depending on the result, it asks the method channel to run a login
 * or a logout event. The stored id is then overwritten with the fresh one, so the next broadcast
 * is judged against it. Other actions are only logged.
 */
package com.samsung.ecomm.global.shop_app.receivers

import account.SamsungAccountHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.samsung.ecomm.global.shop_app.SamsungApp

class SamsungAccountBroadcastReceiver : BroadcastReceiver() {
    private val tag = "EcommSamsungAccount"
    private val logoutEventName = "OnSamsungAccountLogoutBroadcastEvent"
    private val loginEventName = "OnSamsungAccountLoginBroadcastEvent"

    override fun onReceive(context: Context, intent: Intent) {


        val infoText = "Action from SA Account: " + intent.action + "\n"
        Log.e(tag, infoText)


        // Only the key names are logged, not their values.
        if (intent.extras != null) {
            val extras = intent.extras!!
            for (key in extras.keySet()) {
                Log.d("myApplication", key + " is a key in the bundle")
            }
        }

        val application = SamsungApp
        // Unless both a channel and a client id are present, nothing below runs except the final
        // log line.
        if (application.getChannelOrNull() != null &&  application.getClientId() != null) {
            if (intent.action == "android.accounts.LOGIN_ACCOUNTS_CHANGED"){

                // A null result from this lookup is treated below as having no signed-in user.
                val samsungAccountUserId = SamsungAccountHelper.getUserId(context, application.getClientId()!!, "com.osp.app.signin",
                    SamsungAccountHelper.getAccountType())
                Log.e(tag, "received account change broadcast , new account id - ${samsungAccountUserId}, existing accountid - ${application.getExistingAccountId()} ")

                // Both ids present and equal means ignore. Both present but different means logout
                // only, with no login event for the new id. Only the new id present means login.
                // Only the stored id present means logout. Neither present means ignore.
                if (application.getExistingAccountId()  != null && samsungAccountUserId != null) {
                    val existingSamsungAccountId = application.getExistingAccountId()
                    if (existingSamsungAccountId == samsungAccountUserId) {
                        // Do nothing as both the user ids are same
                        Log.e(tag, "ignore broadcast as both user ids are same")
                    } else {
                        // User Id are different , perform logout
                        application.getChannelOrNull()!!.invokeMethod(logoutEventName, null)
                        Log.e(tag, "proceed with logout , existingSamsungAccountId & samsungAccountUserId are different")
                    }
                }else if (application.getExistingAccountId()  == null && samsungAccountUserId != null){
                    application.getChannelOrNull()!!.invokeMethod(loginEventName, null)
                    Log.e(tag, "proceed with login , existingSamsungAccountId is empty & samsungAccountUserId has some user id")
                } else if(samsungAccountUserId == null && application.getExistingAccountId()  != null){
                    application.getChannelOrNull()!!.invokeMethod(logoutEventName, null)
                    Log.e(tag, "proceed with logout , samsungAccountUserId is empty & existingSamsungAccountId has some user id")
                } else{
                    Log.e(tag, "ignore broadcast as both user ids are null")
                }
                // This runs after every branch above and passes null when the lookup found no id.
                application.setAccountId(samsungAccountUserId)


            }
        }

        // This is logged for every broadcast, even when the guard above skipped all channel calls.
        Log.e(tag, "Method channel invoke completed")
    }
}
