/*
 * Turns a message's ActionInfo link into an Android Intent that opens an app, a component or a
 * URL, with extras and flags that depend on how the code was started. The constructor picks one
 * LandingStrategy from the RunType, and every builder method hands it activity flags,
 * click-feedback extras and, for URL links, an optional redirect. getLandingIntent dispatches on
 * the link type ("app", "url" or "intent"). Each branch sets flags, may check that an activity
 * resolves, then adds a referrer and a hashed smpPK, either as extras or as URL query parameters.
 * The notification strategy can wrap a URL landing in a web redirect carrying a webid and records
 * that redirect in MessageStore, while the direct strategy only sets NEW_TASK.
 */
package app.landing;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

import app.db.MessageStore;
import app.smp.SmpPreferences;
import app.exception.ConfigException;
import app.exception.InvalidDataException;
import common.AppInfo;
import app.util.HashUtil;
import common.Logger;

@TargetApi(31)
public class LandingIntentFactory {
    public static final String TAG = "e";
    public final LandingStrategy landingStrategy;

    /**
     * Binds the strategy once. A RunType other than the two known values is logged and rejected
     * with ConfigException, so a constructed factory always has a strategy.
     */
    public LandingIntentFactory(RunType runType) throws ConfigException {
        switch (runType) {
            case RUN_VIA_NOTIFICATION:
                landingStrategy = new NotificationLandingStrategy();
                break;
            case RUN_DIRECT:
                landingStrategy = new DirectLandingStrategy();
                break;
            default:
                Logger.error(TAG, "invalid runtype : " + runType);
                throw new ConfigException();
        }
    }

    /**
     * Lets the inner strategy classes log under the factory's tag.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Returns null rather than throwing for a null link, an unknown type, or any branch that
     * cannot build or resolve its intent. InvalidDataException can only come from the url branch,
     * through a redirection URL without a url parameter.
     */
    public Intent getLandingIntent(Context context, String mid, ActionInfo link, boolean needToCheckLaunchable, boolean isInternalLink,
            boolean needToAppendSmpPKInURL) throws InvalidDataException {
        if (link == null) {
            Logger.error(TAG, mid, "fail to get landing intent. link is null");
            return null;
        }
        if ("app".equals(link.getType())) {
            return getAppLandingIntent(context, mid, link, isInternalLink, needToAppendSmpPKInURL);
        } else if ("url".equals(link.getType())) {
            return getUrlLandingIntent(context, mid, link, needToCheckLaunchable, isInternalLink, needToAppendSmpPKInURL);
        } else if ("intent".equals(link.getType())) {
            return getIntentLandingIntent(context, mid, link, needToCheckLaunchable, isInternalLink, needToAppendSmpPKInURL);
        }
        Logger.error(TAG, mid, "fail to get landing intent. invalid type : " + link.getType());
        return null;
    }

