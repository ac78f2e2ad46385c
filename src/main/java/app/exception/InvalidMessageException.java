package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class InvalidMessageException extends Exception {
    public InvalidMessageException() {
    }

    public InvalidMessageException(String message) {
        super(message);
    }
}
