/*
 * Builds marketing messages from a JSON payload, checks their schedule and content settings, and
 * later loads their localized content. createMessage parses the payload, picks a handler type for
 * the message through createHandler, and applyUserData copies validated display windows,
 * time-to-live, timing values, install filters and frequency caps onto the message. loadContents
 * reads the stored resource for a message, selects the text object for the device locale, and
 * passes it to the handler's applyContents and then prepareContents. The resolve methods choose
 * one content URL and its type key from a content object, using a stored policy or the device
 * type, plus a per-locale path when a language list is present. All the static helpers are
 * stateless and depend only on their arguments and AppInfo.
 */
package app.landing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.DefaultValues;
import app.exception.ApplyException;
import app.exception.ConfigException;
import app.exception.InvalidDataException;
import app.exception.InvalidMessageException;
import app.exception.MissingLocaleException;
import app.smp.SmpPreferences;
import common.AppInfo;
import common.Logger;
import util.ResourceLoader;
import util.StreamReader;
import util.TimeValidator;
import util.TimeValidator.TimePoint;

/**
 * Subclasses supply only applyContents and prepareContents, while the shared parsing and
 * validation methods are final or static.
 */
public abstract class MessageHelper {
    public static final String LOG_TAG = "k";

    public MessageHelper() {

    }

    /**
     * Maps each message class to a new handler instance that keeps no state, so one can be made
     * per call; any other MarketingMessage subtype is rejected with InvalidMessageException.
     */
    public static MessageHelper createHandler(@NonNull MarketingMessage message) throws InvalidMessageException {
        if (message instanceof NotificationMessage) {
            return new NotificationMessageHandler();
        }

        if (message instanceof InAppMessage) {
            return new InAppMessageHandler();
        }

        throw new InvalidMessageException();
    }

