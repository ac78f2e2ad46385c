package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class ImageDecodeException extends Exception {
    public ImageDecodeException() {
    }

    public ImageDecodeException(String message) {
        super(message);
    }
}
