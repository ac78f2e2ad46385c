// Stand-in for the try-on SDK's hand-tracking camera (not served): created on a CameraView; tracks nothing.
package com.renvivel.perfectlib;

public final class HandCam {
    public interface CreateCallback {
        void onSuccess(HandCam handCam);

        void onFailure(Throwable error);
    }

    private HandCam() {}

    public static void create(CameraView view, CreateCallback callback) {
        if (view == null) {
            callback.onFailure(new IllegalArgumentException("No camera view"));
        } else {
            callback.onSuccess(new HandCam());
        }
    }
}
