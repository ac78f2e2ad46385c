package common;

/** The state of a marketing message (column card.state). */
public enum DisplayStatus {
    INCOMP_RESOURCE, INCOMP_GET_STATUS_API, INCOMP_DISPLAY, DISPLAYED, GONE, FAILED, CANCELED;

    /** null for an unknown or null name. */
    public static DisplayStatus fromName(String name) {
        for (DisplayStatus s : values()) {
            if (s.name().equals(name)) {
                return s;
            }
        }
        return null;
    }
}
