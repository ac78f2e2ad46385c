// Stand-in for the try-on SDK's SKU handler (not served; the first commit's SkuHandler.java needs ~370 SDK-internal
// classes): syncing reads the product catalogue that ships in the support files the app downloaded, the model
// folder given to PerfectLib.init (skus.json: {"WATCH": [{"guid", "longName", "skus": [{"guid", "name"}]}], "RING": [...]}),
// and listing answers from the synced catalogue. Callbacks run on the calling thread.
package com.renvivel.perfectlib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SkuHandler {
    public interface SyncServerCallback {
        void progress(double progress);

        void onSuccess();

        void onFailure(Throwable throwable);
    }

    public interface GetListCallback {
        void onSuccess(List<ProductInfo> productInfoList);

        void onFailure(Throwable throwable);
    }

    private static final SkuHandler INSTANCE = new SkuHandler();
    private final Map<PerfectEffect, List<ProductInfo>> synced = new EnumMap<>(PerfectEffect.class);

    private SkuHandler() {}

    static void init() {
        INSTANCE.synced.clear();
    }

    public static SkuHandler getInstance() {
        return INSTANCE;
    }

    public Cancelable syncSkuListByEffect(PerfectEffect effect, SyncServerCallback callback) {
        try {
            File folder = PerfectLib.getModelFolder();
            if (folder == null) {
                throw new IllegalStateException("PerfectLib is not initialized");
            }
            JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "skus.json").toPath()), StandardCharsets.UTF_8));
            JSONArray products = catalogue.optJSONArray(effect.name());
            List<ProductInfo> list = new ArrayList<>();
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                JSONArray skus = p.optJSONArray("skus");
                List<SkuInfo> skuList = new ArrayList<>();
                for (int j = 0; skus != null && j < skus.length(); j++) {
                    skuList.add(new SkuInfo(skus.getJSONObject(j).getString("guid"), skus.getJSONObject(j).getString("name")));
                }
                list.add(new ProductInfo(p.getString("guid"), p.optString("longName"), skuList));
                callback.progress((i + 1.0) / products.length());
            }
            synced.put(effect, list);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailure(e);
        }
        return () -> {};
    }

    public void getListByEffect(PerfectEffect effect, GetListCallback callback) {
        List<ProductInfo> list = synced.get(effect);
        if (list == null) {
            callback.onFailure(new IllegalStateException("Not synced: " + effect));
        } else {
            callback.onSuccess(new ArrayList<>(list));
        }
    }

    ProductInfo find(PerfectEffect effect, String guid) {
        for (ProductInfo product : synced.getOrDefault(effect, new ArrayList<>())) {
            if (product.getGuid().equals(guid)) {
                return product;
            }
        }
        return null;
    }
}
