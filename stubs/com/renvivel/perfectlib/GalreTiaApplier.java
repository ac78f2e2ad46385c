// Stand-in for the try-on SDK's ring renderer (not served): applying checks each product is in the synced RING
// catalogue and keeps it, with its finger, as an applied effect; nothing is drawn, so no bitmap is returned.
package com.renvivel.perfectlib;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GalreTiaApplier {
    public interface CreateCallback {
        void onSuccess(GalreTiaApplier applier);

        void onFailure(Throwable error);
    }

    public interface ApplyCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Throwable error);
    }

    public interface EffectIdCallback {
        void onSuccess(List<EffectId> ids);

        void onFailure(Throwable error);
    }

    private final Map<EffectId, RingPosition> applied = new LinkedHashMap<>();

    private GalreTiaApplier() {}

    public static void create(HandCam handCam, CreateCallback callback) {
        callback.onSuccess(new GalreTiaApplier());
    }

    public void apply(List<VtoSetting> settings, ApplyCallback callback) {
        Map<EffectId, RingPosition> effects = new LinkedHashMap<>();
        for (VtoSetting setting : settings) {
            if (SkuHandler.getInstance().find(PerfectEffect.RING, setting.productGuid) == null) {
                callback.onFailure(new IllegalArgumentException("No ring product " + setting.productGuid));
                return;
            }
            effects.put(new EffectId(setting.productGuid), setting.parameter == null ? RingPosition.FOREFINGER : setting.parameter.position);
        }
        applied.clear();
        applied.putAll(effects);
        callback.onSuccess(null);
    }

    /** The ids of the applied effects, or null while none is applied. */
    public void getEffectIds(EffectIdCallback callback) {
        callback.onSuccess(applied.isEmpty() ? null : new ArrayList<>(applied.keySet()));
    }

    /** Moves the given effects to the given fingers; one position applies to all of them. */
    public void setRingPositionAndApply(List<EffectId> ids, List<RingPosition> positions, ApplyCallback callback) {
        if (positions.isEmpty() || !applied.keySet().containsAll(ids)) {
            callback.onFailure(new IllegalArgumentException("Not applied: " + ids));
            return;
        }
        for (int i = 0; i < ids.size(); i++) {
            applied.put(ids.get(i), positions.get(Math.min(i, positions.size() - 1)));
        }
        callback.onSuccess(null);
    }
}
