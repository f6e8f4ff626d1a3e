package com.daltario.tensura_minesura.feature.relic;

/** The kinds of relic, each mapped to a Curios slot id. */
public enum RelicType {
    /**
     * The string must match the id of the Curios slot.
     */
    UTILITY("relic");

    private final String slotId;

    RelicType(String slotId) {
        this.slotId = slotId;
    }

    /** The Curios slot id this relic type maps to. */
    public String slotId() {
        return slotId;
    }
}
