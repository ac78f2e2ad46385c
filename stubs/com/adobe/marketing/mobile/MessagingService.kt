// Stand-in for the Adobe messaging extension's push handler (not served): no Adobe messaging server sends to this
// app, so no push is one of its own and it declines each, leaving the caller to handle it.
package com.adobe.marketing.mobile

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

object MessagingService {
    @Suppress("UNUSED_PARAMETER")
    fun handleRemoteMessage(context: Context, message: RemoteMessage): Boolean = false
}
