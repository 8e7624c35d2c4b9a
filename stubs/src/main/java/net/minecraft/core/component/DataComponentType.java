// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

/** The type of an item component; compared by identity. */
public final class DataComponentType<T> {
    private final Codec<T> codec;

    /** Host: {@code codec} is null for a component that is not saved. */
    public DataComponentType(Codec<T> codec) {
        this.codec = codec;
    }

    /** Host: the codec, or null. */
    public Codec<T> codec() {
        return codec;
    }
}