    /**
     * Fills the message from the userdata object in one pass and maps every failure, whether JSON,
     * parse, validation or filter, to InvalidDataException. Setters run only after
     * validateSettings passes, but setJson runs first, so a rejected payload can still leave its
     * "st" object on the message.
     */
    public void applyUserData(Context context, @NonNull MarketingMessage message, @NonNull JSONObject object) throws InvalidDataException {
        try {
            message.setJson(object.getJSONObject("st"));
            ScheduleSettings settings = parseScheduleSettings(message.getMessageId(), object);

            // A missing or zero clearTime becomes ttlEnd, which validateSettings' upper bound of
            // ttlEnd always accepts.
            long clearTime = object.optLong("clearTime", 0L);
            if (clearTime == 0L) {
                Logger.messageInfo(LOG_TAG, message.getMessageId(), "replace clearTime to ttl end");
                clearTime = settings.ttlEnd;
            }

            // Defaults when absent: random 60, cctime 0 and screenOnTime 0, and feedbackDispersion
            // becomes {1, 10} in parseFeedbackDispersion.
            int random = object.optInt("random", 60);
            int cctime = object.optInt("cctime", 0);
            int screenOnTime = object.optInt("screenOnTime", 0);
            int[] feedback = parseFeedbackDispersion(object.optJSONArray("feedbackDispersion"));

            // Rejection is all or nothing, so none of the schedule setters below run when any
            // field fails.
            if (!validateSettings(message.getMessageId(), settings, random, cctime, clearTime, screenOnTime, feedback)) {
                throw new InvalidDataException();
            }

            message.setFeedbackDispersionMin(feedback[0]);
            message.setFeedbackDispersionMax(feedback[1]);
            message.setTimeZoneType(settings.timeBase);
            message.setDisplayStart(settings.displayStart);
            message.setDisplayEnd(settings.displayEnd);
            message.setDndStart(settings.dndStart);
            message.setDndEnd(settings.dndEnd);
            message.setStartTime(settings.ttlStart);
            message.setEndTime(settings.ttlEnd);
            message.setDisplayLimitTime(clearTime);
            message.setRandomDisplayLimit(random);
            message.setTtlMinutes(cctime);
            message.setPLink(object.optBoolean("pLink", false));

            // screenOnTime is validated whatever the result here, but it is stored only when
            // AppInfo reports support for it.
            if (AppInfo.supportsScreenOnTime(context)) {
                message.setScreenOnMinutes(screenOnTime);
            }

            message.setContentJson(object.getJSONObject("contents"));

            // only channel 1 and 2 are accepted, anything else falls back to 1
            int channel = object.optInt("chan", 2);
            // A missing "chan" key gives 2, so the value falls back to 1 only when the key is
            // present with another value, such as 0 or 3.
            message.setChannelType(channel != 1 && channel != 2 ? 1 : channel);

            // "install" maps to the install packages and count, "notInstall" to the not-install
            // packages and count. The filter is set only if isFilterValid accepts both.
            if (object.has("filter")) {
                // If "filter" exists but is not an object, filterJson is null and the next call
                // throws NullPointerException, which the catch below turns into
                // InvalidDataException. Inside an install or notInstall section, "pkg" and "count"
                // are both required.
                PayloadHolder filter = new PayloadHolder();
                JSONObject filterJson = object.optJSONObject("filter");

                JSONObject installJson = filterJson.optJSONObject("install");
                if (installJson != null) {
                    filter.setInstallPackages(installJson.getJSONArray("pkg"));
                    filter.setInstallCount(installJson.getInt("count"));
                }

                JSONObject notInstallJson = filterJson.optJSONObject("notInstall");
                if (notInstallJson != null) {
                    filter.setNotInstallPackages(notInstallJson.getJSONArray("pkg"));
                    filter.setNotInstallCount(notInstallJson.getInt("count"));
                }

                if (!isFilterValid(filter)) {
                    throw new InvalidDataException();
                }
                message.setFilter(filter);
            }

            // Without "freq" all four caps become -1. When present, the array needs at least four
            // integers, or getInt throws and the payload is rejected.
            JSONArray frequency = object.optJSONArray("freq");
            if (frequency == null) {
                message.setFrequencyCapping(-1, -1, -1, -1);
            } else {
                message.setFrequencyCapping(frequency.getInt(0), frequency.getInt(1), frequency.getInt(2), frequency.getInt(3));
            }
        } catch (Exception e) {
            // Catching Exception means runtime errors such as NumberFormatException from
            // parseRange also end here as InvalidDataException.
            Logger.messageError(LOG_TAG, message.getMessageId(), "invalid userdata. " + e.toString());
            throw new InvalidDataException();
        }
    }

    /**
     * Called by loadContents with the locale object chosen by selectLocaleObject, always before
     * prepareContents for the same message.
     */
    public abstract void applyContents(Context context, @NonNull MarketingMessage message, @NonNull JSONObject contentsJson) throws InvalidDataException, ConfigException, ApplyException;

    public abstract void prepareContents(Context context, @NonNull MarketingMessage message)
            throws InvalidDataException, ConfigException;

    /** utility functions **/

    public static MarketingMessage createMessage(Context context, String mid, String marketingType, String appData, int displayId)
            throws InvalidMessageException, InvalidDataException {
        // Nulls and a negative displayId are rejected before any JSON parsing.
        if (mid == null || marketingType == null || appData == null || displayId < 0) {
            Logger.messageError(LOG_TAG, mid, "invalid appdata");
            throw new InvalidDataException();
        }

        // A null argument or a negative displayId has already been rejected at this point, so only
        // JSON and type errors remain, and both surface as InvalidDataException or
        // InvalidMessageException.
        try {
            JSONObject object = new JSONObject(appData);
            // The appData field "marketingType" is passed as the notification channel, while the
            // marketingType argument is passed separately as the type.
            String notificationChannel = object.getString("marketingType");

            MarketingMessage message = MarketingMessage.create(context, mid, marketingType, notificationChannel, displayId);
            MessageHelper helper = MessageHelper.createHandler(message);
            helper.applyUserData(context, message, object);

            // This check runs after applyUserData, so a message of the right class is still
            // rejected if its own isNonRealTimeType override fails, for example because of its
            // notification field values.
            if (!message.isNonRealTimeType()) {
                throw new InvalidMessageException();
            }

            return message;
        } catch (JSONException e) {
            Logger.messageError(LOG_TAG, mid, "invalid appdata. " + e.toString());
            throw new InvalidDataException();
        }
    }

