/*
 * Holds a popup message's template fields and flattens them into a Bundle for display. The base
 * keys come first, then template, colour and button keys.
 */
package app.landing;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/** A marketing message shown as a popup over other apps (SmpPopupService). */
public class InAppMessage extends MarketingMessage {
    public int templateType;
    public boolean disturb;
    public boolean closeVisible;
    /**
     * It starts at 1, the same default the handler uses when btnAlign is absent.
     */
    public int buttonAlign = 1;
    public String bodyText;
    public String mainImage;
    public String webUrl;
    public String colorBg;
    public String colorBottom;
    public String colorLine;
    public String colorButtonText;
    public String colorBody;
    public ArrayList<MessageButton> buttons;

    public InAppMessage(String messageId, String marketingType, String notificationChannel, int displayId) {
        super(messageId, marketingType, notificationChannel, displayId);
    }

    /**
     * Empty or null colours are left out. A non-empty string that Color.parseColor cannot read
     * throws IllegalArgumentException out of toBundle.
     */
    private static void putColor(Bundle b, String key, String color) {
        if (!TextUtils.isEmpty(color)) {
            b.putInt(key, Color.parseColor(color));
        }
    }

    /**
     * Writes the title and up to five links under the prefix. For example, btn1 with two links
     * yields btn1_text, btn1_link0 and btn1_link1. It returns only the link targets that resolve
     * to non-empty strings.
     */
    private static ArrayList<String> putButton(Bundle b, String prefix, MessageButton button) {
        ArrayList<String> uris = new ArrayList<>();
        b.putString(prefix + "_text", button.title);
        for (int i = 0; i < 5 && i < button.getLinks().size(); i++) {
            ActionInfo link = button.getLinks().get(i);
            b.putBundle(prefix + "_link" + i, link.toBundle());
            String uri = link.resolveTarget();
            if (!TextUtils.isEmpty(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    /** The base keys, and the template's: type, texts, image, page, colours, buttons and their links. */
    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putInt("template_type", templateType);
        b.putBoolean("disturb", disturb);
        b.putBoolean("close_visible", closeVisible);
        b.putInt("btn_align", buttonAlign);
        b.putCharSequence("body_text", bodyText);
        b.putString("img_main", mainImage);
        b.putString("web", webUrl);
        putColor(b, "color_bg", colorBg);
        putColor(b, "color_bottom", colorBottom);
        putColor(b, "color_line", colorLine);
        putColor(b, "color_btn_text", colorButtonText);
        putColor(b, "color_body", colorBody);
        ArrayList<String> uris = new ArrayList<>();
        // This is true when at least one button exists, even though only the first two are
        // written.
        b.putBoolean("bottom_visible", buttons != null && !buttons.isEmpty());
        for (int i = 0; buttons != null && i < 2 && i < buttons.size(); i++) {
            uris.addAll(putButton(b, "btn" + (i + 1), buttons.get(i)));
        }
        // link_uris is put only when some target resolved, so a reader finds it absent rather than
        // empty.
        if (!uris.isEmpty()) {
            b.putStringArray("link_uris", uris.toArray(new String[0]));
        }
        return b;
    }
}
