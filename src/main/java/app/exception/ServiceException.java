package app.exception;

/** A failure with an SMP error code ("SMP_xxxx") and its message. */
public class ServiceException extends Exception {
    private final String code;

    public ServiceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
