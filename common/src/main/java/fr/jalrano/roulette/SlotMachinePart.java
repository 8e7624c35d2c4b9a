package fr.jalrano.roulette;

import net.minecraft.util.StringRepresentable;

/** Which of the three stacked blocks of the machine this block is — selects the model geometry. */
public enum SlotMachinePart implements StringRepresentable {
    /** The lower cabinet with the lever. */
    LOWER("lower"),
    /** The reel cabinet. */
    UPPER("upper"),
    /** The cabinet top. */
    TOP("top");

    private final String serializedName;

    SlotMachinePart(String serializedName) {
        // The serialized name is the lowercase form written as the state value.
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** The part one block up from this one, or null for the top. */
    public SlotMachinePart above() {
        // Returns null from TOP, so walking up from LOWER ends after two steps and callers must
        // check.
        return this == LOWER ? UPPER : this == UPPER ? TOP : null;
    }

    /** The part one block down from this one, or null for the lower part. */
    public SlotMachinePart below() {
        return this == TOP ? UPPER : this == UPPER ? LOWER : null;
    }
}
