/*
 * Version-aware wrappers for PackageManager and Bundle lookups that use the API 33 overloads when
 * they are available and fall back to the older calls below that level.
 */
package com.zendevia.utility

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import java.io.Serializable

/**
 * A null flags argument means no flags (0). On API 33 and above the Int is widened to Long for
 * ApplicationInfoFlags.
 */
fun Context.getApplicationInfoCompat(flags: Int? = null) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(flags?.toLong() ?: 0)
        )
    } else {
        packageManager.getApplicationInfo(packageName, flags ?: 0)
    }

fun Context.getPackageInfoCompat(flags: Int? = null) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags?.toLong() ?: 0))
    } else {
        packageManager.getPackageInfo(packageName, flags ?: 0)
    }

/**
 * The reified T supplies the class for the typed getter. Below API 33, the safe cast returns null
 * when the stored value is not a T.
 */
@Suppress("DEPRECATION")
inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, T::class.java)
    } else {
        getSerializable(key) as? T
    }
