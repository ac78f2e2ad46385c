// Stand-in for the try-on SDK's product metadata (not served): guid, long name and SKUs of a catalogue entry.
package com.renvivel.perfectlib;

import java.util.List;

public final class ProductInfo {
    private final String guid;
    private final String longName;
    private final List<SkuInfo> skus;

    ProductInfo(String guid, String longName, List<SkuInfo> skus) {
        this.guid = guid;
        this.longName = longName;
        this.skus = skus;
    }

    public String getGuid() {
        return guid;
    }

    public String getLongName() {
        return longName;
    }

    public List<SkuInfo> getSkus() {
        return skus;
    }
}
