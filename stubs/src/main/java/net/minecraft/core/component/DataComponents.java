// Stand-in for Minecraft's net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    /** Host: the saved component types by id, for ItemStack.CODEC. */
    public static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data", CustomData.CODEC);
    /**
     * This type has no codec, so it stays out of BY_ID and idOf gives null for it; in the game,
     * lore is a saved component.
     */
    public static final DataComponentType<ItemLore> LORE = register("minecraft:lore", null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(codec);
        if (codec != null)
            BY_ID.put(id, type);
        return type;
    }

    /** Host: the id of a saved component type, or null. */
    public static String idOf(DataComponentType<?> type) {
        for (Map.Entry<String, DataComponentType<?>> entry : BY_ID.entrySet())
            if (entry.getValue() == type)
                return entry.getKey();
        return null;
    }
}
