/*
 * Reports whether the active network is connected; a missing manager or no active network gives
 * false.
 */
package core

import android.content.Context
import android.net.ConnectivityManager

class NetworkChecker(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isConnected() = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
