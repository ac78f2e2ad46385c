package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class ConfigException extends Exception {
    public ConfigException() {
    }

    public ConfigException(String message) {
        super(message);
    }
}
