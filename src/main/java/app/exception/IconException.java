package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class IconException extends Exception {
    public IconException() {
    }

    public IconException(String message) {
        super(message);
    }
}
