package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class ApplyException extends Exception {
    public ApplyException() {
    }

    public ApplyException(String message) {
        super(message);
    }
}
