/*
 * Answers questions about the device, the app and its settings by reading platform services, the
 * default Locale and Build fields, and keeps no state between calls. Many methods only call
 * another member and return its result, so changing the method they call changes what they return.
 * When a system service is missing, the lookup gives the negative answer (false, "", "none" or -1)
 * instead of throwing. The channel check is the one exception, because it throws
 * NotificationException. Package lookups turn NameNotFoundException into "", 0 or false.
 */
package common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import app.exception.NotificationException;

/** What the SMP SDK asks of the device, the app and its settings. */
public final class AppInfo {
    /** This SDK's version, and the same as a number (3.2.2 reads 3020200). */
    public static final String SDK_VERSION = "3.2.2";
    public static final int SDK_VERSION_CODE = 3020200;
    /** Meta-data in an app's manifest that gives the SMP SDK version it carries. */
    public static final String META_SDK_VERSION = "com.samsung.android.sdk.smp.version";

    private AppInfo() {
    }

    // push mode and country

    public static boolean isSupportedCountry() {
        return true;
    }

    public static boolean isCountrySupported() {
        return isSupportedCountry();
    }

    /** The device's country (ISO 3166), "" when unknown. */
    public static String getCountryIsoCode() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isSppOnly() {
        return false;
    }

    public static boolean isSppForceActivation() {
        return false;
    }

    public static boolean isDeviceUnsupported(Context context) {
        // Only the running API level is compared: anything below API 24 counts as unsupported, and
        // the context argument is not read.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isSpsSupported(Context context) {
        return false;
    }

    public static boolean isSpsEnabled(Context context) {
        return isSpsSupported(context);
    }

    public static boolean isClientsUploadDisabled(Context context) {
        return false;
    }

    // notification channels

    /** True when the channel with this id is blocked; a channel that does not exist throws. */
    public static boolean isChannelBlocked(Context context, String channelId) throws NotificationException {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // An empty id and a missing NotificationManager both throw the same exception as a channel
        // that was never created, so callers handle a single failure path.
        if (TextUtils.isEmpty(channelId) || nm == null) {
            throw new NotificationException("no channel");
        }
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        if (channel == null) {
            throw new NotificationException("channel " + channelId + " not created");
        }
        // The channel counts as blocked when the app's notifications are off as a whole, whatever
        // the channel says, or when the channel's importance is IMPORTANCE_NONE. A channel at
        // IMPORTANCE_LOW with app notifications on is not blocked.
        return !nm.areNotificationsEnabled() || channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    public static boolean isNotificationDisabled(Context context, String channelId) throws NotificationException {
        return isChannelBlocked(context, channelId);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        return nm != null && nm.areNotificationsEnabled();
    }

    public static boolean isNotificationDisplayed(Context context, int displayId) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return false;
        }
        // Matches on the notification id alone, ignoring tags, among the notifications this app
        // currently has posted.
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == displayId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDoNotDisturbOn(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Any filter above INTERRUPTION_FILTER_ALL (1) counts as on, so PRIORITY (2), NONE (3) and
        // ALARMS (4) return true. ALL and UNKNOWN (0) return false.
        return nm != null && nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    // device

    /** Language and country as "ko_KR". */
    public static String getLocaleString() {
        Locale locale = Locale.getDefault();
        // When no country is set, the result ends in the underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getLocale() {
        return getLocaleString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsName() {
        return "android";
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isUserBuild() {
        // Only the exact build type "user" matches, so "userdebug" and "eng" return false.
        return "user".equals(Build.TYPE);
    }

    public static String getCarrierCountry() {
        return getCountryIsoCode();
    }

    public static String getDeviceCountryCode() {
        return getCountryIsoCode();
    }

    /**
     * Reads an operator code whose first three digits are the MCC and whose rest is the MNC, so
     * "45005" gives "450" or "05". The network flag picks the registered network instead of the
     * SIM, and the mnc flag picks the tail.
     */
    private static String operator(Context context, boolean network, boolean mnc) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        String op = tm == null ? null : network ? tm.getNetworkOperator() : tm.getSimOperator();
        // A missing TelephonyManager, a null code or a code shorter than four characters yields
        // "", so the substring calls below never go out of range.
        if (op == null || op.length() < 4) {
            return "";
        }
        return mnc ? op.substring(3) : op.substring(0, 3);
    }

    public static String getMobileCountryCode(Context context) {
        return operator(context, false, false);
    }

    public static String getMobileNetworkCode(Context context) {
        return operator(context, false, true);
    }

    public static String getNetworkMcc(Context context) {
        return operator(context, true, false);
    }

    public static String getNetworkMnc(Context context) {
        return operator(context, true, true);
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Lowercases with Locale.US so that a default locale such as Turkish cannot turn "WIFI"
        // into a dotless form; "WIFI" becomes "wifi".
        return info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }

    public static int getSmallestScreenWidth(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean isFold() {
        return false;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    // app

    public static String getAppVersion(Context context) {
        try {
            // versionName can be null when the package declares none; only an unknown package name
            // maps to "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    /** The SMP SDK version that the package declares in its meta-data; 0 when none or not installed. */
    public static int getSdkVersion(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        // The calling app carries this SDK, so it gets the compiled version code without a
        // manifest read.
        if (packageName.equals(context.getPackageName())) {
            return SDK_VERSION_CODE;
        }
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt returns the default 0 when the key is absent or holds a non-int value,
            // such as the string "3.2.2".
            return meta == null ? 0 : meta.getInt(META_SDK_VERSION, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getTargetSdkLevel(Context context) {
        return getTargetSdkVersion(context);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebugMode(Context context) {
        // Tests the FLAG_DEBUGGABLE bit in the app's flags; any other flags set alongside it do
        // not affect the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // power

    public static boolean isPowerSavingMode(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isPowerSaver(Context context) {
        return isPowerSavingMode(context);
    }

    public static boolean isDataSaverMode(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Only RESTRICT_BACKGROUND_STATUS_ENABLED counts. DISABLED, and WHITELISTED (where this
        // app is exempt), return false.
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isDataSaver(Context context) {
        return isDataSaverMode(context);
    }

    public static boolean isBackgroundRestricted(Context context) {
        android.app.ActivityManager am = context.getSystemService(android.app.ActivityManager.class);
        // ActivityManager.isBackgroundRestricted exists from API 28, and the version test comes
        // first, so older devices return false without calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && am != null && am.isBackgroundRestricted();
    }

    /** The app's standby bucket (10 active ... 50 never), -1 before API 28. */
    public static int getStandbyBucket(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return -1;
        }
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        // getAppStandbyBucket needs API 28, which is why the version check above is there; a
        // missing service also gives -1.
        return usm == null ? -1 : usm.getAppStandbyBucket();
    }

    // contents

    /** The contents type for this screen: "type2" on a tablet-wide screen, else "type1". */
    public static String getContentsType(Context context) {
        return getResolutionType(context);
    }

    public static String getDeviceType(Context context) {
        return getResolutionType(context);
    }

    public static String getResolutionType(Context context) {
        // Tablet-wide means a smallest width of 600 dp or more: 600 gives "type2" and 599 gives
        // "type1".
        return getSmallestScreenWidth(context) >= 600 ? "type2" : "type1";
    }

    public static boolean supportsScreenOnTime(Context context) {
        return true;
    }
}