    /**
     * Immutable carrier of the three top-level appdata strings, each null when its key is absent.
     */
    public static class AppData {
        public final @Nullable String mid;
        public final @Nullable String type;
        public final @Nullable String userData;

        public AppData(@Nullable String mid, @Nullable String type, @Nullable String userData) {
            this.mid = mid;
            this.type = type;
            this.userData = userData;
        }
    }

    /**
     * Returns null for an empty or malformed string instead of throwing, so callers must
     * null-check before reading mid, type or userData.
     */
    @Nullable
    public static AppData parseAppData(String appData) {
        if (TextUtils.isEmpty(appData)) {
            Logger.error(LOG_TAG, "appdata is null");
            return null;
        }

        try {
            JSONObject json = new JSONObject(appData);
            String mid = json.optString("mid", null);
            String type = json.optString("type", null);
            String userData = json.optString("userdata", null);

            return new AppData(mid, type, userData);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "invalid appdata. " + e.toString());
            return null;
        }
    }

    /**
     * Mutable holder passing parsed schedule values from parseScheduleSettings to validateSettings
     * and then to the message setters.
     */
    public static class ScheduleSettings {
        public String timeBase;
        public TimePoint displayStart;
        public TimePoint displayEnd;
        public TimePoint dndStart;
        public TimePoint dndEnd;
        public long ttlStart;
        public long ttlEnd;

        public ScheduleSettings(String timeBase,
                         long ttlStart, long ttlEnd,
                         TimePoint displayStart, TimePoint displayEnd,
                         TimePoint dndStart, TimePoint dndEnd) {
            this.timeBase = timeBase;
            this.ttlStart = ttlStart;
            this.ttlEnd = ttlEnd;
            this.displayStart = displayStart;
            this.displayEnd = displayEnd;
            this.dndStart = dndStart;
            this.dndEnd = dndEnd;
        }
    }

    /**
     * "cardDisplayTime" and "ttl" are required, and a missing key throws JSONException. Minute
     * ranges fall back to DEFAULT_MINUTE_RANGE when absent, and each range must hold exactly two
     * comma-separated numbers.
     */
    @NonNull
    public static ScheduleSettings parseScheduleSettings(String mid, JSONObject userDataJson)
            throws InvalidDataException, JSONException, NumberFormatException {
        // default value
        String timeBase = userDataJson.optString("timeBase", "local");
        List<Integer> displayHours = parseRange(mid, userDataJson, "cardDisplayTime", Integer.class); //required
        List<Integer> displayMins = parseRangeOrDefault(mid, userDataJson, "cardDisplayTimeMin", Integer.class, DefaultValues.DEFAULT_MINUTE_RANGE);
        List<Long> ttls = parseRange(mid, userDataJson, "ttl", Long.class); //required

        List<Integer> dndHours;
        List<Integer> dndMins;
        // With the default "local" time base, any doNotDisturb values in the payload are ignored
        // and the default ranges are used instead.
        if ("local".equals(timeBase)) {
            //use default
            dndHours = DefaultValues.DEFAULT_DND_HOUR_RANGE;
            dndMins = DefaultValues.DEFAULT_MINUTE_RANGE;
        } else {
            dndHours = parseRangeOrDefault(mid, userDataJson, "doNotDisturbTime", Integer.class, DefaultValues.DEFAULT_DND_HOUR_RANGE);
            dndMins = parseRangeOrDefault(mid, userDataJson, "doNotDisturbTimeMin", Integer.class, DefaultValues.DEFAULT_MINUTE_RANGE);
        }

        // Index 0 of each list is the start and index 1 the end, so "9,21" hours with "0,30"
        // minutes give a window from 9:00 to 21:30.
        TimePoint displayStart = new TimePoint(displayHours.get(0), displayMins.get(0));
        TimePoint displayEnd = new TimePoint(displayHours.get(1), displayMins.get(1));
        TimePoint dndStart = new TimePoint(dndHours.get(0), dndMins.get(0));
        TimePoint dndEnd = new TimePoint(dndHours.get(1), dndMins.get(1));

        return new ScheduleSettings(timeBase, ttls.get(0), ttls.get(1), displayStart, displayEnd, dndStart, dndEnd);
    }

    /**
     * get marketing resource and apply it to the message.
     */
    public static void loadContents(Context context, @NonNull MarketingMessage message)
            throws InvalidDataException, ConfigException, InvalidMessageException, MissingLocaleException, IOException, ApplyException {
        // Steps run in order: read the resource, trim it, pick a locale, apply and prepare the
        // contents, then mark the message displayed. A failure at any step skips markDisplayed.
        try {
            //get json
            InputStream stream = ResourceLoader.openResource(context, message.getMessageId());
            String json = StreamReader.readString(stream);

            //find locale
            String subJson = json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1);

            // subJson keeps only the text from the first '{' to the last '}'. With no brace,
            // indexOf returns -1 and substring throws an IndexOutOfBoundsException, which is
            // caught below as InvalidDataException.
            JSONObject contentsData = new JSONObject(subJson);
            JSONObject locale = selectLocaleObject(contentsData);

            ///create actual data and prepare resources
            MessageHelper helper = MessageHelper.createHandler(message);
            helper.applyContents(context, message, locale);
            helper.prepareContents(context, message);

            // Reached only when both applyContents and prepareContents return without throwing.
            message.markDisplayed();
        } catch (IndexOutOfBoundsException | JSONException e) {
            Logger.messageError(LOG_TAG, message.getMessageId(), "invalid resource. " + e.toString());
            throw new InvalidDataException();
        }
    }

    /**
     * find proper resource.
     * type check -> return first set resource
     */
    @NonNull
    public static Pair<String, String> resolveContentsPair(Context context, @Nullable JSONObject json) throws JSONException {
        // The result pair is (url, typeKey), and a null json gives (null, null) without reading
        // preferences.
        if (json == null) {
            return new Pair<>(null, null);
        }

        SmpPreferences preferences = SmpPreferences.getInstance(context);
        String policy = preferences.getContentsType();

        // A non-empty stored policy takes full precedence, and the device type is consulted only
        // when no policy is set.
        if (!TextUtils.isEmpty(policy)) {
            return resolveByPolicy(context, json, policy);
        }

        String type = AppInfo.getDeviceType(context);
        return resolveByType(type, json);
    }

    @NonNull
    public static Pair<String, String> resolveByPolicy(Context context, @NonNull JSONObject json, @NonNull String policy)
            throws JSONException {
        Logger.info(LOG_TAG, "contents type policy: " + policy);
        // "resolution" maps to whatever key AppInfo.getResolutionType returns. Any unknown policy
        // yields (null, null) instead of falling back to the device type.
        switch (policy) {
            case "type1":
            case "type2":
                return resolveResource(json, policy);
            case "resolution":
                return resolveResource(json, AppInfo.getResolutionType(context));
            default:
                Logger.info(LOG_TAG, "invalid contents type policy: " + policy);
                return new Pair<>(null, null);
        }
    }

    /**
     * Device type "type1" needs a non-empty type1 URL, and "type3" is resolved directly. Every
     * other type, including null, prefers type2 and falls back to type1.
     */
    @NonNull
    public static Pair<String, String> resolveByType(@Nullable String type, @NonNull JSONObject json) throws JSONException {
        // check type1
        String urlType1 = json.optString("type1");
        // check type2
        String urlType2 = json.optString("type2");

        if ("type1".equals(type)) {
            if (TextUtils.isEmpty(urlType1)) {
                return new Pair<>(null, null);
            }
            return resolveResource(json, "type1");
        } else if ("type3".equals(type)) {
            return resolveResource(json, "type3");
        } else {
            // optString returns an empty string for a missing key, so a missing key and an empty
            // value are treated the same here.
            if (TextUtils.isEmpty(urlType2)) {
                // return url of type1 on missing type2
                if (TextUtils.isEmpty(urlType1)) {
                    return new Pair<>(null, null);
                }

                // This fallback returns the raw type1 URL and skips resolveResource, so no
                // per-locale URL is built in this case.
                return new Pair<>(urlType1, "type1");
            }
            return resolveResource(json, "type2");
        }
    }

    /**
     * The type key itself is required, and getString throws when it is missing. Only when a
     * language array exists for the type are "bURL" and "fname" also required.
     */
    public static Pair<String, String> resolveResource(@NonNull JSONObject json, String type) throws JSONException {
        String defaultUrl = json.getString(type);
        JSONArray arr = json.optJSONArray(typeToLanguage(type));
        if (arr == null) {
            return new Pair<>(defaultUrl, type);
        }

        String baseUrl = json.getString("bURL");
        String fileName = json.getString("fname");
        // buildLocalizedUrl can return null, which makes the pair's URL null even though the type
        // key is set.
        String url = buildLocalizedUrl(type, baseUrl, fileName, arr, defaultUrl);

        return new Pair<>(url, type);
    }

    /**
     * Maps each content type key to the key of its language list, and returns null for any other
     * type.
     */
    public static String typeToLanguage(@NonNull String type) {
        switch (type) {
            case "type1":
                return "lang1";
            case "type2":
                return "lang2";
            case "type3":
                return "lang3";
            default:
                return null;
        }
    }

    /**
     * find proper resource. can be null
     * locale check -> return exact locale -> return first locale in same language
     */
    @Nullable
    public static String buildLocalizedUrl(String type, String baseUrl, String fileName, JSONArray languages, @Nullable String defaultUrl) {
        // Any null argument gives null rather than the default URL.
        if (type == null || baseUrl == null || fileName == null || languages == null || defaultUrl == null) {
            Logger.error(LOG_TAG, "fail to get res url by locale. invalid params");
            return null;
        }
        String appLocale = AppInfo.getLocaleString();

        try {
            String resourceLocale = null;
            for (int i = 0; i < languages.length(); i++) {
                String locale = languages.getString(i);

                // An exact match with the full locale string wins over any prefix match, and the
                // loop stops at the first equal entry.
                if (appLocale.equals(locale)) {
                    resourceLocale = appLocale;
                    break;
                }
            }

            // Falls back to the first entry that starts with the app language. For example, if the
            // language is "pt" and the list is ["pt_PT", "pt_BR"] with no exact match, "pt_PT" is
            // used.
            if (resourceLocale == null) {
                resourceLocale = findSubLocale(languages);
                Logger.debug(LOG_TAG, "use sub locale : " + resourceLocale);
            }

            if (resourceLocale == null) {
                Logger.debug(LOG_TAG, "cannot get resource locale:" + appLocale + ". use default url");
                return defaultUrl;
            }

            // For example, base "B", type "type2", locale "fr_FR" and file name "F" give
            // "B/type2/fr_FR/F".
            return baseUrl + "/" + type + "/" + resourceLocale + "/" + fileName;
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "fail to get res url by locale." + e.toString());
            return null;
        }

    }

    /**
     * Returns the first key that starts with the app language. Which key that is depends on the
     * order in which the JSONObject iterates its keys. An empty language gives null.
     */
    @Nullable
    public static String findMatchingLocale(Iterator<String> keys) {
        String appLanguage = AppInfo.getLanguage();

        if (!TextUtils.isEmpty(appLanguage)) {
            while (keys.hasNext()) {
                String locale = keys.next();

                if (locale.startsWith(appLanguage)) {
                    return locale;
                }
            }
        }

        return null;
    }

    /**
     * Same prefix rule as findMatchingLocale, but over array entries in index order.
     */
    @Nullable
    public static String findSubLocale(JSONArray arr) throws JSONException {
        String appLanguage = AppInfo.getLanguage();

        if (!TextUtils.isEmpty(appLanguage)) {
            for (int i = 0; i < arr.length(); i++) {
                String locale = arr.getString(i);

                if (locale.startsWith(appLanguage)) {
                    return locale;
                }
            }
        }

        return null;
    }

    /**
     * Lookup order: the exact locale key, then the first key sharing the language prefix, then
     * "en_US" built from Locale.US. If none exists, MissingLocaleException is thrown.
     */
    @NonNull
    public static JSONObject selectLocaleObject(JSONObject json) throws InvalidDataException, MissingLocaleException {
        try {
            String appLocale = AppInfo.getLocaleString();

            String locale = appLocale;
            if (!json.has(locale)) {
                locale = findMatchingLocale(json.keys());

                if (!TextUtils.isEmpty(locale)) {
                    Logger.debug(LOG_TAG, "use sub locale : " + locale);
                } else {
                    // Locale.US gives language "en" and country "US", so the key checked is
                    // "en_US".
                    Locale defaultLocale = Locale.US;
                    locale = defaultLocale.getLanguage() + "_" + defaultLocale.getCountry();

                    if (!json.has(locale)) {
                        throw new MissingLocaleException();
                    }
                    Logger.debug(LOG_TAG, "use default locale");
                }
            }

            return json.getJSONObject(locale);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "invalid text resource. " + e.toString());
            throw new InvalidDataException();
        }
    }

    /**
     * Whitespace is removed before splitting, so " 9 , 21 " gives [9, 21]. Types other than
     * Integer and Long keep the raw string, cast to T.
     */
    public static <T> List<T> parseRange(String mid, JSONObject userDataJson, String name, Class<T> type) throws InvalidDataException, JSONException, NumberFormatException {
        String input = removeWhitespace(userDataJson.getString(name));

        // String.split drops trailing empty parts, so "5," gives one part and is rejected, and
        // "5,6,7" gives three parts and is rejected. Non-numeric parts throw NumberFormatException
        // from the parse calls below.
        String[] pair = input.split(",");

        if (pair.length != 2) {
            Logger.messageError(LOG_TAG, mid, "invalid " + name);
            throw new InvalidDataException();
        }

        List<T> result = new ArrayList<>();
        for (String value: pair) {
            if (Integer.class.equals(type)) {
                result.add(type.cast(Integer.parseInt(value)));
            } else if (Long.class.equals(type)) {
                result.add(type.cast(Long.parseLong(value)));
            } else {
                result.add(type.cast(value));
            }

        }

        return result;
    }

    /**
     * Only a missing key returns the default. A key that is present but malformed still fails in
     * parseRange.
     */
    public static <T> List<T> parseRangeOrDefault(String mid, JSONObject userDataJson, String name, Class<T> type, List<T> def)
            throws InvalidDataException, JSONException, NumberFormatException {
        if (!userDataJson.has(name)) {
            Logger.info(LOG_TAG, name + " not found. set to default");
            return def;
        }

        return parseRange(mid, userDataJson, name, type);
    }

    /**
     * \p{Space} covers space, tab, newline, carriage return, form feed and vertical tab.
     */
    public static String removeWhitespace(String origin) {
        return origin.replaceAll("\\p{Space}", "");
    }

    /**
     * Prefixes the text and each line break with a left-to-right mark (U+200E). RTL input uses
     * "<br>" as the break and other input uses "\n". Empty or null input is returned unchanged.
     */
    public String applyBidi(String input, boolean isRTL) {
        if (!TextUtils.isEmpty(input)) {
            String delimiter = isRTL ? "<br>" : "\n";
            String replacement = delimiter + "\u200e";
            return "\u200e" + input.replaceAll("(?i)" + delimiter, replacement);
        }

        return input;
    }

    /**
     * A null package list skips its check. A non-null list needs a count from 1 up to the list
     * length: with 3 packages, count 2 passes, while 0 or 4 fail.
     */
    public final boolean isFilterValid(PayloadHolder filter) {
        JSONArray whitelist = filter.getInstallPackages();
        int count = filter.getInstallCount();

        if (whitelist != null && (whitelist.length() < count || count <= 0)) {
            return false;
        }

        JSONArray blacklist = filter.getNotInstallPackages();
        count = filter.getNotInstallCount();

        if (blacklist != null && (blacklist.length() < count || count <= 0)) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is logged by name. The time
     * base must be exactly "utc0" or "local".
     */
    public final boolean validateSettings(String mid, ScheduleSettings settings, int random, int cctime, long clearTime, int screenOnTime, int[] feedback) {

        if (!"utc0".equals(settings.timeBase) && !"local".equals(settings.timeBase)) {
            Logger.error(LOG_TAG, "invalid timeBase");
            return false;
        }

        if (!validateTimeRange(mid, settings.displayStart, settings.displayEnd, false)) {
            Logger.messageError(LOG_TAG, mid, "invalid displayTime");
            return false;
        }

        if (!validateTimeRange(mid, settings.dndStart, settings.dndEnd, true)) {
            Logger.messageError(LOG_TAG, mid, "invalid doNotDisturbTime");
            return false;
        }

        if (settings.ttlStart < 0
                || settings.ttlEnd < 0
                || settings.ttlStart >= settings.ttlEnd) {
            Logger.messageError(LOG_TAG, mid, "invalid ttl");
            return false;
        }

        if (random < 0 || random > 1440) {
            Logger.messageError(LOG_TAG, mid, "invalid random");
            return false;
        }

        if (cctime < -1) {
            Logger.messageError(LOG_TAG, mid, "invalid cctime");
            return false;
        }

        // With the ttl check passed before this, clearTime must lie between 0 and ttlEnd
        // inclusive. The earlier default of ttlEnd therefore always passes.
        if (clearTime < 0 || clearTime > settings.ttlEnd) {
            Logger.messageError(LOG_TAG, mid, "invalid clearTime");
            return false;
        }

        if (screenOnTime < 0) {
            Logger.messageError(LOG_TAG, mid, "invalid screenOnTime");
            return false;
        }

        if (feedback[0] > feedback[1]) {
            Logger.error(LOG_TAG, "invalid feedbackDispersion");
            return false;
        }

        return true;
    }

    /**
     * allowDefault lets a range with both hours at -1 through without further checks. Only the
     * do-not-disturb check in validateSettings passes true.
     */
    public final boolean validateTimeRange(String mid, TimePoint start, TimePoint end, boolean allowDefault) {
        //fall back to default value
        if (allowDefault && start.getHour() == -1 && end.getHour() == -1) {
            return true;
        }

        if (TimeValidator.isInvalidHour(start.getHour()) || TimeValidator.isInvalidHour(end.getHour())) {
            Logger.messageError(LOG_TAG, mid, "invalid time range : hour");
            return false;
        }

        if (TimeValidator.isInvalidMinute(start.getMinute()) || TimeValidator.isInvalidMinute(end.getMinute())) {
            Logger.messageError(LOG_TAG, mid, "invalid time range : min");
            return false;
        }

        // An end earlier than the start, such as 22:00 to 06:00, is not rejected here. Only
        // identical start and end times fail.
        if (start.getHour() == end.getHour() && start.getMinute() == end.getMinute()) {
            Logger.messageError(LOG_TAG, mid, "invalid time range : start and end time are same");
            return false;
        }

        return true;
    }

    /**
     * Returns {min, max}, defaulting to {1, 10} when the array is absent. Any length other than 2
     * throws. The min-not-above-max rule is checked later in validateSettings.
     */
    public final int[] parseFeedbackDispersion(@Nullable JSONArray feedbackDispersion) throws InvalidDataException, JSONException {
        int[] values = new int[2];

        if (feedbackDispersion == null) {
            // default values
            values[0] = 1;
            values[1] = 10;
            return values;
        }

        if (feedbackDispersion.length() != 2) {
            throw new InvalidDataException();
        }

        values[0] = feedbackDispersion.getInt(0);
        values[1] = feedbackDispersion.getInt(1);

        return values;
    }
}
