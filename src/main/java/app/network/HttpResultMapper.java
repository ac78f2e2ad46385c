package app.network;

import android.os.Bundle;

import app.api.SmpResult;

/** A failed answer as an SmpResult: SMP_0301 when no answer came, SMP_05xx for an HTTP error. */
public final class HttpResultMapper {
    private HttpResultMapper() {
    }

    public static SmpResult toResult(int code, String body) {
        Bundle b = new Bundle();
        if (code >= 1000) {
            b.putString("error_code", "SMP_0301");
            b.putString("error_message", "Network error " + code);
        } else {
            b.putString("error_code", code >= 500 ? "SMP_0503" : "SMP_0502");
            b.putString("error_message", "Server error " + code + (body == null ? "" : ": " + body));
        }
        return new SmpResult(false, b);
    }
}
