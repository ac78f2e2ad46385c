package app.exception;

/** Checked failure of the SMP SDK; one class for every package that names it. */
public class DbException extends Exception {
    public DbException() {
    }

    public DbException(String message) {
        super(message);
    }
}
