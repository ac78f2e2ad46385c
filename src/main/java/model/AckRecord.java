/*
 * Immutable value for one acknowledgement row. All six columns are set once in the constructor and
 * read only through getters.
 */
package model;

/** A row of the ack table: a received push to acknowledge. */
public class AckRecord {
    private final String rid;
    private final long timestamp;
    /**
     * Held as a long, while ExternalFeedbackRecord keeps its fail value as an int.
     */
    private final long fail;
    private final String type;
    private final String errorCode;
    private final String errorMessage;

    /**
     * Values are stored as passed, with no null or range checks.
     */
    public AckRecord(String rid, long timestamp, long fail, String type, String errorCode, String errorMessage) {
        this.rid = rid;
        this.timestamp = timestamp;
        this.fail = fail;
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getRid() {
        return rid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getFail() {
        return fail;
    }

    public String getType() {
        return type;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
