package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class RequestBodyException extends Exception {
    public RequestBodyException() {
    }

    public RequestBodyException(String message) {
        super(message);
    }
}
