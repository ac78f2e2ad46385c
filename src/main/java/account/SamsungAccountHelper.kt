package account

import android.accounts.AccountManager
import android.content.Context

/**
 * The Samsung account signed in on the device, read through Android's AccountManager. The sign-in service that
 * would answer for the app's client id is not rebuilt: the user id is the name of the first account of the type.
 */
object SamsungAccountHelper {
    fun getAccountType(): String = "com.osp.app.signin"

    @Suppress("UNUSED_PARAMETER")
    fun getUserId(context: Context, clientId: String, packageName: String, accountType: String): String? =
        AccountManager.get(context).getAccountsByType(accountType).firstOrNull()?.name
}
