// Stand-in for the try-on SDK's id of an applied effect (not served): the product it shows.
package com.renvivel.perfectlib;

public final class EffectId {
    final String productGuid;

    EffectId(String productGuid) {
        this.productGuid = productGuid;
    }

    @Override
    public String toString() {
        return productGuid;
    }
}
