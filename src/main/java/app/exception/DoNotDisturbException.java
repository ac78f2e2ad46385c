package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class DoNotDisturbException extends Exception {
    public DoNotDisturbException() {
    }

    public DoNotDisturbException(String message) {
        super(message);
    }
}
