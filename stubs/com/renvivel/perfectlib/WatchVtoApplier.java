// Stand-in for the try-on SDK's watch renderer (not served): applying checks each product is in the synced WATCH
// catalogue and keeps it as the applied effect; nothing is drawn, so no bitmap is returned.
package com.renvivel.perfectlib;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;

public final class WatchVtoApplier {
    public interface CreateCallback {
        void onSuccess(WatchVtoApplier applier);

        void onFailure(Throwable error);
    }

    public interface ApplyCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Throwable error);
    }

    private final List<String> applied = new ArrayList<>();

    private WatchVtoApplier() {}

    public static void create(HandCam handCam, CreateCallback callback) {
        callback.onSuccess(new WatchVtoApplier());
    }

    public void apply(List<VtoSetting> settings, ApplyCallback callback) {
        List<String> guids = new ArrayList<>();
        for (VtoSetting setting : settings) {
            if (SkuHandler.getInstance().find(PerfectEffect.WATCH, setting.productGuid) == null) {
                callback.onFailure(new IllegalArgumentException("No watch product " + setting.productGuid));
                return;
            }
            guids.add(setting.productGuid);
        }
        applied.clear();
        applied.addAll(guids);
        callback.onSuccess(null);
    }

    public void clearAllEffects(ApplyCallback callback) {
        applied.clear();
        callback.onSuccess(null);
    }
}
