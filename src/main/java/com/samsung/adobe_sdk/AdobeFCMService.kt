/*
 * Handles incoming Firebase pushes: each message goes first to
 * MessagingService.handleRemoteMessage, and only if that declines it is its data checked for a
 * source of adobe, whose _mId and _dId are passed to f_2.d. Token refreshes are only logged.
 */
package com.samsung.adobe_sdk

import android.util.Log
import com.adobe.marketing.mobile.MessagingService
import com.adobe.marketing.mobile.f_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale

class AdobeFCMService : FirebaseMessagingService() {

  override fun onMessageReceived(message: RemoteMessage) {
    super.onMessageReceived(message)

    Log.d(TAG, "Receive message from: ${message.from}")
    val dict = message.data
    // A true result returns early, so the source check below only sees unhandled messages.
    if (MessagingService.handleRemoteMessage(this, message)) {
      Log.d(TAG, "onMessageReceived - RemoteMessage handled by AEPMessagingService")
      return
    }

    if (dict.isNotEmpty() && dict.containsKey("source")) {
      val source = dict["source"].toString().lowercase(Locale.ROOT)
      if ("adobe" == source) {
        val adobeData = HashMap<String, String>()
        // A missing _mId or _dId yields the string "null" here, since toString is called on the
        // null lookup result.
        adobeData["_mId"] = dict["_mId"].toString()
        adobeData["_dId"] = dict["_dId"].toString()
        f_2.d(adobeData)
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    Log.d(TAG, "Refreshed token")
  }

  companion object {
    @JvmField
    val TAG: String = AdobeFCMService::class.java.simpleName
  }
}
