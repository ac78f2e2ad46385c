package app.smp2;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** The device id an SPS server issued, and the seed the server issues it from. */
public final class DeviceIds {
    private static final String PREF = "sps_device_id";

    private DeviceIds() {
    }

    /** The issued id, else this device's Android id. */
    public static String getSeed(Context context) {
        String id = context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE).getString(PREF, null);
        return TextUtils.isEmpty(id) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : id;
    }

    public static boolean setDeviceId(Context context, String id) {
        return context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE).edit().putString(PREF, id).commit();
    }
}
