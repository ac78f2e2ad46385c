/*
 * Holds one message button, a title plus its list of ActionInfo links, parsed from a message JSON
 * and flattened into a Bundle. parseButtons builds the list from the "button" array. toBundle
 * writes each button back under the keys title, click_link0, click_link1 and so on.
 */
package app.landing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.exception.ApplyException;

public class MessageButton {
    public String title;
    public ArrayList<ActionInfo> links;

    public ArrayList<ActionInfo> getLinks() {
        return links;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("title", title);
        // Stores at most five links, under click_link0 to click_link4; any further links are
        // dropped.
        for (int index = 0; index < 5 && index < getLinks().size(); index++) {
            ActionInfo actionInfo = getLinks().get(index);
            b.putBundle("click_link" + index, actionInfo.toBundle());
        }
        return b;
    }

    public static ArrayList<MessageButton> parseButtons(Context context, String mid, JSONObject root) throws JSONException, ApplyException {
        ArrayList<MessageButton> buttons = new ArrayList<>();
        JSONArray array = root.optJSONArray("button");
        // A missing or empty button array gives an empty list, not null. A button without a title
        // throws JSONException from getString.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject buttonObj = array.getJSONObject(i);
                MessageButton button = new MessageButton();
                button.title = buttonObj.getString("title");
                button.links = ActionInfo.fromJsonArray(context, mid, buttonObj);
                buttons.add(button);
            }
        }
        return buttons;
    }
}
