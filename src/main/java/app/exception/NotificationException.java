package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class NotificationException extends Exception {
    public NotificationException() {
    }

    public NotificationException(String message) {
        super(message);
    }
}
