package app.network;

/**
 * An answer: the HTTP status, or an internal code when no answer came (1002 no connection,
 * 1004 no valid URL, 1008 file not written, 1010 timed out, 1015 no valid request body).
 */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
