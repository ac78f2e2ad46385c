/*
 * Describes one POST that uploads client data to <base>/<appId>/clients/<smpId>, built from
 * required basic data and optional sections. The Builder rejects a missing context, app id, smpid
 * or basic data with ServiceException SMP_0401, and build hands every value to the private
 * constructor. getBody writes only the sections JsonArrayUtils finds non-empty. hasChanged
 * compares the request with the basic data, app filters and referrer keys held in SmpPreferences
 * to tell whether anything new would be sent.
 */
package app.smp2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.AppInfo;
import util.JsonArrayUtils;
import common.Logger;
import app.debug.TestDevice;
import app.exception.RequestBodyException;
import app.exception.ServiceException;
import app.network.BaseRequest;
import app.network.ServerUrls;
import app.smp.SmpPreferences;

public class SmpUploadRequest extends BaseRequest {
    public static final String TAG = "d";
    public final String appId;
    public final JSONArray appReferrer;
    public final JSONArray appStart;
    public final JSONArray marketing;
    /**
     * Unlike the other sections this is not final and can be replaced after build through
     * setAppFilter.
     */
    public JSONObject appFilter;
    public final JSONObject basicData;
    public final Context context;
    /**
     * Starts false; only setDirty changes it, and isSilent returns it.
     */
    public boolean dirty;
    public final JSONArray session;
    public final String smpId;
    public final JSONObject testData;

    public static final class Builder {
        public final String appId;
        public JSONObject appFilter;
        public JSONArray appReferrer;
        public JSONArray appStart;
        public JSONArray marketing;
        public final JSONObject basicData;
        public final Context context;
        public JSONArray session;
        public final String smpId;
        public JSONObject testData;

        /**
         * Checks run in a fixed order, so only the first missing value is logged; all four fail
         * with the same SMP_0401 code. Optional sections stay null unless set.
         */
        public Builder(Context context, String appId, String smpId, JSONObject basicData) throws ServiceException {
            if (context == null) {
                Logger.warning(SmpUploadRequest.getTag(), "create builder fail. context null");
                throw new ServiceException("SMP_0401", "Internal error");
            } else if (TextUtils.isEmpty(appId)) {
                Logger.warning(SmpUploadRequest.getTag(), "create builder fail. appId null");
                throw new ServiceException("SMP_0401", "Internal error");
            } else if (TextUtils.isEmpty(smpId)) {
                Logger.warning(SmpUploadRequest.getTag(), "create builder fail. smpId null");
                throw new ServiceException("SMP_0401", "Internal error");
            } else if (basicData == null) {
                Logger.warning(SmpUploadRequest.getTag(), "create builder fail. basicData null");
                throw new ServiceException("SMP_0401", "Internal error");
            } else {
                this.context = context;
                this.appId = appId;
                this.smpId = smpId;
                this.basicData = basicData;
            }
        }

        /**
         * The constructor takes session before marketing, the order used here; swapping them would
         * send each array under the other's key.
         */
        public SmpUploadRequest build() {
            return new SmpUploadRequest(this.context, this.appId, this.smpId, this.basicData, this.appFilter, this.appReferrer, this.appStart, this.session, this.marketing, this.testData);
        }

        public Builder setAppFilter(JSONObject appFilter) {
            this.appFilter = appFilter;
            return this;
        }

        public Builder setAppReferrer(JSONArray appReferrer) {
            this.appReferrer = appReferrer;
            return this;
        }

        public Builder setAppStart(JSONArray appStart) {
            this.appStart = appStart;
            return this;
        }

        public Builder setMarketing(JSONArray marketing) {
            this.marketing = marketing;
            return this;
        }

        public Builder setSession(JSONArray session) {
            this.session = session;
            return this;
        }

        public Builder setTestData(JSONObject testData) {
            this.testData = testData;
            return this;
        }
    }

