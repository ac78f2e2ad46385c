/*
 * Holds one notification-style marketing message: its texts, icons, flip-image sequences, click
 * links and buttons. It adds notification-specific checks to the base message's load, display and
 * validity rules, and reports feedback when a displayed message is cleared. toBundle flattens all
 * of this into a Bundle on top of the base fields, capping click links at five and buttons at
 * three and gathering every resolved link target into one "link_uris" array.
 */
package app.landing;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import common.DefaultValues;
import common.ErrorCode;
import common.DisplayStatus;
import app.db.MessageStore;
import common.AppInfo;
import common.Logger;

public class NotificationMessage extends MarketingMessage {
    public static final String TAG = NotificationManager.class.getSimpleName();

    public String ticker;

    public int fType;
    public int eType;
    public String smallIcon;
    public String largeIcon;
    public String contentTitle;
    public String contentText;
    public String subContentText;
    public boolean notiBigIcon;
    public String banner;
    public String bigPicture;

    /**
     * Both lists are final and only appended to through the add methods. toBundle writes each list
     * and its period and animation only when it is non-empty.
     */
    public final ArrayList<String> fFlipPath = new ArrayList<>();
    public final ArrayList<String> eFlipPath = new ArrayList<>();
    public int fFlipPeriod;
    public int fFlipAnim;
    public int eFlipPeriod;
    public int eFlipAnim;

    /**
     * Both lists stay null until set. toBundle treats null as having no links or buttons.
     */
    public ArrayList<ActionInfo> clickLinks;
    public ArrayList<MessageButton> notiButtons;

    public NotificationMessage(String messageId, String marketingType,String notificationChannel, int displayId) {
        super(messageId, marketingType, notificationChannel,displayId);
    }

    /* getter and setter */

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    /* for util */

    public boolean isVisible(Context context) {
        // Visibility is checked by this message's display id, which canDisplay and clear both rely
        // on.
        return AppInfo.isNotificationDisplayed(context, getDisplayId());
    }


    /**
     * The message is valid only if the base class accepts it and RangeChecker accepts the fType
     * and eType pair.
     */
    @Override
    public boolean isNonRealTimeType() {
        return super.isNonRealTimeType() && DefaultValues.RangeChecker.isValidType(fType, eType);
    }

    /* override methods */

    @Override
    public void clear(Context context) {
        // If the store cannot be opened, the method returns before super.clear, so the message is
        // not cleared in that case.
        MessageStore store = MessageStore.getInstance(context);

        if (store == null) {
            Logger.error(TAG, "fail to clear. db open fail");
            return;
        }

        DisplayStatus state = store.getMarketingState(getMessageId());

        // Feedback is reported only for messages recorded as DISPLAYED. Other states go straight
        // to super.clear.
        if (DisplayStatus.DISPLAYED.equals(state)) {
            // Both the app target and the device must be at API level 31 or higher. A message
            // still visible reports NONE_REACTION. One gone but not redirected reports CLICKED,
            // and one already redirected reports nothing here.
            if (AppInfo.getTargetSdkVersion(context) >= 31 && Build.VERSION.SDK_INT >= 31) {
                boolean isVisible = isVisible(context);
                boolean isRedirected = store.isLandingRedirected(getMessageId());
                Logger.messageInfo(TAG,  getMessageId(), "clearDisplayedMarketing. visible to user:" + isVisible + ", isRedirected:" + isRedirected );

                if (isVisible) {
                    FeedbackReporter.report(context, getMessageId(), ErrorCode.NONE_REACTION, null);
                } else if (!store.isLandingRedirected(getMessageId())) {
                    FeedbackReporter.report(context, getMessageId(), ErrorCode.CLICKED, null);
                }
            } else {
                // On older targets or devices every displayed message reports NONE_REACTION,
                // whether or not it is still visible.
                Logger.messageInfo(TAG,  getMessageId(), "clearDisplayedMarketing. generate none_reaction feedback");
                FeedbackReporter.report(context, getMessageId(), ErrorCode.NONE_REACTION, null);
            }
        }
        // super.clear runs before store.close, so the store stays open while the base class
        // clears.
        super.clear(context);
        store.close();
    }

    @Override
    public boolean canRequestStatus(Context context) {
        return super.canRequestStatus(context);
    }

    @Override
    public boolean canLoadResource(Context context) {
        // Loading also needs notifications enabled for this message's channel type, which
        // applyUserData limits to 1 or 2.
        return super.canLoadResource(context) && checkNotificationEnabled(context, getChannelType());
    }

    @Override
    public boolean canDisplay(Context context) {
        // Also refuses display while a notification with the same display id is still shown.
        return super.canDisplay(context) && checkNotificationEnabled(context, getChannelType()) && !isVisible(context);
    }

