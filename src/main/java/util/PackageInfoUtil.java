/*
 * Wraps the package manager's two look-ups so that a package that is not installed gives null
 * instead of NameNotFoundException. Callers must check each result for null.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Package manager look-ups that answer null for a package that is not installed. */
public final class PackageInfoUtil {
    private PackageInfoUtil() {
    }

    /**
     * flags are passed through unchanged and choose which extra details the package manager fills
     * in.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
