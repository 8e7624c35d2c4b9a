// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/** An item, a count and the components set on this stack; counts above the maximum are kept as they are. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** {"id", "count", "components": {"minecraft:custom_data": ...}}; an empty stack is air with count 0. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> typeHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // A max-stack-size component on the stack is ignored here; the real stack reads it.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> set = patch.get(type);
        if (set != null)
            return (T) set.orElse(null);
        return isEmpty() ? null : (T) item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY)
            return null;
        T old = get(type);
        patch.put(type, Optional.ofNullable(value));
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY)
            return null;
        T old = get(type);
        patch.put(type, Optional.empty());
        return old;
    }

    public Component getHoverName() {
        // Custom and item name components are ignored here, unlike the real stack.
        return Component.translatable(getItem().getDescriptionId());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b))
            return false;
        if (a.isEmpty() && b.isEmpty())
            return true;
        for (DataComponentType<?> type : a.patch.keySet())
            if (!Objects.equals(a.get(type), b.get(type)))
                return false;
        for (DataComponentType<?> type : b.patch.keySet())
            if (!Objects.equals(a.get(type), b.get(type)))
                return false;
        return true;
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object encode(ItemStack stack) {
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tree.put("count", stack.getCount());
        Map<String, Object> components = new LinkedHashMap<>();
        for (Map.Entry<String, DataComponentType<?>> entry : DataComponents.BY_ID.entrySet()) {
            Optional<?> set = stack.patch.get(entry.getValue());
            // Removed components are left out here; the real codec writes them with a ! prefix.
            if (set != null && set.isPresent())
                components.put(entry.getKey(), ((Codec) entry.getValue().codec()).encode(set.get()));
        }
        if (!components.isEmpty())
            tree.put("components", components);
        return tree;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<ItemStack> decode(Object tree) {
        if (!(tree instanceof Map<?, ?> map) || !(map.get("id") instanceof String id) || Identifier.tryParse(id) == null)
            return DataResult.error(() -> "Not an item stack: " + tree);
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id));
        if (item.isEmpty())
            return DataResult.error(() -> "Unknown item: " + id);
        // Any count is taken here; the real codec defaults to 1 but refuses counts outside 1 to
        // 99.
        int count = map.get("count") instanceof Number n ? n.intValue() : 1;
        if (item.get() == Items.AIR || count <= 0)
            return DataResult.success(EMPTY);
        ItemStack stack = new ItemStack(item.get(), count);
        if (map.get("components") instanceof Map<?, ?> components)
            for (Map.Entry<?, ?> entry : components.entrySet()) {
                DataComponentType type = DataComponents.BY_ID.get(entry.getKey());
                // Unknown component ids are skipped here; the real codec fails on them.
                if (type == null)
                    continue;
                DataResult<?> value = type.codec().decode(entry.getValue());
                if (value.isError())
                    return DataResult.error(() -> "Bad component " + entry.getKey() + ": " + value.message().orElse(""));
                stack.set(type, value.getOrThrow());
            }
        return DataResult.success(stack);
    }
}
