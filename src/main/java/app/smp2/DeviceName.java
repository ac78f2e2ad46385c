package app.smp2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The name under which a test device shows on the SMP server, from the app's meta-data
 * com.samsung.android.sdk.smp.TEST_DEVICE_NAME; none on other devices. A test device uploads
 * every hour.
 */
public final class DeviceName {
    public static final String META_TEST_DEVICE_NAME = "com.samsung.android.sdk.smp.TEST_DEVICE_NAME";
    private static String name;

    private DeviceName() {
    }

    public static synchronized void init(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            name = meta == null ? null : meta.getString(META_TEST_DEVICE_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
        }
    }

    public static synchronized String getName() {
        return name;
    }

    public static synchronized boolean isShortUploadPeriod() {
        return name != null && !name.isEmpty();
    }
}
