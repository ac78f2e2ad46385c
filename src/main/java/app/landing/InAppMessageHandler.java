/*
 * Reads a popup's contents from the locale's JSON into an InAppMessage, then checks that the
 * chosen template has what it needs. Both methods cast the message to InAppMessage, so any other
 * type throws ClassCastException.
 */
package app.landing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.exception.ApplyException;
import app.exception.ConfigException;
import app.exception.InvalidDataException;

/**
 * Fills an InAppMessage from the locale's contents: "template" (1 text, 2 image, 3 text and
 * image, 4 web page), "body", "image", "web", "close", "disturb", "btnAlign", colours
 * "colorBg", "colorBottom", "colorLine", "colorBtnText", "colorBody" ("#AARRGGBB"), and the
 * "button" list.
 */
public class InAppMessageHandler extends MessageHelper {
    @Override
    public void applyContents(Context context, @NonNull MarketingMessage message, @NonNull JSONObject json)
            throws InvalidDataException, ConfigException, ApplyException {
        InAppMessage popup = (InAppMessage) message;
        try {
            // Only "template" is required. A missing or non-numeric value throws JSONException,
            // which becomes InvalidDataException.
            popup.templateType = json.getInt("template");
            popup.bodyText = json.optString("body", null);
            popup.mainImage = json.optString("image", null);
            popup.webUrl = json.optString("web", null);
            // Absent keys take their defaults: the close button is shown, disturb is false and the
            // alignment is 1.
            popup.closeVisible = json.optBoolean("close", true);
            popup.disturb = json.optBoolean("disturb", false);
            popup.buttonAlign = json.optInt("btnAlign", 1);
            popup.colorBg = json.optString("colorBg", null);
            popup.colorBottom = json.optString("colorBottom", null);
            popup.colorLine = json.optString("colorLine", null);
            popup.colorButtonText = json.optString("colorBtnText", null);
            popup.colorBody = json.optString("colorBody", null);
            // Any JSONException raised here also ends in InvalidDataException.
            popup.buttons = MessageButton.parseButtons(context, message.getMessageId(), json);
        } catch (JSONException e) {
            throw new InvalidDataException(e.toString());
        }
    }

    /** Each template needs its content: text, image or page. */
    @Override
    public void prepareContents(Context context, @NonNull MarketingMessage message) throws InvalidDataException {
        InAppMessage popup = (InAppMessage) message;
        boolean ok;
        // Each case checks the template's content. For example, template 3 with a body but no
        // image fails, and any number outside 1 to 4, such as 5, fails too.
        switch (popup.templateType) {
            case 1: ok = !TextUtils.isEmpty(popup.bodyText); break;
            case 2: ok = !TextUtils.isEmpty(popup.mainImage); break;
            case 3: ok = !TextUtils.isEmpty(popup.bodyText) && !TextUtils.isEmpty(popup.mainImage); break;
            case 4: ok = !TextUtils.isEmpty(popup.webUrl); break;
            default: ok = false;
        }
        if (!ok) {
            throw new InvalidDataException("template " + popup.templateType + " lacks its content");
        }
    }
}
