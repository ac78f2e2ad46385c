/*
 * Shared base for the two marketing display types. It provides static helpers for the app icon,
 * local image decoding, click and clear intents to SmpReceiver, and click-link extraction from a
 * message bundle. createNotifier picks the concrete displayer from the type string. On API 26 and
 * higher, getValidChannelId returns a channel id to post on: it reads the stored id or creates the
 * channel through getChannelId and createChannel, which also record the id in SmpPreferences. It
 * then checks that the channel exists in NotificationManager. Subclasses implement showing and
 * clearing.
 */
package app.popup;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.SmpReceiver;

import app.exception.ImageDecodeException;
import app.exception.IconException;
import app.exception.NotificationException;

import resource.ChannelIds;

import app.smp.SmpPreferences;

import java.util.ArrayList;
import java.util.Set;

import util.PackageInfoUtil;
import common.Logger;

public abstract class PushNotifier {
    public static final String TAG = "a";

    /**
     * Returns this app's launcher icon resource id; a negative id, or any exception while reading
     * the application info, is logged and becomes IconException.
     */
    public static int getSmallIcon(Context context) throws IconException {
        try {
            int res = PackageInfoUtil.getApplicationInfo(context, context.getPackageName(), 0).icon;
            if (res >= 0) {
                return res;
            } else {
                throw new IconException();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            throw new IconException();
        }
    }

    /**
     * The link is parsed as a Uri and only its path is decoded, so it must point to a local file
     * readable by BitmapFactory.
     */
    public static Bitmap decodeImage(String link) throws ImageDecodeException {
        Bitmap bitmap;
        if (link == null) {
            throw new ImageDecodeException("empty image url");
        }
        bitmap = BitmapFactory.decodeFile(Uri.parse(link).getPath());
        if (bitmap == null) {
            throw new ImageDecodeException(link + " can't be decoded");
        }
        return bitmap;
    }

    /**
     * Stops at the first link that cannot be decoded and throws, so callers get either every image
     * or none.
     */
    public static ArrayList<Bitmap> decodeImages(ArrayList<String> iconLinks) throws ImageDecodeException {
        ArrayList<Bitmap> images = new ArrayList<Bitmap>();
        for (String iconLink : iconLinks) {
            images.add(decodeImage(iconLink));
        }
        return images;
    }

    /**
     * Each link bundle goes into its own extra, click_link0, click_link1 and so on, in list order.
     */
    public static Intent makeClickIntent(Context context, String mid, boolean isPLink, ArrayList<Bundle> clickLinks) {
        Intent clickIntent = new Intent(context, SmpReceiver.class);
        clickIntent.setAction("com.samsung.android.sdk.smp.MARKETING_CLICK");
        clickIntent.putExtra("mid", mid);
        clickIntent.putExtra("p_link", isPLink);
        for (int i = 0; i < clickLinks.size(); i++) {
            clickIntent.putExtra("click_link" + i, clickLinks.get(i));
        }
        return clickIntent;
    }

    public static Intent makeClearIntent(Context context, String mid, String type, int displayId) {
        Intent clearIntent = new Intent(context, SmpReceiver.class);
        clearIntent.setAction("com.samsung.android.sdk.smp.MARKETING_CLEAR");
        clearIntent.putExtra("mid", mid);
        clearIntent.putExtra("display_id", displayId);
        clearIntent.putExtra("marketingType", type);
        return clearIntent;
    }

    /**
     * Returns null for any type other than "1" or "2", so callers must check the result.
     */
    public static PushNotifier createNotifier(String type) {
        if ("1".equals(type)) {
            return new NotificationDisplayer();
        } else if ("2".equals(type)) {
            return new PopupDisplayer();
        }
        return null;
    }

    /**
     * Reads base0 to base4 and stops at the first missing key; for example base0, base1 and base3
     * give a list of two.
     */
    public static ArrayList<Bundle> getClickLinks(Bundle bundle, String base) {
        ArrayList<Bundle> clickUrls = new ArrayList<Bundle>();
        for (int i = 0; i < 5; i++) {
            Bundle anUrl = bundle.getBundle(base + i);
            if (anUrl == null) {
                break;
            }
            clickUrls.add(anUrl);
        }
        return clickUrls;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(Context context, int type, String id, int nameRes, boolean enableVibrate) throws NotificationException {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.error(TAG, "create default channel error. notification manager null");
            throw new NotificationException();
        }

        Logger.debug(TAG, "create default channel - " + id);

        String name = context.getResources().getString(nameRes);
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        channel.enableVibration(enableVibrate);
        channel.enableLights(false);

        notificationManager.createNotificationChannel(channel);
        SmpPreferences.getInstance(context).setChannel(type, id);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final String getChannelId(Context context, int type) throws NotificationException {
        String channelId;
        // Types 1 and 2 call createChannel on every call, not only when no id is stored.
        switch (type) {
            case 2:
                channelId = "ppmt_marketing_cid";
                createChannel(context, type, channelId, ChannelIds.MARKETING_CHANNEL_NAME_RES_ID, false);
                break;
            case 1:
                channelId = "ppmt_notice_cid";
                createChannel(context, type, channelId, ChannelIds.NOTICE_CHANNEL_NAME_RES_ID, true);
                break;
            default:
                channelId = SmpPreferences.getInstance(context).getChannel(2);
                if (TextUtils.isEmpty(channelId)) {
                    channelId = getChannelId(context, 2);
                }
                break;
        }
        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public String getValidChannelId(Context context, int type) throws NotificationException {
        SmpPreferences pref = SmpPreferences.getInstance(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.error(TAG, "cannot show noti : notification manager null");
            throw new NotificationException();
        }

        String channelId = pref.getChannel(type);
        if (TextUtils.isEmpty(channelId)) {
            channelId = getChannelId(context, type);
        }
        if (manager.getNotificationChannel(channelId) == null) {
            Logger.error(TAG, "cannot show noti : channel is not created");
            throw new NotificationException();
        }
        return channelId;
    }

    public abstract boolean clearNotice(Context context, int displayId);

    public abstract void handleNotice(Context context, Bundle data, DisplayRecord record);

    /** Makes the link bundles inside the message bundle readable with this SDK's classes. */
    public void decodeBundleData(Bundle data) {
        data.setClassLoader(PushNotifier.class.getClassLoader());
    }

    /**
     * Logs every key and value on one verbose line, in the form [k1:v1,k2:v2,]; a null bundle logs
     * nothing.
     */
    public void logBundle(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (String key : keys) {
                sb.append(key).append(":").append(bundle.get(key)).append(",");
            }
            sb.append("]");
            Logger.verbose(TAG, "data:" + sb.toString());
        }
    }

}
