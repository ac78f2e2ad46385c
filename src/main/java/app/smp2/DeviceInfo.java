/*
 * Holds device, network, app and push-registration state in public fields and flattens it with
 * toJson into a JSON object with short keys. The fields are public as well, so a setter and a
 * direct write have the same effect. Nothing validates the values, and the two JSONObject fields
 * are kept and emitted by reference.
 */
package app.smp2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public String appVersion;
    public boolean backgroundRestricted;
    /**
     * Nested as a whole object under "channel".
     */
    public JSONObject channel;
    public int configVersion;
    public String carrierCountry;
    public boolean dataSaver;
    public String deviceCountryCode;
    public boolean fold;
    /**
     * Written as "initsts"; that key and "confv" are the ones SmpUploadRequest.stripVolatileFields
     * always removes before comparing basic data.
     */
    public long initStamp;
    public boolean integratedOptIn;
    public String locale;
    public String deviceModel;
    /**
     * networkMcc and networkMnc go out as "nmcc" and "nmnc", while mobileCountryCode and
     * mobileNetworkCode take the plain "mcc" and "mnc" keys.
     */
    public String networkMcc;
    public String networkMnc;
    public String osName;
    public int osVersion;
    public boolean optIn;
    public long optInTime;
    public String pushToken;
    public boolean powerSaver;
    public String pushType;
    /**
     * Sent as "sdkv"; under SPS, SmpUploadRequest also ignores this and "appv" when checking
     * whether basic data changed.
     */
    public String sdkVersion;
    public int smallestScreenWidth;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    /**
     * Optional; toJson writes "spspolicy" only when this is non-null.
     */
    public JSONObject spsPolicy;
    public int standbyBucket;
    public String timeZone;
    public int targetSdkLevel;
    public String userId;

    /**
     * Key order has no effect on the result, since a JSONObject is unordered. With org.json,
     * putting a null value removes the key, so unset String and JSONObject fields are left out of
     * the output instead of being written as null. The int, long and boolean fields are always
     * present, as 0 or false when never set.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("initsts", this.initStamp);
        json.put("dcc", this.deviceCountryCode);
        json.put("lc", this.locale);
        json.put("os", this.osName);
        json.put("osv", this.osVersion);
        json.put("mcc", this.mobileCountryCode);
        json.put("nmcc", this.networkMcc);
        json.put("mnc", this.mobileNetworkCode);
        json.put("nmnc", this.networkMnc);
        json.put("model", this.deviceModel);
        json.put("csc", this.carrierCountry);
        json.put("sdkv", this.sdkVersion);
        json.put("appv", this.appVersion);
        json.put("targetsdklevel", this.targetSdkLevel);
        json.put("channel", this.channel);
        json.put("pid", this.pushToken);
        json.put("ptype", this.pushType);
        json.put("confv", this.configVersion);
        json.put("uid", this.userId);
        json.put("optin", this.optIn);
        json.put("optintime", this.optInTime);
        json.put("isIntegratedOptin", this.integratedOptIn);
        json.put("powersaver", this.powerSaver);
        json.put("datasaver", this.dataSaver);
        json.put("timezone", this.timeZone);
        if (this.spsPolicy != null) {
            json.put("spspolicy", this.spsPolicy);
        }
        json.put("standbybucket", this.standbyBucket);
        json.put("backgroundRestricted", this.backgroundRestricted);
        json.put("smallestScreenWidth", this.smallestScreenWidth);
        json.put("fold", this.fold);
        return json;
    }

    /**
     * Each setter only assigns; none checks for null, empty text or range.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBackgroundRestricted(boolean backgroundRestricted) {
        this.backgroundRestricted = backgroundRestricted;
    }

    public void setChannel(JSONObject channel) {
        this.channel = channel;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public void setCarrierCountry(String carrierCountry) {
        this.carrierCountry = carrierCountry;
    }

    public void setDataSaver(boolean dataSaver) {
        this.dataSaver = dataSaver;
    }

    public void setDeviceCountryCode(String deviceCountryCode) {
        this.deviceCountryCode = deviceCountryCode;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public void setInitStamp(long initStamp) {
        this.initStamp = initStamp;
    }

    public void setIntegratedOptIn(boolean integratedOptIn) {
        this.integratedOptIn = integratedOptIn;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setNetworkMcc(String networkMcc) {
        this.networkMcc = networkMcc;
    }

    public void setNetworkMnc(String networkMnc) {
        this.networkMnc = networkMnc;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    public void setOptInTime(long optInTime) {
        this.optInTime = optInTime;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPowerSaver(boolean powerSaver) {
        this.powerSaver = powerSaver;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSmallestScreenWidth(int smallestScreenWidth) {
        this.smallestScreenWidth = smallestScreenWidth;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public void setSpsPolicy(JSONObject spsPolicy) {
        this.spsPolicy = spsPolicy;
    }

    public void setStandbyBucket(int standbyBucket) {
        this.standbyBucket = standbyBucket;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTargetSdkLevel(int targetSdkLevel) {
        this.targetSdkLevel = targetSdkLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
