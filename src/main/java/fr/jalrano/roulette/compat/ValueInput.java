/*
 * Reads values back from a tag. The primitive getters return the fallback unless the key holds an
 * entry that passes the type check. read decodes an entry with a codec, first running it through
 * LegacyItemData so item stacks saved in the old shape still parse.
 */
package fr.jalrano.roulette.compat;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_7225;

import org.slf4j.Logger;

/** Reads typed values from a tag, falling back to defaults when a key is missing. */
public final class ValueInput {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final class_2487 tag;
    private final DynamicOps<class_2520> ops;

    public ValueInput(class_2487 tag, class_7225.class_7874 registries) {
        this.tag = tag;
        // Ops derived from the registries, so codec parsing goes through the registry lookup.
        ops = registries.method_57093(class_2509.field_11560);
    }

    public int getIntOr(String key, int fallback) {
        return tag.method_10573(key, 99) ? tag.method_10550(key) : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tag.method_10573(key, 99) ? tag.method_10537(key) : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.method_10573(key, 99) ? tag.method_10577(key) : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tag.method_10573(key, 8) ? tag.method_10558(key) : fallback;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        // A missing key is simply empty and logs nothing; only a present but unparsable entry is
        // logged.
        if (!tag.method_10545(key)) {
            return Optional.empty();
        }
        return codec.parse(ops, LegacyItemData.upgrade(tag.method_10580(key)))
                .resultOrPartial(error -> LOGGER.warn("Casino: cannot read '{}': {}", key, error));
    }

    public <T> List<T> listOrEmpty(String key, Codec<T> codec) {
        // Both a missing key and a list that fails to parse give an empty immutable list.
        return read(key, codec.listOf()).orElse(List.of());
    }
}
