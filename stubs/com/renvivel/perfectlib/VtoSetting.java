// Stand-in for the try-on SDK's setting of one effect to apply (not served): product, SKU and ring parameter.
package com.renvivel.perfectlib;

public final class VtoSetting {
    final String productGuid;
    final String skuGuid;
    final RingParameter parameter;

    private VtoSetting(Builder b) {
        productGuid = b.productGuid;
        skuGuid = b.skuGuid;
        parameter = b.parameter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String productGuid;
        private String skuGuid;
        private RingParameter parameter;

        public Builder setProductGuid(String guid) {
            productGuid = guid;
            return this;
        }

        public Builder setSkuGuid(String guid) {
            skuGuid = guid;
            return this;
        }

        public Builder setParameter(RingParameter ringParameter) {
            parameter = ringParameter;
            return this;
        }

        public VtoSetting build() {
            return new VtoSetting(this);
        }
    }
}
