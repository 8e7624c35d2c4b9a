// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values; compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Minecraft compares properties by name and values; here only identity counts.
     */
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    /** The saved text of a value. */
    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        for (T value : values)
            if (getName(value).equals(text))
                return Optional.of(value);
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name + values;
    }
}
