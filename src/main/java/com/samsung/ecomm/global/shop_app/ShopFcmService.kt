package com.samsung.ecomm.global.shop_app

import com.google.firebase.messaging.RemoteMessage
import com.samsung.adobe_sdk.AdobeFCMService
import com.samsung.android.sdk.smp.SmpFcmService

/**
 * The app's one FCM service (MESSAGING_EVENT): SMP messages ("ppmt" in the data) and tokens go to
 * the SMP SDK through SmpFcmService; every other message comes to [handleNotification].
 */
class ShopFcmService : SmpFcmService() {
    /** General (non-SMP) messages go on to the Adobe SDK's FCM service, which Android does not call itself. */
    override fun handleNotification(remotemessage: RemoteMessage) = AdobeFCMService().onMessageReceived(remotemessage)
}
