/*
 * Builds a system notification from a push message Bundle, posts it, and cancels it again by
 * display id. handleNotice decodes the bundle and checks the display id. buildNotificationFromData
 * then validates types and required fields, and createNotification fills a Notification.Builder
 * with icon, text, an optional big-picture or big-text style, group, action buttons and optional
 * banner or flipper RemoteViews. Content and delete PendingIntents are attached afterwards, then
 * applyDefaults runs before NotificationManager.notify. When both the target SDK and the device
 * are at Android 12 (S) or later, click PendingIntents are resolved to activities through
 * LandingIntentFactory; otherwise they are broadcasts to SmpReceiver. The static
 * landingPageLaunchable flag is written while those intents are built and read once the
 * notification is posted; each failure is a checked exception that handleNotice turns into a
 * feedback code.
 */
package app.popup;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.sdk.smp.SmpReceiver;

import resource.DisplayIdProvider;
import resource.LayoutRes;
import resource.ResourceIds;
import resource.ResourceState;

import app.exception.ImageDecodeException;
import app.exception.NotificationException;
import app.exception.IconException;
import app.exception.ConfigException;
import app.exception.InvalidMessageException;
import app.exception.InvalidDataException;

import common.ErrorCode;
import common.DefaultValues;

import app.smp.SmpPreferences;
import app.landing.ActionInfo;
import app.landing.LandingIntentFactory;

import java.util.ArrayList;
import java.util.Iterator;

import util.PackageInfoUtil;
import common.AppInfo;
import common.Logger;
import common.PushSender;

public class NotificationDisplayer extends PushNotifier {
  public static final String TAG = "c";

  /**
   * Static, so it is shared by every instance and every message; its last write before
   * handleNotice reads it decides whether success is reported with a null detail or with
   * "landing_page_may_not_launchable".
   */
  public static boolean landingPageLaunchable = false;

  /**
   * Returns an empty list when the button bundle is missing; otherwise reads "click_link0" to
   * "click_link4" in order and stops at the first gap, so links 0, 1 and 3 yield only two bundles.
   */
  public static ArrayList<Bundle> getButtonClickLinks(Bundle data, String notificationButton, int index) {
    ArrayList<Bundle> clickLinkBundles = new ArrayList<>();
    Bundle buttonData = data.getBundle(notificationButton + index);
    if (buttonData == null) {
      return clickLinkBundles;
    }
    for (int i = 0; i < 5; i++) {
      Bundle clickLink = buttonData.getBundle("click_link" + i);
      if (clickLink == null) {
        break;
      }
      clickLinkBundles.add(clickLink);
    }
    return clickLinkBundles;
  }

