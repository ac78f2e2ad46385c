/*
 * Parses the "action" entries of a JSON message into ActionInfo objects, carries them between
 * components as Bundles, and checks them before use. fromJsonArray reads each entry's fields. It
 * passes typed extras to parseExtras and referrer keys to parseReferrer, which builds the referrer
 * text through buildReferrerString, buildReferrer and resolveReferrerValue. toBundle and
 * fromBundle use the same keys, so an instance survives a round trip with its referrer string
 * stored already built. matchesAll and isValid decide whether a list of actions is usable, and
 * resolveTarget picks the URL, package or data the action points at.
 */
package app.landing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.exception.ApplyException;
import common.AppInfo;
import common.Logger;
import app.smp2.ClientsUploadManager;
import app.smp2.ClientsUploadManager;

public class ActionInfo {

    public static final String logTag = "i";

    public String type;
    public String url;
    public String redirectionUrl;
    public String packageName;

    public String action;
    /**
     * Only the value 1 lets an "intent" action pass isValid. It is 0 when "comp" is absent from
     * the JSON or the Bundle.
     */
    public int component;
    public String data;
    public String className;
    public Bundle extras;

    public ArrayList<String> basicReferrers;
    public ArrayList<String> appReferrers;
    public ArrayList<String> appFilters;
    /**
     * Built in parseReferrer from the three referrer lists and carried through Bundles unchanged.
     * It stays null when the JSON entry has no "referrer" object.
     */
    public String referrerString;
    /**
     * Defaults to true when the referrer JSON omits the flag. While true, any referrer key whose
     * value can't be resolved makes buildReferrer throw ApplyException instead of leaving the key
     * out.
     */
    public boolean requireValidation;

    /**
     * Returns true only for a non-empty list in which every action passes isValid for the message.
     * A null or empty list counts as no match, and the first invalid action ends the scan.
     */
    public static boolean matchesAll(@Nullable ArrayList<ActionInfo> actions, final String messageId) {
        if (actions != null && actions.size() > 0) {
            for (ActionInfo queueActionInfo : actions) {
                if (!queueActionInfo.isValid(messageId)) {
                    return false;
                }
            }
            // all valid.
            return true;
        }

        return false;
    }

    /**
     * A missing "action" array or a missing "type" in any entry throws JSONException, since both
     * are read with get calls. The other string fields fall back to optString's empty string and
     * "comp" to 0.
     */
    public static ArrayList<ActionInfo> fromJsonArray(@NonNull Context context, final String messageId, @NonNull JSONObject jsonObject) throws JSONException, ApplyException {
        ArrayList<ActionInfo> infos = new ArrayList<>();

        JSONArray array = jsonObject.getJSONArray("action");
        for (int i = 0; i < array.length(); i++) {
            JSONObject action = array.getJSONObject(i);

            ActionInfo info = new ActionInfo();

            info.type = action.getString("type");
            info.packageName = action.optString("pkg");
            info.url = action.optString("url");
            info.redirectionUrl = action.optString("redirectionUrl");

            // type must already be set here, because the referrer string is percent-encoded for
            // every type except "url".
            parseReferrer(context, messageId, info, action.optJSONObject("referrer"));

            info.action = action.optString("action");
            info.component = action.optInt("comp", 0);
            info.data = action.optString("data");
            info.className = action.optString("cls");
            info.extras = parseExtras(action);

            infos.add(info);
        }

        return infos;
    }

