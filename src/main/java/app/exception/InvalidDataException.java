package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class InvalidDataException extends Exception {
    public InvalidDataException() {
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
