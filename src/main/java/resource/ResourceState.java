package resource;

/** Failures reading the app's provided resources. */
public final class ResourceState {
    private ResourceState() {
    }

    public static class StateException extends IllegalStateException {
        public StateException(String message) {
            super(message);
        }
    }
}
