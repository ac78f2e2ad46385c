package app.debug;

import app.smp2.DeviceName;

/** The test device's name, as logged. */
public final class TestDevice {
    private TestDevice() {
    }

    public static String getId() {
        return DeviceName.getName();
    }
}
