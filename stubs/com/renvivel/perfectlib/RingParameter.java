// Stand-in for the try-on SDK's ring parameter (not served): the finger a ring is worn on.
package com.renvivel.perfectlib;

public final class RingParameter {
    final RingPosition position;

    private RingParameter(RingPosition position) {
        this.position = position;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private RingPosition position = RingPosition.FOREFINGER;

        public Builder ringPosition(RingPosition ringPosition) {
            position = ringPosition;
            return this;
        }

        public RingParameter build() {
            return new RingParameter(position);
        }
    }
}
