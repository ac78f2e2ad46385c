package smp;

/** Whose consent the opt-in state is: the device's, the signed-in user's, or both together. */
public enum OptInPolicy {
    DEVICE_BASED, USER_BASED, INTEGRATED_BASED;

    /** null for an unknown or null name. */
    public static OptInPolicy fromName(String name) {
        for (OptInPolicy p : values()) {
            if (p.name().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
