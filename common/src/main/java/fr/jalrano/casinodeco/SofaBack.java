package fr.jalrano.casinodeco;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The sides of a sofa block that carry a backrest: none, one side, or two for a corner. */
public enum SofaBack implements StringRepresentable {
    /** A backless seat. */
    NONE(0),
    NORTH(1),
    EAST(2),
    SOUTH(4),
    WEST(8),
    /** Corner seats, with a back on two neighbouring sides. */
    NORTH_EAST(1 | 2),
    SOUTH_EAST(2 | 4),
    SOUTH_WEST(4 | 8),
    NORTH_WEST(8 | 1);

    private static final SofaBack[] BY_MASK = new SofaBack[16];

    static {
        for (SofaBack back : values()) BY_MASK[back.mask] = back;
    }

    private final int mask;

    SofaBack(int mask) {
        this.mask = mask;
    }

    /** One bit per back side: N 0, E 1, S 2, W 3. */
    public int mask() {
        return mask;
    }

    /** The constant for a side mask; only none, one side or two neighbouring sides exist. */
    public static SofaBack fromMask(int mask) {
        SofaBack back = mask >= 0 && mask < 16 ? BY_MASK[mask] : null;
        if (back == null) throw new IllegalArgumentException("No sofa back for mask " + mask);
        return back;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