    @Override
    public Bundle toBundle() {
        Bundle parent = super.toBundle();

        parent.putString("ticker", getTicker());
        parent.putInt("f_type", getFType());
        parent.putInt("e_type", getEType());
        parent.putString("content_title", getContentTitle());
        parent.putString("content_text", getContentText());
        parent.putString("sub_content_text", getSubContentText());

        parent.putString("small_icon", getSmallIcon());
        parent.putString("large_icon", getLargeIcon());
        parent.putString("big_picture", getBigPicture());
        parent.putString("banner", getBanner());
        parent.putBoolean("noti_big_icon", getNotiBigIcon());

        if (!getFFlipPath().isEmpty()) {
            parent.putStringArrayList("f_flip_path", getFFlipPath());
            parent.putInt("f_flip_period", getFFlipPeriod());
            parent.putInt("f_flip_anim", getFFlipAnim());
        }

        if (!getEFlipPath().isEmpty()) {
            parent.putStringArrayList("e_flip_path", getEFlipPath());
            parent.putInt("e_flip_period", getEFlipPeriod());
            parent.putInt("e_flip_anim", getEFlipAnim());
        }

        // at most 5 click links are stored
        if(getClickLinks() != null) {
            // link_uris keeps only non-empty resolveTarget results, so its indexes need not match
            // the click_link indexes.
            ArrayList<String> linkUris = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                if (i < getClickLinks().size()) {
                    ActionInfo link = getClickLinks().get(i);
                    Bundle link_i = link.toBundle();
                    parent.putBundle("click_link" + i, link_i);

                    String link_i_uri = link.resolveTarget();
                    if (!TextUtils.isEmpty(link_i_uri)) {
                        linkUris.add(link_i_uri);
                    }
                } else {
                    break;
                }
            }

            if (!linkUris.isEmpty()) {
                parent.putStringArray("link_uris", linkUris.toArray(new String[0]));
            }
        }

        // Up to three buttons are stored as noti_button0 to noti_button2, and the link targets of
        // every button are gathered.
        if(getNotiButtons() != null) {
            final ArrayList<String> linkUris = new ArrayList<>();

            for (int i = 0; i < 3; i++) {
                if (i < getNotiButtons().size()) {
                    MessageButton allButton = getNotiButtons().get(i);

                    Bundle allButton_i = allButton.toBundle();
                    parent.putBundle("noti_button"+i, allButton_i);

                    for (int j = 0; j < allButton.getLinks().size(); j++) {
                        ActionInfo linkInfo = allButton.getLinks().get(j);

                        String uri = linkInfo.resolveTarget();
                        if (!TextUtils.isEmpty(uri)) {
                            linkUris.add(uri);
                        }
                    }

                } else {
                    break;
                }
            }

            if (!linkUris.isEmpty()) {
                String[] clickLinkUris = parent.getStringArray("link_uris");
                if (clickLinkUris != null) {
                    // Click-link URIs are put before button URIs. For example, click links with
                    // targets A and B and one button with target C give [A, B, C]. When no button
                    // has a target, the array from the click-link step is left unchanged.
                    linkUris.addAll(0, Arrays.asList(clickLinkUris));
                }
                parent.putStringArray("link_uris", linkUris.toArray(new String[0]));
            }
        }

        return parent;
    }

    /* getter & setter */
    public int getFType() {
        return fType;
    }

    public void setFType(int fType) {
        this.fType = fType;
    }

    public int getEType() {
        return eType;
    }

    public void setEType(int eType) {
        this.eType = eType;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setSubContentText(String subContentText) {
        this.subContentText = subContentText;
    }

    public String getSubContentText() {
        return subContentText;
    }

    public boolean getNotiBigIcon() {
        return notiBigIcon;
    }

    public void setNotiBigIcon(boolean visible) {
        notiBigIcon = visible;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect this message and any
     * later toBundle call.
     */
    public ArrayList<String> getFFlipPath() {
        return fFlipPath;
    }

    public void addFFlipPath(String fFlipPath) {
        this.fFlipPath.add(fFlipPath);
    }

    public int getFFlipPeriod() {
        return fFlipPeriod;
    }

    public void setFFlipPeriod(int fFlipPeriod) {
        this.fFlipPeriod = fFlipPeriod;
    }

    public int getFFlipAnim() {
        return fFlipAnim;
    }

    public void setFFlipAnim(int fFlipAnim) {
        this.fFlipAnim = fFlipAnim;
    }

    public ArrayList<String> getEFlipPath() {
        return eFlipPath;
    }

    public void addEFlipPath(String eFlipPath) {
        this.eFlipPath.add(eFlipPath);
    }

    public int getEFlipPeriod() {
        return eFlipPeriod;
    }

    public void setEFlipPeriod(int eFlipPeriod) {
        this.eFlipPeriod = eFlipPeriod;
    }

    public int getEFlipAnim() {
        return eFlipAnim;
    }

    public void setEFlipAnim(int eFlipAnim) {
        this.eFlipAnim = eFlipAnim;
    }

    public String getTicker() {
        return ticker;
    }

    public ArrayList<MessageButton> getNotiButtons() {
        return notiButtons;
    }

    public void setNotiButtons(ArrayList<MessageButton> notiButtons) {
        this.notiButtons = notiButtons;
    }

    public ArrayList<ActionInfo> getClickLinks() {
        return clickLinks;
    }

    public void setClickLinks(ArrayList<ActionInfo> clickLinks) {
        this.clickLinks = clickLinks;
    }
}
