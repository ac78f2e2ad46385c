/*
 * Fills a NotificationMessage in two passes and then checks it has some text. applyUserData sets
 * the layout types after the base fields, and applyContents sets texts, icons, flip frames, click
 * links and buttons. Each method casts to NotificationMessage.
 */
package app.landing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.exception.ApplyException;
import app.exception.ConfigException;
import app.exception.InvalidDataException;

/**
 * Fills a NotificationMessage. Userdata gives its layout ("ftype" folded 1-3, "etype" expanded
 * 1-5); the locale's contents give "ticker", "title", "text", "subText", "smallIcon",
 * "largeIcon", "bigIcon", "bigPicture", "banner", "fFlip"/"eFlip" ({"path":[..],"period","anim"}),
 * the click "action" list and the "button" list.
 */
public class NotificationMessageHandler extends MessageHelper {
    @Override
    public void applyUserData(Context context, @NonNull MarketingMessage message, @NonNull JSONObject object) throws InvalidDataException {
        // The base fields are applied first, then the two required layout numbers.
        super.applyUserData(context, message, object);
        NotificationMessage noti = (NotificationMessage) message;
        try {
            // A missing or non-integer ftype or etype throws InvalidDataException, dropping the
            // JSON error's detail.
            noti.setFType(object.getInt("ftype"));
            noti.setEType(object.getInt("etype"));
        } catch (JSONException e) {
            throw new InvalidDataException("layout type missing");
        }
    }

    @Override
    public void applyContents(Context context, @NonNull MarketingMessage message, @NonNull JSONObject json)
            throws InvalidDataException, ConfigException, ApplyException {
        NotificationMessage noti = (NotificationMessage) message;
        try {
            // Every text and icon key is optional and is null, or false for bigIcon, when absent.
            noti.setTicker(json.optString("ticker", null));
            noti.setContentTitle(json.optString("title", null));
            noti.setContentText(json.optString("text", null));
            noti.setSubContentText(json.optString("subText", null));
            noti.setSmallIcon(json.optString("smallIcon", null));
            noti.setLargeIcon(json.optString("largeIcon", null));
            noti.setNotiBigIcon(json.optBoolean("bigIcon", false));
            noti.setBigPicture(json.optString("bigPicture", null));
            noti.setBanner(json.optString("banner", null));
            JSONObject flip = json.optJSONObject("fFlip");
            if (flip != null) {
                // A flip object is optional, but once present its "path" array is required.
                // Without it, getJSONArray throws and the call fails with InvalidDataException.
                JSONArray paths = flip.getJSONArray("path");
                for (int i = 0; i < paths.length(); i++) {
                    noti.addFFlipPath(paths.getString(i));
                }
                // The period defaults to 3 and anim to 0. For example, {"path":["a","b"]} adds two
                // frames with period 3 and anim 0.
                noti.setFFlipPeriod(flip.optInt("period", 3));
                noti.setFFlipAnim(flip.optInt("anim", 0));
            }
            flip = json.optJSONObject("eFlip");
            if (flip != null) {
                JSONArray paths = flip.getJSONArray("path");
                for (int i = 0; i < paths.length(); i++) {
                    noti.addEFlipPath(paths.getString(i));
                }
                noti.setEFlipPeriod(flip.optInt("period", 3));
                noti.setEFlipAnim(flip.optInt("anim", 0));
            }
            // Click links and buttons are parsed from the same contents object, keyed by this
            // message's id.
            noti.setClickLinks(ActionInfo.fromJsonArray(context, message.getMessageId(), json));
            noti.setNotiButtons(MessageButton.parseButtons(context, message.getMessageId(), json));
        } catch (JSONException e) {
            throw new InvalidDataException(e.toString());
        }
    }

    /** A notification needs a title or a text. */
    @Override
    public void prepareContents(Context context, @NonNull MarketingMessage message) throws InvalidDataException {
        NotificationMessage noti = (NotificationMessage) message;
        // Either field is enough. A title "" with text "Hi" passes, while both empty or null
        // throws.
        if (TextUtils.isEmpty(noti.getContentTitle()) && TextUtils.isEmpty(noti.getContentText())) {
            throw new InvalidDataException("no text");
        }
    }
}
