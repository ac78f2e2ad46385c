package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class MissingLocaleException extends Exception {
    public MissingLocaleException() {
    }

    public MissingLocaleException(String message) {
        super(message);
    }
}
