package smp;

/** Failures of the SMP API. */
public class SmpException extends Exception {
    public SmpException(String message) {
        super(message);
    }

    /** The server could not be reached or answered an error. */
    public static class Network extends SmpException {
        public Network(String message) {
            super(message);
        }
    }

    /** The SDK is not set up for the call (no app id, deactivated). */
    public static class Config extends SmpException {
        public Config(String message) {
            super(message);
        }
    }

    /** An internal failure (database). */
    public static class Failure extends SmpException {
        public Failure() {
            super(null);
        }

        public Failure(String message) {
            super(message);
        }
    }
}
