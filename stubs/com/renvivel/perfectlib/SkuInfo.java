// Stand-in for the try-on SDK's SKU metadata (not served).
package com.renvivel.perfectlib;

public final class SkuInfo {
    private final String guid;
    private final String name;

    SkuInfo(String guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
