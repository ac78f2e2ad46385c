package smp;

/** Which push service registers: FCM first with SPP as fallback, FCM only, or SPP only. */
public enum PushMode {
    FCM_PRIMARY_MODE, FCM_ONLY_MODE, SPP_ONLY_MODE;

    /** null for an unknown or null name. */
    public static PushMode fromName(String name) {
        for (PushMode m : values()) {
            if (m.name().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /** A short form for logs, "null" for none. */
    public static String describe(PushMode mode) {
        return mode == null ? "null" : mode.name();
    }
}