    /**
     * Reads the keys written by toBundle. Missing strings and lists come back null, comp falls
     * back to 0 and requireValidation to false. The stored referrer string is used as it is, so no
     * referrer value is resolved again.
     */
    public static ActionInfo fromBundle(@NonNull Bundle bundle) {
        ActionInfo info = new ActionInfo();

        info.type = bundle.getString("type");
        info.url = bundle.getString("url");
        info.redirectionUrl = bundle.getString("redirectionUrl");

        info.packageName = bundle.getString("pkg");

        info.action = bundle.getString("action");
        info.component = bundle.getInt("comp", 0);
        info.data = bundle.getString("data");
        info.className = bundle.getString("cls");
        info.extras = bundle.getBundle("extra");

        info.appFilters = bundle.getStringArrayList("appFilter");
        info.basicReferrers = bundle.getStringArrayList("basicReferrer");
        info.appReferrers = bundle.getStringArrayList("appReferrer");
        info.referrerString = bundle.getString("referrerStr");

        info.requireValidation = bundle.getBoolean("requireValidation");

        return info;
    }

    /**
     * Each entry of "extra" is an array of typeCode, key and value. For example [2, "count", 5]
     * becomes putInt("count", 5), and [6, "name", "x"] becomes putString. Unknown codes are
     * skipped silently, and a missing or empty "extra" array gives null rather than an empty
     * Bundle.
     */
    @Nullable
    public static Bundle parseExtras(@NonNull JSONObject json) throws JSONException {
        Bundle bundle;

        final JSONArray extras = json.optJSONArray("extra");
        if (extras != null && extras.length() > 0) {
            bundle = new Bundle();
            for (int j = 0; j < extras.length(); j++) {
                JSONArray extra = extras.getJSONArray(j);

                String key = extra.getString(1);

                switch (extra.getInt(0)) {
                    case 1:
                        bundle.putBoolean(key, extra.getBoolean(2));
                        break;
                    case 2:
                        bundle.putInt(key, extra.getInt(2));
                        break;
                    case 3:
                        bundle.putIntArray(key, parseIntArray(extra.getJSONArray(2)));
                        break;
                    case 4:
                        bundle.putIntegerArrayList(key, parseIntegerList(extra.getJSONArray(2)));
                        break;
                    case 5:
                        bundle.putLong(key, extra.getLong(2));
                        break;
                    case 6:
                        bundle.putString(key, extra.getString(2));
                        break;
                    case 7:
                        bundle.putStringArray(key, parseStringArray(extra.getJSONArray(2)));
                        break;
                    case 8:
                        bundle.putStringArrayList(key, parseStringList(extra.getJSONArray(2)));
                        break;
                    case 9:
                        bundle.putDouble(key, extra.getDouble(2));
                        break;
                    case 10:
                        // JSON numbers are read as double and narrowed here, which can lose
                        // precision.
                        bundle.putFloat(key, (float) extra.getDouble(2));
                        break;
                    case 11:
                        // Values outside the short range wrap in the cast, so 40000 becomes
                        // -25536.
                        bundle.putShort(key, (short) extra.getInt(2));
                        break;
                    default:
                        break;
                }
            }
        } else {
            bundle = null;
        }

        return bundle;
    }

    /**
     * A null referrer object leaves the three lists and referrerString null. A present object
     * whose "data" array is empty is logged and rejected with JSONException.
     */
    public static void parseReferrer(@NonNull Context context, String messageId, @NonNull ActionInfo info, @Nullable JSONObject json) throws JSONException, ApplyException {
        if (json == null) {
            return;
        }


        JSONArray array = json.getJSONArray("data");
        if (array.length() == 0) {
            Logger.error(logTag, messageId, "fail to parse resource. no referrer data");
            throw new JSONException("Invalid JSONArray. no referrer data");
        }

        // Must be set before the string is built below, because buildReferrer reads this field to
        // choose between throwing and skipping.
        info.requireValidation = json.optBoolean("requireValidation", true);

        info.appReferrers = new ArrayList<>();
        info.basicReferrers = new ArrayList<>();
        info.appFilters = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);

            String type = data.getString("type");
            String key = data.getString("key");

