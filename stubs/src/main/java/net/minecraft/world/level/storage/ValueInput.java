// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** Saved fields being read back; missing or malformed fields read as the defaults. */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    boolean getBooleanOr(String key, boolean defaultValue);

    String getStringOr(String key, String defaultValue);

    /** The elements that decode; none when the list is absent. */
    <T> Iterable<T> listOrEmpty(String key, Codec<T> codec);
}