    private SmpUploadRequest(Context context, String appId, String smpId, JSONObject basicData, JSONObject appFilter, JSONArray appReferrer, JSONArray appStart, JSONArray session, JSONArray marketing, JSONObject testData) {
        this.context = context;
        this.appId = appId;
        this.smpId = smpId;
        this.basicData = basicData;
        this.appFilter = appFilter;
        this.appReferrer = appReferrer;
        this.appStart = appStart;
        this.session = session;
        this.marketing = marketing;
        this.testData = testData;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public int getCategory() {
        return POST;
    }

    @Override
    public String buildUrl(Context context) {
        Uri baseUri = ServerUrls.getBaseUri(context);
        if (baseUri == null) {
            return null;
        }
        // An app id "a1" and smpid "s1" give <base>/a1/clients/s1, with appendPath encoding each
        // segment. Returns null when no base URI is available.
        return baseUri.buildUpon().appendPath(this.appId).appendPath("clients").appendPath(this.smpId).toString();
    }

    @Override
    public JSONObject getBody() throws RequestBodyException {
        try {
            JSONObject json = new JSONObject();
            // Sends the current clock in milliseconds as "currentdts"; "basic" is always present,
            // other sections only when non-empty. Keys differ from field names: appReferrer goes
            // out as "appReferrerKey", appFilter as "appfilter".
            json.put("currentdts", System.currentTimeMillis());
            json.put("basic", this.basicData);
            if (!JsonArrayUtils.isEmptyObject(this.appFilter)) {
                json.put("appfilter", this.appFilter);
            }
            if (!JsonArrayUtils.isEmptyArray(this.appReferrer)) {
                json.put("appReferrerKey", this.appReferrer);
            }
            if (!JsonArrayUtils.isEmptyArray(this.appStart)) {
                json.put("appstart", this.appStart);
            }
            if (!JsonArrayUtils.isEmptyArray(this.session)) {
                json.put("session", this.session);
            }
            if (!JsonArrayUtils.isEmptyArray(this.marketing)) {
                json.put("marketing", this.marketing);
            }
            if (!JsonArrayUtils.isEmptyObject(this.testData)) {
                // Test data is sent only when non-empty, and its inclusion is logged with the test
                // device id.
                Logger.info(TAG, "test device : " + TestDevice.getId());
                json.put("test", this.testData);
            }
            return json;
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
            throw new RequestBodyException();
        }
    }

    @Override
    public boolean isSilent() {
        return this.dirty;
    }

    public JSONObject getAppFilter() {
        return this.appFilter;
    }

    public JSONArray getAppReferrer() {
        return this.appReferrer;
    }

    public JSONObject getBasicData() {
        return this.basicData;
    }

    public JSONArray getMarketing() {
        return this.marketing;
    }

    /**
     * Basic data is compared after stripVolatileFields on both sides, so a change to initsts or
     * confv alone does not count. App filters and referrer keys compare as text, with an empty
     * value on either side read as "". Any non-empty app start, session or marketing array counts
     * as a change, since those are not checked against stored copies.
     */
    public boolean hasChanged() {
        SmpPreferences preferences = SmpPreferences.getInstance(this.context);
        String prevBasic = preferences.getPrevBasic();
        if (!stripVolatileFields(this.basicData.toString()).equals(stripVolatileFields(prevBasic))) {
            return true;
        }
        prevBasic = preferences.getPrevAppFilters();
        String empty = "";
        if (!(JsonArrayUtils.isEmptyObject(this.appFilter) ? empty : this.appFilter.toString()).equals(JsonArrayUtils.isEmptyString(prevBasic) ? empty : prevBasic)) {
            return true;
        }
        prevBasic = preferences.getPrevAppReferrerKeys();
        if (!(JsonArrayUtils.isEmptyArray(this.appReferrer) ? empty : this.appReferrer.toString()).equals(!JsonArrayUtils.isEmptyString(prevBasic) ? prevBasic : empty)) {
            return true;
        }
        if (!JsonArrayUtils.isEmptyArray(this.appStart)) {
            return true;
        }
        if (!JsonArrayUtils.isEmptyArray(this.session)) {
            return true;
        }
        return !JsonArrayUtils.isEmptyArray(this.marketing);
    }

    /**
     * True for any non-null test data, including one that getBody's emptiness check would leave
     * out.
     */
    public boolean hasTestData() {
        return this.testData != null;
    }

    // Drops fields that change without a real change of the basic data.
    public final String stripVolatileFields(String basic) {
        try {
            JSONObject json = new JSONObject(basic);
            json.remove("initsts");
            json.remove("confv");
            // Under SPS the SDK and app version keys are ignored too, so an update of either alone
            // is not a change.
            if (AppInfo.isSpsEnabled(this.context)) {
                json.remove("sdkv");
                json.remove("appv");
            }
            return json.toString();
        } catch (Exception e) {
            // Text that does not parse as a JSON object comes back as it was and is compared raw.
            return basic;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setAppFilter(JSONObject appFilter) {
        this.appFilter = appFilter;
    }
}
