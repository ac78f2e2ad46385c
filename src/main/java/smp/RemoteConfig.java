/*
 * Mutable settings holder. Opt-in and marketing both start true, while the policy and SPP app id
 * stay null until set.
 */
package smp;

/** Settings the app passes to init: opt-in default and policy, SPP app id, marketing display. */
public class RemoteConfig {
    /**
     * Stays true unless setOptIn(false) is called.
     */
    private boolean optIn = true;
    private OptInPolicy policy;
    private String sppAppId;
    private boolean marketingEnabled = true;

    public boolean isOptIn() {
        return optIn;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    /**
     * Returns the same field as getPolicy, so both always agree.
     */
    public OptInPolicy getOptInPolicy() {
        return policy;
    }

    public OptInPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(OptInPolicy policy) {
        this.policy = policy;
    }

    public String getSppAppId() {
        return sppAppId;
    }

    public void setSppAppId(String sppAppId) {
        this.sppAppId = sppAppId;
    }

    public boolean isMarketingEnabled() {
        return marketingEnabled;
    }

    public void setMarketingEnabled(boolean marketingEnabled) {
        this.marketingEnabled = marketingEnabled;
    }
}
