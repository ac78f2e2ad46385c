/*
 * Immutable value for one row: a path, a fail value and a timestamp, all set in the constructor
 * and exposed only through getters.
 */
package model;

/** A row of the externalfeedback table. */
public class ExternalFeedbackRecord {
    private final String path;
    private final int fail;
    private final long timestamp;

    public ExternalFeedbackRecord(String path, int fail, long timestamp) {
        this.path = path;
        this.fail = fail;
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public int getFail() {
        return fail;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