    /**
     * Queries PackageManager with no flags, so any matching activity counts and only an empty
     * result list means not launchable.
     */
    public boolean isLaunchable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Uses the package's launcher intent, so a package that is absent or has no launcher activity
     * yields null. The referrer and smpPK go in as extras because there is no URL to carry them.
     */
    public final Intent getAppLandingIntent(Context context, String mid, ActionInfo link, boolean isInternalLink,
            boolean needToAppendSmpPKInURL) {
        if (TextUtils.isEmpty(link.getPackageName())) {
            Logger.warn(TAG, mid, "fail to get landing intent(type:app). pkg null");
            return null;
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(link.getPackageName());

        if (intent == null) {
            Logger.warn(TAG, mid, "fail to get landing intent(type:app) : " + link.getPackageName());
            return null;
        }

        landingStrategy.setRedirectFlags(intent);
        landingStrategy.putClickFeedbackExtras(context, mid, intent, link.getType(), isInternalLink);

        putReferrerExtra(intent, link);
        putSmpPkExtra(context, mid, intent, needToAppendSmpPKInURL);
        Logger.info(TAG, mid, "landing intent : app");
        return intent;
    }

    public final Intent getIntentLandingIntent(Context context, String mid, ActionInfo link, boolean needToCheckLaunchable, boolean isInternalLink,
            boolean needToAppendSmpPKInURL) {
        if (TextUtils.isEmpty(link.getPackageName())) {
            Logger.warn(TAG, mid, "fail to get landing intent(type:intent). pkg null");
            return null;
        }

        // only activity components can be launched
        if (link.getComponent() != 1) {
            Logger.warn(TAG, mid, "fail to get landing intent(type:intent). invalid component");
            return null;
        }

        Intent intent = new Intent();
        intent.setPackage(link.getPackageName());

        if (!TextUtils.isEmpty(link.getData())) {
            intent.setData(Uri.parse(link.getData()));
            intent.setAction(Intent.ACTION_VIEW);
        }
        if (!TextUtils.isEmpty(link.getAction())) {
            intent.setAction(link.getAction());
        }
        if (!TextUtils.isEmpty(link.getClassName())) {
            intent.setComponent(new ComponentName(link.getPackageName(), link.getClassName()));
        }
        if (link.getExtras() != null && !link.getExtras().isEmpty()) {
            intent.putExtras(link.getExtras());
        }
        // Flags are applied before the launch check. Feedback, referrer and smpPK extras are added
        // only once the intent resolves, or when checking is switched off.
        landingStrategy.setRedirectFlags(intent);

        if (!needToCheckLaunchable || isLaunchable(context, intent)) {
            Logger.info(TAG, mid, "landing intent : intent");
            landingStrategy.putClickFeedbackExtras(context, mid, intent, link.getType(), isInternalLink);

            putReferrerExtra(intent, link);
            putSmpPkExtra(context, mid, intent, needToAppendSmpPKInURL);
            return intent;
        }
        Logger.warn(TAG, mid, "fail to get landing intent(type:intent). " + link.getPackageName() + " is not launchable");
        return null;
    }

    /**
     * Builds the VIEW intent for a url link. The data is first the raw URL, then replaced by the
     * URL with referrer and, if requested, smpPK query parameters. Returning null signals a
     * non-web URL that no activity resolves.
     */
    public Intent buildUrlIntent(Context context, String mid, ActionInfo link, boolean needToCheckLaunchable, boolean isInternalLink,
            boolean needToAppendSmpPKInURL) {
        String urlString = link.getUrl();
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        urlIntent.setData(Uri.parse(urlString));
        landingStrategy.setRedirectFlags(urlIntent);

        urlIntent.setData(addSmpPkParam(context, mid, appendReferrer(urlString, link), needToAppendSmpPKInURL));

        // web urls skip the launch check and click feedback here
        if (!isHttpUrl(urlString)) {
            if (!needToCheckLaunchable || isLaunchable(context, urlIntent)) {
                landingStrategy.putClickFeedbackExtras(context, mid, urlIntent, link.getType(), isInternalLink);
            } else {
                Logger.warn(TAG, mid, "fail to get landing intent(type:url). " + urlString + " is not launchable");
                return null;
            }
        }
        return urlIntent;
    }

    /**
     * An empty url returns null before anything is built. A redirect intent from the strategy
     * fully replaces the built one, so none of the built intent's extras carry over.
     */
    public final Intent getUrlLandingIntent(Context context, String mid, ActionInfo link, boolean needToCheckLaunchable, boolean isInternalLink,
            boolean needToAppendSmpPKInURL) throws InvalidDataException {
        if (TextUtils.isEmpty(link.getUrl())) {
            Logger.warn(TAG, mid, "fail to get landing intent(type:url). url null");
            return null;
        }
        Intent landingIntent = buildUrlIntent(context, mid, link, needToCheckLaunchable, isInternalLink, needToAppendSmpPKInURL);
        if (landingIntent == null) {
            Logger.trace(TAG, "fail to get landing intent(type:url). it is not able to launch");
            return null;
        }

        Intent redirectIntent = landingStrategy.getRedirectIntent(context, mid, link, landingIntent, needToAppendSmpPKInURL);
        if (redirectIntent == null) {
            Logger.info(TAG, mid, "landing intent : url (original)");
        } else {
            Logger.info(TAG, mid, "landing intent : url (redirect)");
            landingIntent = redirectIntent;
        }
        Logger.verbose(TAG, mid, "landing uri : " + landingIntent.getDataString());
        return landingIntent;
    }

    public boolean isHttpUrl(String url) {
        url = url.toLowerCase();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Used by app and intent landings. URL landings carry the same smpReferrer key as a query
     * parameter through appendReferrer instead.
     */
    public final void putReferrerExtra(Intent intent, ActionInfo link) {
        String referrer = link.getReferrerString();
        if (!TextUtils.isEmpty(referrer)) {
            Logger.debug(TAG, "append referrer to extra");
            intent.putExtra("smpReferrer", referrer);
        }
    }

    /**
     * With no referrer the URL is only parsed and rebuilt. buildRedirectUrl compares this result's
     * string with its input to see whether anything was appended.
     */
    public Uri appendReferrer(String urlString, ActionInfo link) {
        final Uri.Builder builtUri = Uri.parse(urlString).buildUpon();
        String referrer = link.getReferrerString();
        if (!TextUtils.isEmpty(referrer)) {
            Logger.debug(TAG, "append referrer to url");
            builtUri.appendQueryParameter("smpReferrer", referrer);
        }
        return builtUri.build();
    }

    /**
     * Adds smpPK only when it is requested and can be computed. An empty mid or a missing smpId
     * leaves the intent untouched.
     */
    public final void putSmpPkExtra(Context context, String mid, Intent intent, boolean needToAppendSmpPKInURL) {
        String smpPk = needToAppendSmpPKInURL ? getSmpPk(context, mid) : null;

        if (!TextUtils.isEmpty(smpPk)) {
            Logger.debug(TAG, "put smpPK to extra");
            intent.putExtra("smpPK", smpPk);
        }
    }

    /**
     * Hashes the stored smpId joined directly to mid; for example, smpId "S" and mid "M" hash the
     * string "SM". Returns null if either part is empty, which callers treat as no key.
     */
    public final String getSmpPk(Context context, String mid) {
        String smpId = SmpPreferences.getInstance(context).getSmpId();
        String smpPK = null;
        if ((!TextUtils.isEmpty(mid)) && (!TextUtils.isEmpty(smpId))) {
            smpPK = HashUtil.hash(smpId + mid);
        }

        Logger.debug(TAG, "smpPK:" + smpPK);
        return smpPK;
    }

    /**
     * URL counterpart of putSmpPkExtra, with the same gating: the key becomes a smpPK query
     * parameter, and the input Uri is returned as is when there is nothing to add.
     */
    public final Uri addSmpPkParam(Context context, String mid, Uri uri, boolean needToAppendSmpPKInURL) {
        String smpPk = needToAppendSmpPKInURL ? getSmpPk(context, mid) : null;

        if (TextUtils.isEmpty(smpPk)) {
            return uri;
        }
        Uri.Builder builtUri = uri.buildUpon();
        builtUri.appendQueryParameter("smpPK", smpPk);
        return builtUri.build();
    }

    public enum RunType {
        RUN_VIA_NOTIFICATION,
        RUN_DIRECT;
    }

    /**
     * Hooks that differ by run type: extras for click reporting, an optional replacement intent
     * for URL landings (null keeps the original), and the activity flags set on every built
     * intent.
     */
    public interface LandingStrategy {
        void putClickFeedbackExtras(Context context, String mid, Intent intent, String linkType, boolean isInternalLink);

        Intent getRedirectIntent(Context context, String mid, ActionInfo link, Intent landingIntent, boolean needToAppendSmpPKInURL)
                throws InvalidDataException;

        void setRedirectFlags(Intent intent);
    }

    /**
     * Declared as an inner class, so it reaches the enclosing factory's isLaunchable,
     * appendReferrer and addSmpPkParam.
     */
    public class NotificationLandingStrategy implements LandingStrategy {
        @Override
        public Intent getRedirectIntent(Context context, String mid, ActionInfo link, Intent landingIntent,
                boolean needToAppendSmpPKInURL) throws InvalidDataException {
            // With no redirection URL, or no stored webid, null is returned and the original
            // landing is kept rather than failing.
            if (TextUtils.isEmpty(link.getRedirectionUrl())) {
                return null;
            }

            String webId = SmpPreferences.getInstance(context).getWebId();
            if (TextUtils.isEmpty(webId)) {
                Logger.warn(getTag(), mid, "fail to get redirection intent. webid is null");
                return null;
            }

            // For non-web targets, the landing intent must still resolve once CATEGORY_BROWSABLE
            // is added; otherwise no redirect is made.
            if (!isHttpUrl(link.getUrl()) && !isBrowsableLaunchable(context, landingIntent)) {
                Logger.warn(getTag(), mid, "fail to get redirection intent. not launchable when adding browsable category");
                return null;
            }

            Uri redirectUrl = appendSmpPkToRedirect(context, mid,
                    buildRedirectUrl(mid, appendWebId(Uri.parse(link.getRedirectionUrl()), webId), link), needToAppendSmpPKInURL);
            Intent redirectIntent = new Intent(Intent.ACTION_VIEW);
            redirectIntent.setData(redirectUrl);
            setRedirectFlags(redirectIntent);
            Logger.debug(getTag(), "redirect : " + redirectUrl.toString());
            // Marks the message as redirected and closes the store right after this single write.
            // If getInstance returns null, the flag is not recorded but the redirect is still
            // returned.
            MessageStore messageStore = MessageStore.getInstance(context);
            if (messageStore != null) {
                messageStore.setLandingRedirected(mid, true);
                messageStore.close();
            }
            return redirectIntent;
        }

        /**
         * Throws InvalidDataException when the redirection URL has no url parameter, so a
         * malformed redirect aborts the landing instead of falling back. Without a referrer, the
         * URI is returned unchanged.
         */
        public final Uri buildRedirectUrl(String mid, Uri redirectionUri, ActionInfo link) throws InvalidDataException {
            Uri redirectUrl;
            String deeplinkUrl = redirectionUri.getQueryParameter("url");
            if (TextUtils.isEmpty(deeplinkUrl)) {
                Logger.error(getTag(), mid, "invalid redirection url. no url query parameter in redirection url");
                throw new InvalidDataException();
            }
            String referrerUrl = appendReferrer(deeplinkUrl, link).toString();
            if (deeplinkUrl.equals(referrerUrl)) {
                redirectUrl = redirectionUri;
            } else {
                redirectUrl = replaceQueryParameter(redirectionUri, "url", referrerUrl);
            }
            return redirectUrl;
        }

        public final boolean isBrowsableLaunchable(Context context, Intent intent) {
            Intent browsableIntent = new Intent(intent);
            browsableIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            return isLaunchable(context, browsableIntent);
        }

        /**
         * Rebuilds the query from scratch, swapping in the new value for oldKey. Only the first
         * value of each key survives, because getQueryParameter returns one value, and a key
         * absent from the URI is not added.
         */
        public final Uri replaceQueryParameter(Uri uri, String oldKey, String newValue) {
            Set<String> keySet = uri.getQueryParameterNames();
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String key : keySet) {
                builder.appendQueryParameter(key, key.equals(oldKey) ? newValue : uri.getQueryParameter(key));
            }
            return builder.build();
        }

        /**
         * Returns the URL unchanged when smpPK is not requested. Otherwise the url parameter must
         * exist, and smpPK goes inside the nested deep link rather than on the redirect URL
         * itself.
         */
        public final Uri appendSmpPkToRedirect(Context context, String mid, Uri redirectUrl, boolean needToAppendSmpPKInURL)
                throws InvalidDataException {
            if (!needToAppendSmpPKInURL) {
                return redirectUrl;
            }
            String deeplinkUrl = redirectUrl.getQueryParameter("url");
            if (TextUtils.isEmpty(deeplinkUrl)) {
                Logger.error(getTag(), mid, "invalid redirection url. no url query parameter in redirection url");
                throw new InvalidDataException();
            }

            Uri deeplinkWithSmpPK = addSmpPkParam(context, mid, Uri.parse(deeplinkUrl), needToAppendSmpPKInURL);
            return replaceQueryParameter(redirectUrl, "url", deeplinkWithSmpPK.toString());
        }

        /**
         * Appends rather than replaces, so a redirection URL that already has a webid ends up with
         * two.
         */
        public final Uri appendWebId(Uri uri, String webId) {
            Uri.Builder builtUri = uri.buildUpon();
            builtUri.appendQueryParameter("webid", webId);
            return builtUri.build();
        }

        @Override
        public void putClickFeedbackExtras(Context context, String mid, Intent intent, String linkType, boolean isInternalLink) {
            // Internal links get no feedback extras. The same holds when aid, or the identifier
            // chosen below, is missing, because every putExtra comes at the end.
            if (isInternalLink) {
                return;
            }

            SmpPreferences pref = SmpPreferences.getInstance(context);
            String aid = pref.getAid();
            if (TextUtils.isEmpty(aid)) {
                Logger.error(getTag(), "fail to put click feedback path. aid is null");
                return;
            }

            Uri.Builder fbPathBuilder = Uri.parse("").buildUpon();
            fbPathBuilder.appendPath("v3");
            fbPathBuilder.appendPath("feedback");
            fbPathBuilder.appendQueryParameter("aid", aid);
            fbPathBuilder.appendQueryParameter("mid", mid);

            // The version is looked up for the intent's explicit package, which URL intents built
            // by this factory never set.
            int smpSdkVersion = AppInfo.getSdkVersion(context, intent.getPackage());
            Logger.debug(getTag(), "sdk version of " + intent.getPackage() + " : " + smpSdkVersion);
            // targets below SDK version 3020200 are identified by webid, newer ones by smpid
            if (smpSdkVersion < 3020200) {
                String webId = pref.getWebId();
                if (TextUtils.isEmpty(webId)) {
                    Logger.error(getTag(), "fail to put click feedback path. webid is null");
                    return;
                }
                fbPathBuilder.appendQueryParameter("webid", webId);
            } else {
                String smpId = pref.getSmpId();
                if (TextUtils.isEmpty(smpId)) {
                    Logger.error(getTag(), "fail to put click feedback path. smpid is null");
                    return;
                }
                fbPathBuilder.appendQueryParameter("smpid", smpId);
            }

            String clickFeedbackPath = fbPathBuilder.toString();
            Logger.debug(getTag(), "put click feedback path extra : " + clickFeedbackPath);

            // All four extras are written together, only after every identifier check has passed,
            // so the receiver gets either the full set or none.
            intent.putExtra("com.samsung.android.sdk.smp.EXTRA_FEEDBACK_PATH", clickFeedbackPath);
            intent.putExtra("com.samsung.android.sdk.smp.EXTRA_SENDER_PACKAGE",
                    context.getPackageName());
            intent.putExtra("com.samsung.android.sdk.smp.EXTRA_MID", mid);
            intent.putExtra("com.samsung.android.sdk.smp.LINK_TYPE", linkType);
        }

        @Override
        public void setRedirectFlags(Intent intent) {
            // setFlags replaces any flags already on the intent; CLEAR_TOP makes an existing
            // instance of the target activity come forward by closing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Used for direct runs: no redirect, no click feedback, and only NEW_TASK, so an existing
     * task's back stack is not cleared.
     */
    public static class DirectLandingStrategy implements LandingStrategy {
        @Override
        public Intent getRedirectIntent(Context context, String mid, ActionInfo link, Intent landingIntent,
                boolean needToAppendSmpPKInURL) throws InvalidDataException {
            return null;
        }

        @Override
        public void putClickFeedbackExtras(Context context, String mid, Intent intent, String linkType, boolean isInternalLink) {
        }

        @Override
        public void setRedirectFlags(Intent intent) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
