/*
 * Static JSON helpers that build new arrays and objects instead of changing their inputs, plus
 * emptiness checks that treat null as empty.
 */
package util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Small JSON helpers. */
public final class JsonArrayUtils {
    private JsonArrayUtils() {
    }

    /** a's items followed by b's, in a new array. */
    public static JSONArray concat(JSONArray a, JSONArray b) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONArray arr : new JSONArray[]{a, b}) {
            // The null test is part of the loop condition, so a null a or b adds nothing:
            // concat(null, [1,2]) gives [1,2].
            for (int i = 0; arr != null && i < arr.length(); i++) {
                out.put(arr.get(i));
            }
        }
        return out;
    }

    /** A copy without the item at index. */
    public static JSONArray remove(JSONArray array, int index) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // An index outside 0..length-1 matches no item, so the result is then a full copy.
            if (i != index) {
                out.put(array.get(i));
            }
        }
        return out;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmptyObject(JSONObject object) {
        return object == null || object.length() == 0;
    }

    public static boolean isEmptyString(String s) {
        return TextUtils.isEmpty(s);
    }

    public static JSONObject toJsonObject(Map<String, String> map) throws JSONException {
        JSONObject out = new JSONObject();
        // A null map gives an empty object. With org.json, putting a null value removes that key
        // instead of storing null.
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
