// Stand-in for the try-on SDK's handle of a running task (not served).
package com.renvivel.perfectlib;

public interface Cancelable {
    void cancel();
}