  /**
   * Stops at the first missing index, so at most three children are returned, and with only key0
   * and key2 present just key0's bundle comes back.
   */
  public static ArrayList<Bundle> getIndexedBundles(Bundle data, String key) {
    ArrayList<Bundle> bundles = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      Bundle child = data.getBundle(key + i);
      if (child == null) {
        break;
      }
      bundles.add(child);
    }
    return bundles;
  }

  /**
   * A drawable without a positive intrinsic size makes Bitmap.createBitmap throw, which
   * loadAppIconBitmap converts into an IconException.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    // Non-bitmap drawables, such as adaptive icons, are drawn onto a new ARGB_8888 bitmap that
    // matches their intrinsic width and height.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * Any failure, whether the package lookup, icon loading or bitmap conversion, is logged and
   * becomes IconException; handleNotice reports that as CLIENT_INTERNAL_ERROR with
   * "app_icon_not_found".
   */
  public static Bitmap loadAppIconBitmap(Context context) throws IconException {
    try {
      return drawableToBitmap(PackageInfoUtil.getApplicationInfo(context, context.getPackageName(), 0)
          .loadIcon(context.getPackageManager()));
    } catch (Exception e) {
      Logger.e(TAG, e.toString());
      throw new IconException();
    }
  }

  public final Notification.Builder createNotificationBuilder(Context context, Bundle data) throws NotificationException {
    // A missing "channel_type" becomes -1; getValidChannelId may throw NotificationException,
    // which handleNotice reports as PUSH_CHANNEL_NOT_CREATED.
    int channelType = data.getInt("channel_type", -1);
    String channelId = getValidChannelId(context, channelType);
    return new Notification.Builder(context, channelId);
  }

  /**
   * Broadcast used for button clicks before Android 12. Indexes 0 to 2 select their own action and
   * click feedback; any other index leaves the action null and the feedback CLICKED.
   */
  public final Intent createButtonClickIntent(String mid, int buttonIndex, ArrayList<Bundle> clickLinkBundles,
      int notificationId, Context context, boolean isPushLink) {

    Intent intent = new Intent(context, SmpReceiver.class);

    ErrorCode clickFeedback = ErrorCode.CLICKED;
    String action = null;
    switch (buttonIndex) {
      case 0:
        clickFeedback = ErrorCode.CLICKED_BUTTON_1;
        action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_1_CLICK";
        break;
      case 1:
        clickFeedback = ErrorCode.CLICKED_BUTTON_2;
        action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_2_CLICK";
        break;
      case 2:
        clickFeedback = ErrorCode.CLICKED_BUTTON_3;
        action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_3_CLICK";
        break;
    }
    intent.setAction(action);
    intent.putExtra("mid", mid);
    intent.putExtra("p_link", isPushLink);
    intent.putExtra("feedback_event", clickFeedback.getCode());
    intent.putExtra("displayid", notificationId);
    // The links keep their "click_linkN" numbering, so the receiver sees them in the same order as
    // the message.
    for (int j = 0; j < clickLinkBundles.size(); j++) {
      intent.putExtra("click_link" + j, clickLinkBundles.get(j));
    }
    return intent;
  }

  public final PendingIntent createButtonClickPendingIntent(String mid, int buttonIndex, ArrayList<Bundle> clickLinkBundles,
      int notificationId, Context context, boolean isPushLink) throws InvalidDataException, ConfigException {
    // Both conditions must hold: an app targeting API 30 on an Android 12 device still takes the
    // broadcast path below.
    if (AppInfo.getTargetSdkVersion(context) >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return buildLinkClickPendingIntent(context, mid, notificationId, clickLinkBundles, true, isPushLink, buttonIndex);
    } else {
      // The request code is the notification id, as for the content intent; the button-specific
      // action keeps this intent apart from others that share that code.
      return PendingIntent.getBroadcast(context, notificationId, createButtonClickIntent(mid, buttonIndex, clickLinkBundles, notificationId, context, isPushLink),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  public final String getNotificationGroup(Context context) {
    // An empty group key leaves the notification ungrouped, because createNotification only calls
    // setGroup for non-empty keys.
    return SmpPreferences.getInstance(context).getNotiGroup();
  }

  /**
   * Each flipper page uses this layout; both branches throw InvalidMessageException when the
   * contents type is "type3".
   */
  public final int getFlipperLayoutId(Context context, boolean isExpanded) throws InvalidMessageException {
    if (isExpanded) {
      return getExpandedFlipperLayoutId(context);
    }
    return getBannerLayoutId(context);
  }

  public final RemoteViews createFlipperViews(Context context, Bundle data, boolean isExpanded)
      throws ImageDecodeException, ConfigException, InvalidMessageException {
    // Expanded flippers read the "e_" keys and collapsed ones read the "f_" keys, so one message
    // can carry both.
    ArrayList<String> flipperImgPaths = null;
    if (isExpanded) {
      flipperImgPaths = data.getStringArrayList("e_flip_path");
    } else {
      flipperImgPaths = data.getStringArrayList("f_flip_path");
    }
    if (flipperImgPaths == null) {
      Logger.e(TAG, "fail to make notification. flipper paths null");
      throw new ConfigException();
    }
    ArrayList<Bitmap> flipperBitmaps = decodeImages(flipperImgPaths);

    int flipperPeriod = 0;
    if (isExpanded) {
      flipperPeriod = data.getInt("e_flip_period");
    } else {
      flipperPeriod = data.getInt("f_flip_period");
    }
    // getInt returns 0 for an absent period, so a missing period fails here in the same way as a
    // negative one.
    if (flipperPeriod <= 0 || flipperBitmaps.size() <= 0) {
      Logger.e(TAG, "fail to make notification. invalid flipper period, images");
      throw new ImageDecodeException();
    }
    int flipAnim = 0;
    if (isExpanded) {
      flipAnim = data.getInt("e_flip_anim", 0);
    } else {
      flipAnim = data.getInt("f_flip_anim", 0);
    }
    RemoteViews customContentViews =
        new RemoteViews(context.getPackageName(), LayoutRes.flipperContainer);
    // Only the flipper matching the animation code is made visible, and every image becomes one
    // child page in path order.
    int flipperViewId = getFlipAnimationViewId(flipAnim);
    customContentViews.setViewVisibility(flipperViewId, View.VISIBLE);
    // ViewFlipper.setFlipInterval takes milliseconds, so a period of 3000 turns the page every
    // three seconds.
    customContentViews.setInt(flipperViewId, "setFlipInterval", flipperPeriod);

    Iterator<Bitmap> bitmapItr = flipperBitmaps.iterator();
    while (bitmapItr.hasNext()) {
      // Each page needs its own RemoteViews because each one carries a different bitmap.
      RemoteViews flipCustomContentViews =
          new RemoteViews(context.getPackageName(), getFlipperLayoutId(context, isExpanded));
      if (isExpanded) {
        flipCustomContentViews.setImageViewBitmap(ResourceIds.expandedImage, bitmapItr.next());
      } else {
        flipCustomContentViews.setImageViewBitmap(ResourceIds.bannerImage, bitmapItr.next());
      }
      customContentViews.addView(flipperViewId, flipCustomContentViews);
    }
    return customContentViews;
  }

  public final int getFlipAnimationViewId(int flipAnim) {
    // Code 0 and any unknown code both fall back to the default flipper.
    switch (flipAnim) {
      case 1:
        return ResourceIds.flipperAnim1;
      case 2:
        return ResourceIds.flipperAnim2;
      case 3:
        return ResourceIds.flipperAnim3;
      case 0:
      default:
        return ResourceIds.flipperDefault;
    }
  }

  public final void setBasicContent(Context context, Notification.Builder builder, Bundle data)
      throws ImageDecodeException, ConfigException, IconException {
    String contentTitle = data.getString("content_title");
    String contentText = data.getString("content_text");
    // Title and text are both required even for styled notifications, because the style setters
    // call this method first.
    if (contentTitle == null || contentText == null) {
      Logger.e(TAG, "fail to build basic notification. invalid params");
      throw new ConfigException();
    }

    // The icon is decoded or loaded before "noti_big_icon" is checked, so a failure aborts the
    // build even when the icon would not be shown.
    Bitmap largeIcon = null;
    String largeIconPath = data.getString("large_icon");
    if (!TextUtils.isEmpty(largeIconPath)) {
      largeIcon = decodeImage(largeIconPath);
    } else {
      largeIcon = loadAppIconBitmap(context);
    }

    // getBoolean defaults to false, so without the key no large icon is set.
    boolean showLargeIcon = data.getBoolean("noti_big_icon");
    if (showLargeIcon) {
      builder.setContentTitle(contentTitle)
          .setContentText(contentText)
          .setLargeIcon(largeIcon);
    } else {
      builder.setContentTitle(contentTitle)
          .setContentText(contentText);
    }
  }

  public final void setBigPictureStyle(Context context, Notification.Builder builder, Bundle data)
      throws ImageDecodeException, ConfigException, IconException {
    // Runs first so the title, text and icon are set; the style is then layered on top of them.
    setBasicContent(context, builder, data);

    String summaryText = data.getString("content_text");
    String bigPicturePath = data.getString("big_picture");
    if (summaryText == null || TextUtils.isEmpty(bigPicturePath)) {
      Logger.e(TAG, "fail to build bigpicture notification. invalid map");
      throw new ConfigException();
    }
    Bitmap bigPicture = decodeImage(bigPicturePath);
    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
        .bigPicture(bigPicture)
        .setSummaryText(summaryText);
    builder.setStyle(bigPictureStyle);

    String expandedContentText = data.getString("sub_content_text");
    // When present, this replaces only the collapsed text; the picture's summary stays
    // "content_text".
    if (expandedContentText != null) {
      builder.setContentText(expandedContentText);
    }
  }

  public final void setBigTextStyle(Context context, Notification.Builder builder, Bundle data)
      throws ImageDecodeException, ConfigException, IconException {
    setBasicContent(context, builder, data);

    String textMap = data.getString("content_text");
    if (textMap == null) {
      Logger.e(TAG, "fail to build bigtext notification. invalid map");
      throw new ConfigException();
    }

    // The expanded text is the same "content_text" as the collapsed line, unless
    // "sub_content_text" replaces the collapsed one below.
    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
        .bigText(textMap);
    builder.setStyle(bigTextStyle);

    String expandedContentText = data.getString("sub_content_text");
    if (expandedContentText != null) {
      builder.setContentText(expandedContentText);
    }
  }

  /**
   * Buttons come from "noti_button0" to "noti_button2". Index i selects both the button's links
   * and its PendingIntent, and a failure on any button aborts the whole notification.
   */
  public final void addActionButtons(Notification.Builder builder, Bundle data, int notificationId, Context context)
      throws InvalidDataException, ConfigException {
    String mid = data.getString("mid");
    ArrayList<Bundle> buttonBundles = getIndexedBundles(data, "noti_button");
    final boolean isPushLink = data.getBoolean("p_link", false);

    for (int i = 0; i < buttonBundles.size(); i++) {
      String title = buttonBundles.get(i).getString("title");
      PendingIntent actionPendingIntent = createButtonClickPendingIntent(mid, i, getButtonClickLinks(data, "noti_button", i), notificationId, context, isPushLink);
      Notification.Action action =
          new Notification.Action.Builder(null, title, actionPendingIntent).build();
      builder.addAction(action);
    }
  }

  public final void applyDefaults(Context context, Notification notification) {
    // Assigning flags replaces any flags the builder set, so FLAG_AUTO_CANCEL is the only flag
    // left.
    notification.when = 0;
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    SmpPreferences prefs = SmpPreferences.getInstance(context);
    int notiColor = prefs.getNotiColor();
    // A stored color of 0 means none was configured, and the builder's color is kept.
    if (notiColor != 0) {
      notification.color = notiColor;
    }

    // Without a channel, alerting is configured on the notification itself
    if (notification.getChannelId() == null) {
      notification.priority = Notification.PRIORITY_MAX;

      if (context != null) {
        SmpPreferences alertPrefs = SmpPreferences.getInstance(context);
        if (alertPrefs.isNotiVibrateEnabled()) {
          long[] vibratePattern = alertPrefs.getNotiVibratePattern();
          if (vibratePattern == null) {
            // Without a stored pattern, the system default vibration is used instead of none.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
          } else {
            notification.vibrate = vibratePattern;
          }
        }

        if (alertPrefs.isNotiSoundEnabled()) {
          String soundUri = alertPrefs.getNotiSoundUri();
          // An empty or missing sound URI selects the default notification sound.
          if (TextUtils.isEmpty(soundUri)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
          } else {
            notification.sound = Uri.parse(soundUri);
          }
        }
      }
    }
  }

  @Override
  public boolean clearNotice(Context context, int notificationId) {
    Logger.i(TAG, "clear notification in the noti bar. displayId : " + notificationId);
    // Ids of 0 or less are never cancelled, and false is returned so the caller knows nothing was
    // cleared.
    if (context == null || notificationId <= 0) {
      return false;
    }
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.cancel(notificationId);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void handleNotice(Context context, Bundle data, DisplayRecord displayRecord) {
    if (data == null) {
      Logger.e(TAG, "fail to display. data null");
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
      return;
    }
    // Runs before any key is read, so every lookup below sees the decoded values.
    decodeBundleData(data);

    int notificationId = data.getInt("displayid", -1);
    // Only negative ids are rejected, so 0 is displayed here, although clearNotice ignores ids
    // of 0 or less.
    if (notificationId < 0) {
      Logger.e(TAG, "fail to display. invalid displayid");
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
      return;
    }

    try {
      // The notification is built in full, then the defaults are applied, and only then is it
      // posted; any exception before notify means nothing is shown.
      Notification notification = buildNotificationFromData(context, data, notificationId);
      applyDefaults(context, notification);

      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(notificationId, notification);

      // landingPageLaunchable now holds the value written while this notification's click intents
      // were built.
      displayRecord.handleDisplaySuccess(context, landingPageLaunchable == true ? null : "landing_page_may_not_launchable", true);

      String logText =  data.getString("content_title");
      // Falls back to the ticker when the title is empty; the ticker is always present, because
      // buildNotificationFromData rejects empty tickers.
      if (TextUtils.isEmpty(logText)) {
        logText = data.getString("ticker");
      }
      String additionalInfo = data.getString("content_text", null);
      String[] linkUris = data.getStringArray("link_uris");
      PushSender.logEvent(context, "display", "noti",
          displayRecord.getMid(), displayRecord.isFirstDisplay(), logText, additionalInfo, linkUris);
    } catch (NotificationException e) {
      displayRecord.reportFeedback(context, ErrorCode.PUSH_CHANNEL_NOT_CREATED, null);
    } catch (ImageDecodeException | OutOfMemoryError e) {
      Logger.e(TAG, e.toString());
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, "img_decode_fail");
    } catch (IconException e) {
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, "app_icon_not_found");
    } catch (InvalidMessageException e) {
      displayRecord.reportFeedback(context, ErrorCode.UNSUPPORTED_TYPE, null);
    } catch (InvalidDataException e) {
      // The message is passed as the detail, for example "landing_page_error" when no click link
      // produced an intent.
      displayRecord.reportFeedback(context, ErrorCode.CONTENTS_FILE_ERROR, e.getMessage());
    } catch (Exception e) {
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
    }
  }

  /**
   * fType 1 sets plain text, and 2 or 3 replace the collapsed view with a banner or flipper; eType
   * 2 and 4 add a style, and 5 adds an expanded flipper view.
   */
  public final Notification createNotification(Context context, int fType, int eType, int smallIconType,
      String smallIconPath, String ticker, Bundle data, int notificationId)
      throws ImageDecodeException, ConfigException, NotificationException, IconException, InvalidMessageException, InvalidDataException {
    Notification.Builder builder = createNotificationBuilder(context, data)
        .setOngoing(false)
        .setTicker(ticker);

    // A small-icon image path takes precedence over the resource id.
    if (!TextUtils.isEmpty(smallIconPath)) {
      Bitmap bitmap = decodeImage(smallIconPath);
      builder.setSmallIcon(Icon.createWithBitmap(bitmap));
    } else {
      builder.setSmallIcon(smallIconType);
    }

    // Only fType 1 sets text here; the style setters for eType 2 and 4 set it again themselves.
    if (fType == 1) {
      setBasicContent(context, builder, data);
    }

    switch (eType) {
      case 2:
        setBigPictureStyle(context, builder, data);
        break;
      case 4:
        setBigTextStyle(context, builder, data);
        break;
    }

    String groupKey = getNotificationGroup(context);
    if (!TextUtils.isEmpty(groupKey)) {
      builder.setGroup(groupKey);
    }

    // Buttons are added before the custom views, because buildNotification finishes the builder.
    addActionButtons(builder, data, notificationId, context);

    RemoteViews customContentViews = createCustomContentViews(context, fType, data);
    RemoteViews customBigContentViews = createExpandedViews(context, eType, data);
    return buildNotification(builder, customContentViews, customBigContentViews);
  }

  public final int getBannerLayoutId(Context context) throws InvalidMessageException {
    String contentsType = AppInfo.getContentsType(context);
    // "type3" is rejected, "type2" selects its own layout, and any other value, null included,
    // gets the default banner layout.
    if ("type3".equals(contentsType)) {
      Logger.e(TAG, "fail to get banner or viewflipper layout id. invalid contents type : " + contentsType);
      throw new InvalidMessageException();
    } else if ("type2".equals(contentsType)) {
      return LayoutRes.bannerItemType2;
    }
    return LayoutRes.bannerItem;
  }

  public final RemoteViews createBannerViews(Context context, Bundle data)
      throws ImageDecodeException, ConfigException, InvalidMessageException {
    String bannerPath = data.getString("banner");
    // Only a null path is rejected here; an empty path is passed on to decodeImage.
    if (bannerPath == null) {
      Logger.e(TAG, "fail to make notification. banner path null");
      throw new ConfigException();
    }
    Bitmap banner = decodeImage(bannerPath);
    RemoteViews customContentViews = new RemoteViews(context.getPackageName(), getBannerLayoutId(context));
    customContentViews.setImageViewBitmap(ResourceIds.bannerImage, banner);
    return customContentViews;
  }

  public final RemoteViews createExpandedViews(Context context, int eType, Bundle data)
      throws ConfigException, ImageDecodeException, InvalidMessageException {
    RemoteViews expandedViews = null;
    // Only eType 5 produces a custom expanded view; other values return null, so the standard
    // expanded layout is kept.
    switch (eType) {
      case 5:
        expandedViews = createFlipperViews(context, data, true);
    }
    return expandedViews;
  }

  public final PendingIntent createContentIntent(Context context, String mid, int notificationId, boolean isPushLink,
                                            ArrayList<Bundle> clickLinkBundles)
      throws InvalidDataException, ConfigException {
    // Uses the same Android 12 check as the button intents, so the content intent and the buttons
    // always take the same path.
    if (AppInfo.getTargetSdkVersion(context) >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return buildLinkClickPendingIntent(context, mid, notificationId, clickLinkBundles, false, isPushLink);
    } else {
      Intent intent = makeClickIntent(context, mid, isPushLink, clickLinkBundles);
      // On the broadcast path, no landing intent is resolved here, and the flag is simply set to
      // true.
      landingPageLaunchable = true;
      return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
  }

  @TargetApi(Build.VERSION_CODES.S)
  public PendingIntent buildLinkClickPendingIntent(Context context, String mid, int notificationId,
                                            ArrayList<Bundle> clickLinkBundles, boolean isButton, boolean isPushLink)
      throws InvalidDataException, ConfigException {
    // Passes -1 as the button index, so the content intent gets no identifier.
    return buildLinkClickPendingIntent(context, mid, notificationId, clickLinkBundles, isButton, isPushLink, -1);
  }

  /**
   * Checks the links in order. The first "ignore" link returns the delete intent and leaves the
   * flag unchanged. The first link that LandingIntentFactory resolves with the fourth argument
   * true wins. If none resolves, the first link is retried with false, and a null result throws
   * InvalidDataException("landing_page_error").
   */
  @TargetApi(Build.VERSION_CODES.S)
  private PendingIntent buildLinkClickPendingIntent(Context context, String mid, int notificationId,
                                            ArrayList<Bundle> clickLinkBundles, boolean isButton, boolean isPushLink, int buttonIndex)
      throws InvalidDataException, ConfigException {
    Logger.d(TAG, mid, "get click pending intent. isButton:" + isButton + ", isPLink:" + isPushLink);
    LandingIntentFactory landingIntentFactory = new LandingIntentFactory(LandingIntentFactory.RunType.RUN_VIA_NOTIFICATION);
    ActionInfo firstLinkBundle = null;
    for (Bundle bundle : clickLinkBundles) {
      ActionInfo actionInfo = ActionInfo.fromBundle(bundle);
      if ("ignore".equals(actionInfo.getType())) {
        Logger.d(TAG, mid, "click intent : switch to delete intent. link type:" + actionInfo.getType());
        return createDeleteIntent(context, mid, notificationId);
      }
      Intent intent = landingIntentFactory.getLandingIntent(context, mid, actionInfo, true, isButton, isPushLink);
      if (intent != null) {
        landingPageLaunchable = true;
        return buildActivityPendingIntent(context, notificationId, intent, buttonIndex);
      } else {
        // Records the first unresolved link so the fallback retries it; with links A and B both
        // unresolved, A is retried.
        if (firstLinkBundle == null) {
          firstLinkBundle = actionInfo;
        }
      }
    }
    // For a button with no links, firstLinkBundle is still null when it reaches this call.
    Intent intent = landingIntentFactory.getLandingIntent(context, mid, firstLinkBundle, false, isButton, isPushLink);
    if (intent == null) {
      Logger.w(TAG, mid, "fail to get click intent. nothing supported");
      throw new InvalidDataException("landing_page_error");
    } else {
      Logger.v(TAG, mid, "landing page may not be launchable");
      // The fallback intent counts as possibly unlaunchable, so handleNotice adds
      // "landing_page_may_not_launchable".
      landingPageLaunchable = false;
      return buildActivityPendingIntent(context, notificationId, intent, buttonIndex);
    }
  }

  /** A button's intent gets its own identifier, so it is not the same PendingIntent as the content's. */
  @TargetApi(Build.VERSION_CODES.S)
  private static PendingIntent buildActivityPendingIntent(Context context, int notificationId, Intent intent, int buttonIndex) {
    if (buttonIndex >= 0) {
      intent.setIdentifier("button" + buttonIndex);
    }
    // Apps that target Android 12 must state mutability, which is why FLAG_IMMUTABLE is set;
    // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
    return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public final RemoteViews createCustomContentViews(Context context, int fType, Bundle data)
      throws ConfigException, ImageDecodeException, InvalidMessageException {
    RemoteViews customContentViews = null;
    // fType 2 gives a banner and 3 a collapsed flipper; any other type returns null and keeps the
    // builder's text layout.
    switch (fType) {
      case 2:
        customContentViews = createBannerViews(context, data);
        break;
      case 3:
        customContentViews = createFlipperViews(context, data, false);
        break;
    }
    return customContentViews;
  }

  public final Notification buildNotification(Notification.Builder builder, RemoteViews customContentViews,
      RemoteViews customBigContentViews) {
    // Null views are skipped, so the standard layouts stay in place.
    if (customContentViews != null) {
      builder.setCustomContentView(customContentViews);
    }
    if (customBigContentViews != null) {
      builder.setCustomBigContentView(customBigContentViews);
    }
    return builder.build();
  }

  public final PendingIntent createDeleteIntent(Context context, String mid, int notificationId) {
    Intent intent = makeClearIntent(context, mid, "1", notificationId);
    // Also serves as the click intent when a link has type "ignore"; it is a broadcast keyed by
    // the notification id, like the other intents.
    return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public final int getExpandedFlipperLayoutId(Context context) throws InvalidMessageException {
    String contentsType = AppInfo.getContentsType(context);
    // Unlike the banner layout, "type2" has no variant here, so every type except "type3" gets the
    // same expanded flipper layout.
    if ("type3".equals(contentsType)) {
      Logger.e(TAG, "fail to get expanded viewflipper layout id. invalid contents type : " + contentsType);
      throw new InvalidMessageException();
    }
    return LayoutRes.expandedFlipperItem;
  }

  public final Notification buildNotificationFromData(Context context, Bundle data, int notificationId)
      throws ConfigException, ImageDecodeException, NotificationException, IconException,
      InvalidMessageException, InvalidDataException {
    int fType = data.getInt("f_type", -1);
    int eType = data.getInt("e_type", -1);
    // Absent types become -1, and RangeChecker decides whether that combination is accepted.
    if (!DefaultValues.RangeChecker.isSupportedType(fType, eType)) {
      Logger.e(TAG, "fail to get notification. not supported type");
      throw new ConfigException();
    }

    String mid = data.getString("mid");
    String ticker = data.getString("ticker");
    int smallIconType = 0;
    try {
      // A positive provided id overrides the app's own small icon; a StateException from either
      // lookup becomes ConfigException.
      smallIconType = DisplayIdProvider.getProvidedId() > 0 ? DisplayIdProvider.getProvidedId() : getSmallIcon(context);
    } catch (ResourceState.StateException e) {
      Logger.e(TAG, "fail to get notification. IllegalStateException. " + e.toString());
      throw new ConfigException();
    }
    String smallIconPath = data.getString("small_icon");
    ArrayList<Bundle> clickLinkBundles = getClickLinks(data, "click_link");

    // A message needs an id, a ticker and at least one "click_link" bundle; without links the
    // content intent could not be built.
    if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ticker)
        || clickLinkBundles.size() == 0) {
      Logger.e(TAG, "fail to get notification. invalid data");
      throw new ConfigException();
    }
    final boolean isPushLink = data.getBoolean("p_link", false);

    // Buttons are built inside createNotification before the content intent below, so the content
    // intent makes the last write to landingPageLaunchable.
    Notification notification = createNotification(
        context, fType, eType, smallIconType, smallIconPath, ticker, data, notificationId);
    notification.contentIntent = createContentIntent(context, mid, notificationId, isPushLink, clickLinkBundles);
    notification.deleteIntent = createDeleteIntent(context, mid, notificationId);
    return notification;
  }
}
