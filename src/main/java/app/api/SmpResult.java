package app.api;

import android.os.Bundle;

/** The outcome of an SMP call: success, and on failure "error_code" and "error_message". */
public class SmpResult {
    private final boolean success;
    private final Bundle extras;

    public SmpResult(boolean success, Bundle extras) {
        this.success = success;
        this.extras = extras == null ? new Bundle() : extras;
    }

    public boolean isSuccess() {
        return success;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getErrorCode() {
        return extras.getString("error_code");
    }

    public String getErrorMessage() {
        return extras.getString("error_message");
    }
}