            // Entries with an unknown type are logged and dropped, so the parse does not fail on
            // them.
            if ("appFilter".equals(type)){
                info.appFilters.add(key);
            } else if ("basicReferrer".equals(type)) {
                info.basicReferrers.add(key);
            } else if ("appReferrer".equals(type)) {
                info.appReferrers.add(key);
            } else {
                Logger.trace(logTag, "parse. not supported referrer type : " + type);
            }
        }

        // Values are resolved now, so an unresolvable required key fails the parse with
        // ApplyException.
        info.referrerString = info.buildReferrerString(context, messageId, info.type);
    }

    /**
     * All four array helpers below throw JSONException on a null or empty array. An array-typed
     * extra with no elements therefore fails the whole fromJsonArray call.
     */
    public static int[] parseIntArray(@Nullable JSONArray intArray) throws JSONException {
        if (intArray == null || intArray.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }

        int[] array = new int[intArray.length()];
        for (int i = 0; i < intArray.length(); i++) {
            array[i] = intArray.getInt(i);
        }

        return array;
    }

    public static ArrayList<Integer> parseIntegerList(@Nullable JSONArray intArray) throws JSONException {
        if (intArray == null || intArray.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }

        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < intArray.length(); i++) {
            list.add(intArray.getInt(i));
        }

        return list;
    }

    public static String[] parseStringArray(@Nullable JSONArray stringArray) throws JSONException {
        if (stringArray == null || stringArray.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }

        String[] array = new String[stringArray.length()];
        for (int i = 0; i < stringArray.length(); i++) {
            array[i] = stringArray.getString(i);
        }

        return array;
    }

    public static ArrayList<String> parseStringList(@Nullable JSONArray stringArray) throws JSONException {
        if (stringArray == null || stringArray.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < stringArray.length(); i++) {
            list.add(stringArray.getString(i));
        }

        return list;
    }

    /**
     * Writes the keys that fromBundle reads. Renaming a key on only one side silently breaks the
     * round trip.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("type", type);
        bundle.putString("url", url);
        bundle.putString("redirectionUrl", redirectionUrl);

        bundle.putString("pkg", packageName);

        bundle.putString("action", action);
        bundle.putInt("comp", component);
        bundle.putString("data", data);
        bundle.putString("cls", className);

        bundle.putBundle("extra", extras);
        bundle.putBoolean("requireValidation", requireValidation);
        bundle.putString("referrerStr", referrerString);

        bundle.putStringArrayList("appFilter", appFilters);
        bundle.putStringArrayList("basicReferrer", basicReferrers);
        bundle.putStringArrayList("appReferrer", appReferrers);

        return bundle;
    }

    /**
     * Adds the separator only after existing text, so the first pair gets no leading separator. An
     * empty or null target is returned without it.
     */
    public final String appendIfNotEmpty(@Nullable String target, @NonNull String append) {
        return TextUtils.isEmpty(target) ? target : target + append;
    }

    /**
     * Appends a key, divider and value for each referrer key onto referrerString, with the
     * separator between pairs. Only the divider and separator are encoded, never the key or value.
     * For example, basic keys mid and appVersion, msgId "5", version "1.0" and encoding on turn ""
     * into "mid%3D5" and then "mid%3D5%7CappVersion%3D1.0". A null list returns the input
     * unchanged.
     */
    public final String buildReferrer(@NonNull Context context, @Nullable String referrerString, @Nullable ArrayList<String> referrers,
                                 @NonNull String referrerType, @NonNull String msgId,
                                 boolean encodeReferrer)
            throws ApplyException {
        String referrer = referrerString;

        if (referrers == null) {
            return referrer;
        }

        String divider = encodeIfNeeded("=", encodeReferrer);
        String itemSeparator = encodeIfNeeded("|", encodeReferrer);

        for (String key : referrers) {
            String val = resolveReferrerValue(context, referrerType, key, msgId);
            // An unresolved value throws when requireValidation is set; otherwise the key is left
            // out of the result.
            if (TextUtils.isEmpty(val)) {
                if (requireValidation) {
                    Logger.error(logTag, msgId, "fail to parse resource. invalid referrer");
                    throw new ApplyException();
                } else {
                    continue;
                }
            }
            referrer = appendIfNotEmpty(referrer, itemSeparator) + key + divider + val;
        }

        return referrer;
    }

    @Nullable
    public String getAction() {
        return action;
    }

    @Nullable
    public String getClassName() {
        return className;
    }

    public int getComponent() {
        return component;
    }

    @Nullable
    public String getData() {
        return data;
    }

    /**
     * Uri.encode percent-escapes reserved characters, so "=" becomes "%3D" and "|" becomes "%7C".
     */
    public final String encodeIfNeeded(@NonNull String source, boolean requireEncode) {
        if (requireEncode) {
            return Uri.encode(source);
        } else {
            return source;
        }
    }

    @Nullable
    public Bundle getExtras() {
        return extras;
    }

    /**
     * For "intent" a non-empty data string takes precedence over the package name. A null or
     * unknown type gives null.
     */
    @Nullable
    public String resolveTarget() {
        final String target;
        if (type == null) return null;

        switch (type) {
            case "url":
                target = url;
                break;
            case "app":
                target = packageName;
                break;
            case "intent":
                target = TextUtils.isEmpty(data) ? packageName : data;
                break;
            default:
                target = null;
                break;
        }

        return target;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    /**
     * Appends the basic, app and filter lists in that fixed order onto one string that starts
     * empty. A "url" action gets raw "=" and "|" marks, and every other type gets encoded ones.
     */
    public String buildReferrerString(@NonNull Context context, final @NonNull String msgId, @NonNull String type) throws ApplyException {
        boolean encodeReferrer = !"url".equals(type);

        String referrer = "";
        referrer = buildReferrer(context, referrer, basicReferrers, "basicReferrer", msgId, encodeReferrer);
        referrer = buildReferrer(context, referrer, appReferrers, "appReferrer", msgId, encodeReferrer);
        referrer = buildReferrer(context, referrer, appFilters, "appFilter", msgId, encodeReferrer);
        Logger.debug(logTag, msgId, "referrer: " + referrer);
        return referrer;
    }

    @Nullable
    public String getReferrerString() {
        return referrerString;
    }

    /**
     * For basic referrers, "mid" maps to the message id and "appVersion" to the app version. Any
     * other basic key gives null with a warning. App referrer and filter values come from
     * ClientsUploadManager, and an exception there is logged and turned into null. buildReferrer
     * then applies the validation rule to that null.
     */
    public String resolveReferrerValue(@NonNull Context context, @NonNull String referrerType, String key, @NonNull String msgId) {
        String val;
        switch (referrerType) {
            case "basicReferrer":
                if ("mid".equals(key)) {
                    val = msgId;
                } else if ("appVersion".equals(key)) {
                    val = AppInfo.getAppVersion(context);
                } else {
                    val = null;
                    Logger.warn(logTag, msgId, "not supported referrer type:" + key);
                }
                break;
            case "appReferrer":
                try {
                    val = ClientsUploadManager.getAppReferrerData(context, key);
                } catch (Exception e) {
                    val = null;
                    Logger.error(logTag, msgId, "get app referrer error. " + e.toString());
                }
                break;
            case "appFilter":
                try {
                    val = ClientsUploadManager.getAppFilterData(context, key);
                } catch (Exception e) {
                    val = null;
                    Logger.error(logTag, msgId, "get app filter error. " + e.toString());
                }
                break;
            default:
                val = null;
                break;
        }

        return val;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * "app" needs a non-empty package and "url" a non-empty URL. "intent" needs a non-empty
     * package and component equal to 1. Any other type passes only when msgId is "2" and type is
     * "ignore".
     */
    public final boolean isValid(final String msgId) {
        if ("app".equals(type)) {
            return !TextUtils.isEmpty(packageName);
        } else if ("url".equals(type)) {
            return !TextUtils.isEmpty(url);
        } else if ("intent".equals(type)) {
            return !TextUtils.isEmpty(packageName) && component == 1;
        } else if ("2".equals(msgId) ) {
            return "ignore".equals(type);
        } else {
            return false;
        }
    }
}
